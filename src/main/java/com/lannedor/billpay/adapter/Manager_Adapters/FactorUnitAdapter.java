/*
 * Shows one card per unit factor of a building group cartable and lets the user confirm (send) or
 * manually pay each factor from its card. onBindViewHolder fills a card from a
 * BuildingCartableManager, builds two nested CartableFixesManagerAdapter lists for its fixes and
 * items, totals their amounts, and picks the button states from the payment and send status. The
 * button clicks call confirmSingleFactor or manualPaySingleFactor, which call ApiCartable and, on
 * success, update the matching list entry and redraw the holder only if it still shows that
 * factor. Removal requests from the nested adapters arrive through removeFactorFixItem, go to the
 * server in deleteItemFactor, and are then forwarded to factorAdapterInterface. All three requests
 * share the static progress layout held by BaseParallexActivity.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.ChargeAdapterInterface;
import com.lannedor.billpay.FactorAdapterInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.WidgetLayout;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCartable;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.DetailsView;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;

import java.util.List;
import java.util.Objects;

/**
 * Implements ChargeAdapterInterface so that the nested fix and item adapters, which receive this
 * adapter in their constructor, can hand removal requests back to it.
 */
public class FactorUnitAdapter extends RecyclerView.Adapter<FactorUnitAdapter.MyHolder> implements ChargeAdapterInterface {
    Context context;
    List<BuildingCartableManager> list;
    GroupCartable groupCartable;
    FactorAdapterInterface factorAdapterInterface;
    /**
     * Scratch total that is reset and rebuilt on every bind, so it only ever holds the sum for the
     * row bound last.
     */
    Long sumAmount = 0L;
    /**
     * Reassigned on every bind, so these point at the nested adapters of the row bound last; each
     * holder's RecyclerViews keep their own adapter.
     */
    CartableFixesManagerAdapter cartableFixesAdapter, cartableItemsAdapter;

    public FactorUnitAdapter(Context context, GroupCartable groupCartable, List<BuildingCartableManager> list, FactorAdapterInterface factorAdapterInterface) {
        this.context = context;
        this.list = list;
        this.groupCartable = groupCartable;
        this.factorAdapterInterface = factorAdapterInterface;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.factor_unit_view, parent, false);

        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        BuildingCartableManager cartable = list.get(position);

        // The title is a fixed prefix followed by the unit name.
        holder.unit_title.getTitleView().setText("واحد " + cartable.getBuildingUnitName());

        holder.createdDate.getContentView().setText(TimeUtil.getShamsidate(cartable.getCreatedAt()));

        // Fixes and items each get their own nested adapter, built from the same flags (whether
        // the factor is sent and whether it is paid) and with this adapter passed in for removal
        // callbacks.
        cartableFixesAdapter = new CartableFixesManagerAdapter(context, groupCartable, cartable.getFixes(), this, cartable.getSend_status().equals(BuildingCartableManager.SendStatus.sent), cartable.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied));
        cartableItemsAdapter = new CartableFixesManagerAdapter(context, groupCartable, cartable.getItems(), this, cartable.getSend_status().equals(BuildingCartableManager.SendStatus.sent), cartable.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied));

        // A new layout manager and animator are set on every bind because a recycled holder is
        // rebound to a different factor each time.
        holder.recyclerViewFixes.setLayoutManager(new LinearLayoutManager(context));
        holder.recyclerViewFixes.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerViewFixes.setAdapter(cartableFixesAdapter);

        holder.recyclerViewItems.setLayoutManager(new LinearLayoutManager(context));
        holder.recyclerViewItems.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerViewItems.setAdapter(cartableItemsAdapter);


        // The reference id and the payment date show only for a paid factor; a paid factor with a
        // null reference id shows a fixed fallback label instead.
        holder.ref_id.setVisibility(cartable.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied) ? View.VISIBLE : View.GONE);
        holder.payed_date.setVisibility(cartable.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied) ? View.VISIBLE : View.GONE);
        if (cartable.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied)) {
            holder.ref_id.getContentView().setText(cartable.getRefId() != null ? cartable.getRefId() : "پرداخت دستی");
            holder.payed_date.getContentView().setText(TimeUtil.getShamsidate(cartable.getPayedDate()));
        }

        // The reset is needed because sumAmount is a field and would otherwise keep adding across
        // binds. Example: fixes of 1200000 and 300000 plus one item of 50000 give 1550000, which
        // is shown with thousands separators and the currency suffix. Each amount string goes
        // through trimCommaOfString before Long.valueOf, and a string that still isn't numeric
        // throws NumberFormatException out of the bind.
        sumAmount = 0L;
        for (BuildingCartableFixManager manager : cartable.getFixes()) {
            sumAmount += Long.valueOf(NumberTextWatcherForThousand.trimCommaOfString(manager.getAmount()));
        }
        for (BuildingCartableFixManager manager : cartable.getItems()) {
            sumAmount += Long.valueOf(NumberTextWatcherForThousand.trimCommaOfString(manager.getAmount()));
        }

        holder.sum.getContentView().setText(Utils.addThousandsSeparator(sumAmount) + " ریال");


        // An unpaid factor gets an enabled right button that starts a manual payment.
        if (cartable.getPayment_status().equals(BuildingCartableManager.PaymentStatus.not_paied)) {
            holder.widgetLayout.getButtonRight().setVisibility(View.VISIBLE);
            holder.widgetLayout.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_tik);
            holder.widgetLayout.getButtonRight().getTextView().setText(context.getResources().getString(R.string.manual_pay_factor));
            holder.widgetLayout.getButtonRight().setEnabled(true);
        } else {
            // Any payment status other than not_paied is drawn as paid: a transparent, disabled
            // right button, with the left button hidden.
            holder.widgetLayout.getButtonRight().setVisibility(View.VISIBLE);
            holder.widgetLayout.getButtonRight().setTransparent();
            holder.widgetLayout.getButtonRight().getIcon().setImageResource(R.mipmap.button_icon_tik);
            holder.widgetLayout.getButtonRight().getTextView().setText(context.getResources().getString(R.string.payed));
            holder.widgetLayout.getButtonRight().setEnabled(false);
            // Marks the model as sent, so a paid factor also counts as sent in the list this
            // adapter holds. The send branches below need not_paied, so they leave the hidden left
            // button alone.
            cartable.setSend_status(BuildingCartableManager.SendStatus.sent);
            holder.widgetLayout.getButtonLeft().setVisibility(View.GONE);
        }

        // For an unpaid factor, the left button shows a disabled sent state if the factor is
        // already sent, or an enabled confirm button if it is not sent yet.
        if (cartable.getSend_status().equals(BuildingCartableManager.SendStatus.sent) && cartable.getPayment_status().equals(BuildingCartableManager.PaymentStatus.not_paied)) {
            holder.widgetLayout.getButtonLeft().setVisibility(View.VISIBLE);
            holder.widgetLayout.getButtonLeft().setTransparent();
            holder.widgetLayout.getButtonLeft().getIcon().setImageResource(R.mipmap.button_icon_tik);
            holder.widgetLayout.getButtonLeft().getTextView().setText(context.getResources().getString(R.string.sent));
            holder.widgetLayout.getButtonLeft().setEnabled(false);
        } else if (cartable.getSend_status().equals(BuildingCartableManager.SendStatus.not_sent) && cartable.getPayment_status().equals(BuildingCartableManager.PaymentStatus.not_paied)) {
            holder.widgetLayout.getButtonLeft().setVisibility(View.VISIBLE);
            holder.widgetLayout.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_botton_arrow_up);
            holder.widgetLayout.getButtonLeft().getTextView().setText(context.getResources().getString(R.string.confirm_factor));
            holder.widgetLayout.getButtonLeft().setEnabled(true);
        }



        // The listeners are replaced on every bind, so a recycled holder always acts on the factor
        // it currently shows. The cartable and holder they capture are the ones for this bind.
        holder.widgetLayout.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manualPaySingleFactor(cartable.getSpCartableId(), context, holder);
            }
        });

        holder.widgetLayout.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSingleFactor(cartable.getSpCartableId(), context, holder);
            }
        });


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Entry point for the nested adapters; the actual request is made in deleteItemFactor.
     */
    @Override
    public void removeFactorFixItem(GroupCartable groupCartable, BuildingCartableFixManager buildingCartableFix) {
        deleteItemFactor(context, groupCartable, buildingCartableFix);
    }

    /**
     * Shows the shared progress layout, asks ApiCartable to delete the fix or item, and on success
     * forwards the same group and fix to factorAdapterInterface so its owner can update its data.
     * A failed result shows an error dialog carrying the server message.
     */
    public void deleteItemFactor(final Context context, final GroupCartable groupCartable, final BuildingCartableFixManager buildingCartableFix) {
        BaseActivity.startProgress(BaseParallexActivity.layoutProgressBar);
        try {
            // When ApiAccess.forceOnline returns true no request is sent, and the progress started
            // above has to be stopped here or it would stay on screen.
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                return;
            }
            ApiCartable apiDeleteAdv = new ApiCartable(context);
            apiDeleteAdv.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object Value) {
                    // The progress is stopped before the branch, so both the success and the error
                    // path clear it.
                    BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                    if (ResultCode == ApiAccess.ResultCode_Success)
                        factorAdapterInterface.removeFactorFixItem(groupCartable, buildingCartableFix);
                    else {
                        String title = context.getResources().getString(R.string.error);
                        MaterialMessageDialog dialog = new MaterialMessageDialog(context, title, Message, true);
                        dialog.show();
                    }
                }
            });
            apiDeleteAdv.deleteItemCartableFactor(groupCartable, buildingCartableFix);
        } catch (Exception e) {
            BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
            MessageToast messageToast = new MessageToast(context, context.getString(R.string.try_again));
            messageToast.show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Marks the factor as sent on the server. On success the model's send status is set to sent and,
     * if the holder still shows this factor, its left button is redrawn. A later rebind redraws from
     * whatever status the list holds.
     */
    public void confirmSingleFactor(final Long factorId, final Context context, MyHolder holder) {
        // Uses the same progress and forceOnline pattern as deleteItemFactor.
        BaseActivity.startProgress(BaseParallexActivity.layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                return;
            }
            ApiCartable apiDeleteAdv = new ApiCartable(context);
            apiDeleteAdv.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object Value) {
                    BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                    if (ResultCode == ApiAccess.ResultCode_Success){
                        // Every entry with this id is updated, not just the holder's position, so
                        // the new status survives scrolling even after the holder has been reused
                        // for another row.
                        for (BuildingCartableManager item : list)
                            if (Objects.equals(factorId, item.getSpCartableId()))
                                item.setSend_status(BuildingCartableManager.SendStatus.sent);
                        // Without this check, a holder recycled while the request was pending
                        // would get the sent look painted onto a different factor.
                        if (!isBoundTo(holder, factorId))
                            return;
                        // These steps mirror the sent branch of onBindViewHolder, so the in-place
                        // redraw and a later rebind look the same.
                        holder.widgetLayout.getButtonLeft().setVisibility(View.VISIBLE);
                        holder.widgetLayout.getButtonLeft().setTransparent();
                        holder.widgetLayout.getButtonLeft().getIcon().setImageResource(R.mipmap.button_icon_tik);
                        holder.widgetLayout.getButtonLeft().getTextView().setText(context.getResources().getString(R.string.sent));
                        holder.widgetLayout.getButtonLeft().setEnabled(false);
                    }
                    else {
                        String title = context.getResources().getString(R.string.error);
                        MaterialMessageDialog dialog = new MaterialMessageDialog(context, title, Message, true);
                        dialog.show();
                    }
                }
            });
            apiDeleteAdv.confirmCartableFactor(factorId);
        } catch (Exception e) {
            BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
            MessageToast messageToast = new MessageToast(context, context.getString(R.string.try_again));
            messageToast.show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Records a manual payment on the server. On success the model's payment status is set to
     * paied and, if the holder still shows this factor, the right button turns into the disabled
     * paid state and the left button is hidden. This matches what onBindViewHolder draws for a
     * paid row.
     */
    public void manualPaySingleFactor(final Long factorId, final Context context, MyHolder holder) {
        // Uses the same progress and forceOnline pattern as deleteItemFactor.
        BaseActivity.startProgress(BaseParallexActivity.layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                return;
            }
            ApiCartable apiDeleteAdv = new ApiCartable(context);
            apiDeleteAdv.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object Value) {
                    BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        // Updating the model first means a later rebind takes the paid branch,
                        // which also marks the factor as sent.
                        for (BuildingCartableManager item : list)
                            if (Objects.equals(factorId, item.getSpCartableId()))
                                item.setPayment_status(BuildingCartableManager.PaymentStatus.paied);
                        if (!isBoundTo(holder, factorId))
                            return;
                        holder.widgetLayout.getButtonRight().setVisibility(View.VISIBLE);
                        holder.widgetLayout.getButtonRight().setTransparent();
                        holder.widgetLayout.getButtonRight().getIcon().setImageResource(R.mipmap.button_icon_tik);
                        holder.widgetLayout.getButtonRight().getTextView().setText(context.getResources().getString(R.string.payed));
                        holder.widgetLayout.getButtonRight().setEnabled(false);
                        holder.widgetLayout.getButtonLeft().setVisibility(View.GONE);
                    }else {
                        String title = context.getResources().getString(R.string.error);
                        MaterialMessageDialog dialog = new MaterialMessageDialog(context, title, Message, true);
                        dialog.show();
                    }
                }
            });
            apiDeleteAdv.confirmCartableFactorManualPay(factorId);
        } catch (Exception e) {
            BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
            MessageToast messageToast = new MessageToast(context, context.getString(R.string.try_again));
            messageToast.show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Checks that the holder still shows the factor with this id. Example: a holder bound at
     * position 3 for factor 42, then scrolled and rebound at position 7 for factor 55, fails the
     * id comparison. NO_POSITION covers a holder that is detached or pending a layout, and the
     * size check covers a list that has shrunk.
     */
    private boolean isBoundTo(MyHolder holder, Long factorId) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && position < list.size()
                && Objects.equals(factorId, list.get(position).getSpCartableId());
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        WidgetLayout widgetLayout;

        DetailsView unit_title;
        DetailsView createdDate;
        RecyclerView recyclerViewFixes;
        RecyclerView recyclerViewItems;
        Context context;

        public LinearLayout collapsablelayout;
        public ImageView bottomArrow;

        DetailsView ref_id;
        DetailsView payed_date;
        DetailsView sum;

        public MyHolder(View itemView) {

            super(itemView);

            // The widget's title and menu icon are hidden once at creation because binding never
            // uses them.
            widgetLayout = (WidgetLayout) itemView.findViewById(R.id.widget);
            widgetLayout.getTitleView().setVisibility(View.GONE);
            widgetLayout.getMenuIcon().setVisibility(View.GONE);
            unit_title = (DetailsView) itemView.findViewById(R.id.unit_name);
            createdDate = (DetailsView) itemView.findViewById(R.id.created_date);

            bottomArrow = (ImageView) itemView.findViewById(R.id.arrow_bottom);
            collapsablelayout = (LinearLayout) itemView.findViewById(R.id.collapse_layout);

            recyclerViewFixes = (RecyclerView) itemView.findViewById(R.id.recycleview_fixes);
            recyclerViewItems = (RecyclerView) itemView.findViewById(R.id.recycleview_items);

            ref_id = (DetailsView) itemView.findViewById(R.id.ref_id);
            payed_date = (DetailsView) itemView.findViewById(R.id.payed_date);
            sum = (DetailsView) itemView.findViewById(R.id.sum);

        }
    }

}
