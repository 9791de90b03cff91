/*
 * Renders one card per unit factor of a group cartable, with its fixed charges and items in two
 * nested lists, a total, and two actions: manual payment and sending the factor. Each bind builds
 * fresh nested CartableFixesManagerAdapter instances and passes this adapter to them as their
 * ChargeAdapterInterface, so item deletions come back here through removeFactorFixItem and
 * deleteItemFactor. When a delete succeeds, it is forwarded to the FactorAdapterInterface given to
 * the constructor. Each card button opens a confirmation dialog whose confirm action calls
 * manualPaySingleFactor or confirmSingleFactor. All three network methods share one pattern: start
 * the shared progress bar, stop early when ApiAccess.forceOnline returns true, otherwise enqueue a
 * Retrofit call whose callbacks stop the progress and then update the card or show the server's
 * error text.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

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

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ChargeAdapterInterface;
import com.lannedor.billpay.callback.FactorAdapterInterface;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.ManagerActivities.GroupCartableDetailActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.DetailsView;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the caller's list reference and reads it on every bind; confirmSingleFactor and
 * onBindViewHolder change its elements' send status in place.
 */
public class FactorUnitAdapter extends RecyclerView.Adapter<FactorUnitAdapter.MyHolder> implements ChargeAdapterInterface {

    Context context;
    List<BuildingCartableManager> list;
    GroupCartable groupCartable;
    FactorAdapterInterface factorAdapterInterface;
    /**
     * These two fields hold only the nested adapters made by the most recent bind; each
     * onBindViewHolder replaces them, so they don't belong to any particular row.
     */
    CartableFixesManagerAdapter cartableFixesAdapter;
    CartableFixesManagerAdapter cartableItemsAdapter;
    /**
     * Scratch total shared by every bind. It is reset before summing so that one card's total
     * never carries into the next.
     */
    Long sumAmount=0l;

    public class MyHolder extends RecyclerView.ViewHolder {

        DetailsView unit_title, createdDate;
        Context context;
        public ImageView bottomArrow;
        public LinearLayout collapsablelayout;
        RecyclerView recyclerViewFixes, recyclerViewItems;
        WidgetLayout widgetLayout;
        DetailsView ref_id, payed_date, sum;

        public MyHolder(final View view) {
            super(view);

            widgetLayout = view.findViewById(R.id.widget);
            // The card never shows the widget's own title or menu icon, so both are hidden once
            // when the holder is created.
            widgetLayout.getTitleView().setVisibility(View.GONE);
            widgetLayout.getMenuIcon().setVisibility(View.GONE);

            unit_title=(DetailsView)view.findViewById(R.id.unit_name);
            createdDate=(DetailsView)view.findViewById(R.id.created_date);
            bottomArrow = view.findViewById(R.id.arrow_bottom);
            collapsablelayout = view.findViewById(R.id.collapse_layout);
            recyclerViewFixes = view.findViewById(R.id.recycleview_fixes);
            recyclerViewItems = view.findViewById(R.id.recycleview_items);
            ref_id=(DetailsView) view.findViewById(R.id.ref_id);
            payed_date=(DetailsView) view.findViewById(R.id.payed_date);
            sum=(DetailsView) view.findViewById(R.id.sum);


        }
    }

    public FactorUnitAdapter(Context context, GroupCartable groupCartable, List<BuildingCartableManager> list, FactorAdapterInterface factorAdapterInterface) {
        this.context = context;
        this.list = list;
        this.groupCartable = groupCartable;
        this.factorAdapterInterface = factorAdapterInterface;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View pay = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.factor_unit_view, parent, false);
        return new MyHolder(pay);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        final BuildingCartableManager bItem = list.get(position);


        // The owner name is added to the unit title only when a local BuildingUnits record exists
        // and its ownerName is neither null nor the literal text "null".
        final BuildingUnits buildingUnits = BuildingUnits.get(bItem.getBuildingUnitId());
        if(buildingUnits!=null&&buildingUnits.ownerName!=null && ! buildingUnits.ownerName.equals("null")) {
            holder.unit_title.getTitleView().setText("واحد " + bItem.getBuildingUnitName() + " (" + buildingUnits.ownerName + ")");
        }else {
            holder.unit_title.getTitleView().setText("واحد " + bItem.getBuildingUnitName());
        }
        holder.createdDate.getContentView().setText(TimeUtil.getShamsidate(bItem.getCreatedAt()));
        // The two flags tell the nested adapters whether this factor is sent and whether it is
        // paid. getSend_status and getPayment_status must be non-null here, since equals is called
        // on them.
        cartableFixesAdapter = new CartableFixesManagerAdapter(context, groupCartable, bItem.getFixes(), this,
                bItem.getSend_status().equals(BuildingCartableManager.SendStatus.sent),
                bItem.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied));
        cartableItemsAdapter = new CartableFixesManagerAdapter(context, groupCartable, bItem.getItems(), this,
                bItem.getSend_status().equals(BuildingCartableManager.SendStatus.sent),
                bItem.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied));
        // New layout managers and animators are attached on every bind because the holder, with
        // its nested RecyclerViews, is reused across rows.
        holder.recyclerViewFixes.setLayoutManager(new LinearLayoutManager(context));
        holder.recyclerViewFixes.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerViewFixes.setAdapter(cartableFixesAdapter);
        holder.recyclerViewItems.setLayoutManager(new LinearLayoutManager(context));
        holder.recyclerViewItems.setItemAnimator(new DefaultItemAnimator());
        holder.recyclerViewItems.setAdapter(cartableItemsAdapter);

        // The reference id and payment date are shown only for a paid factor. A paid factor with a
        // null refId shows a fixed label in place of an id.
        holder.ref_id.setVisibility(bItem.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied)?View.VISIBLE:View.GONE);
        holder.payed_date.setVisibility(bItem.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied)?View.VISIBLE:View.GONE);
        if(bItem.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied))
        {
            holder.ref_id.getContentView().setText(bItem.getRefId()!=null?bItem.getRefId():"پرداخت دستی");
            holder.payed_date.getContentView().setText(TimeUtil.getShamsidate(bItem.getPayedDate()));
        }

        // Each amount string goes through trimCommaOfString and Long.valueOf, so an amount that
        // doesn't parse throws NumberFormatException during the bind. For example, fixes trimmed
        // to "1000" and "2500" plus one item "500" give sumAmount 4000.
        sumAmount = 0l;
        for(BuildingCartableFixManager fix : bItem.getFixes())
        {
            sumAmount+= Long.valueOf(NumberTextWatcherForThousand.trimCommaOfString(fix.getAmount()));
        }

        for(BuildingCartableFixManager item : bItem.getItems())
        {
            sumAmount+= Long.valueOf(NumberTextWatcherForThousand.trimCommaOfString(item.getAmount()));
        }
        holder.sum.getContentView().setText(Utils.addThousandsSeparator(sumAmount)+" \u0631\u06cc\u0627\u0644");

        // An unpaid factor gets an enabled manual-pay button. Every other payment status gets the
        // disabled paid marker instead.
        if(bItem.getPayment_status().equals(BuildingCartableManager.PaymentStatus.not_paied)){
            holder.widgetLayout.getButtonRight().setVisibility(View.VISIBLE);
            holder.widgetLayout.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_tik);
            holder.widgetLayout.getButtonRight().getTextView().setText(context.getResources().getString(R.string.manual_pay_factor));
            holder.widgetLayout.getButtonRight().setEnabled(true);
        }
        else{
            holder.widgetLayout.getButtonRight().setVisibility(View.VISIBLE);
            holder.widgetLayout.getButtonRight().setTransparent();
            holder.widgetLayout.getButtonRight().getIcon().setImageResource(R.mipmap.button_icon_tik);
            holder.widgetLayout.getButtonRight().getTextView().setText(context.getResources().getString(R.string.payed));
            holder.widgetLayout.getButtonRight().setEnabled(false);
            // Marking a paid factor as sent makes both branches below skip it, so its send button
            // stays hidden.
            bItem.setSend_status(BuildingCartableManager.SendStatus.sent);
            holder.widgetLayout.getButtonLeft().setVisibility(View.GONE);
        }

        // The send button shows a disabled sent marker for a sent but unpaid factor, and an
        // enabled confirm button for an unsent, unpaid one.
        if(bItem.getSend_status().equals(BuildingCartableManager.SendStatus.sent) && bItem.getPayment_status().equals(BuildingCartableManager.PaymentStatus.not_paied))
        {
            holder.widgetLayout.getButtonLeft().setVisibility(View.VISIBLE);
            holder.widgetLayout.getButtonLeft().setTransparent();
            holder.widgetLayout.getButtonLeft().getIcon().setImageResource(R.mipmap.button_icon_tik);
            holder.widgetLayout.getButtonLeft().getTextView().setText(context.getResources().getString(R.string.sent));
            holder.widgetLayout.getButtonLeft().setEnabled(false);
        }
        else if (bItem.getSend_status().equals(BuildingCartableManager.SendStatus.not_sent) && bItem.getPayment_status().equals(BuildingCartableManager.PaymentStatus.not_paied)){
            holder.widgetLayout.getButtonLeft().setVisibility(View.VISIBLE);
            holder.widgetLayout.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_botton_arrow_up);
            holder.widgetLayout.getButtonLeft().getTextView().setText(context.getResources().getString(R.string.confirm_factor));
            holder.widgetLayout.getButtonLeft().setEnabled(true);
        }

        // Listeners are replaced on every bind and capture this bind's bItem and holder, so each
        // click acts on the factor the card shows at that moment.
        holder.widgetLayout.getButtonRight().setOnClickListener(v -> {

            MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(context, context.getString(R.string.manual_pay)
                    , context.getString(R.string.confirm_manual_pay), true, dialog -> manualPaySingleFactor(bItem.getSpCartableId(), context,holder));
            materialDeleteDialog.show();
        });

        holder.widgetLayout.getButtonLeft().setOnClickListener(v -> {

            MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(context, context.getString(R.string.send_factor)
                    , context.getString(R.string.confirm_send_factor), true, dialog -> confirmSingleFactor(bItem.getSpCartableId(), context,holder));
            materialDeleteDialog.show();
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void removeFactorFixItem(GroupCartable groupCartable, BuildingCartableFixManager buildingCartableFixManager) {
        // Calls from the nested adapters are turned into a server delete. The row is removed only
        // through factorAdapterInterface once the server agrees.
        deleteItemFactor(context, groupCartable, buildingCartableFixManager);
    }

    public void deleteItemFactor(Context context, GroupCartable groupCartable, BuildingCartableFixManager buildingCartableFixManager){
        // The progress bar is started before the online check, so the early return has to stop it
        // again.
        BaseActivity.startProgress(BaseParallexActivity.layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
            return;
        }
        // The delete request carries the literal type "item" and the fix's id.
        RetrofitClient.getApiService(context).deleteItemCartableFactor("item",buildingCartableFixManager.getId())
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                        // Success needs both a 2xx status and a non-null body. A 2xx response with
                        // an empty body lands in the error branch, where Retrofit's errorBody is
                        // null, so the catch falls back to try_again.
                        if (response.isSuccessful() && response.body() != null) {
                            factorAdapterInterface.removeFactorFixItem(groupCartable, buildingCartableFixManager);
                        } else {
                            String msg = "";
                            // The error body is read as JSON and its "msg" value is shown. A
                            // missing body, non-JSON text, a missing key or a non-string value all
                            // fall back to the try_again string.
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                msg = (String) jObjError.get("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg = context.getString(R.string.try_again);
                            }

                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, msg, true).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // A transport failure, such as no connection, is reported with a short
                        // toast instead of a dialog.
                        BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                        String msg = context.getString(R.string.try_again);
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);

                    }
                });
    }

    /**
     * On success the factor's send status in the list is set to sent and this holder's send button
     * changes to the disabled "sent" marker.
     */
    public void confirmSingleFactor(Long id, Context context,MyHolder holder) {
        BaseActivity.startProgress(BaseParallexActivity.layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).confirmCartableFactor(id)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        // Progress is stopped before branching so that every outcome ends it.
                        BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                        if (response.isSuccessful() && response.body() != null) {
                            // Every list element with a matching spCartableId is marked sent, so a
                            // later rebind draws the same state. The holder is also updated
                            // directly, so no rebind is needed right now.
                            for (BuildingCartableManager item : list)
                                if (Objects.equals(id, item.getSpCartableId()))
                                    item.setSend_status(BuildingCartableManager.SendStatus.sent);
                            holder.widgetLayout.getButtonLeft().setVisibility(View.VISIBLE);
                            holder.widgetLayout.getButtonLeft().setTransparent();
                            holder.widgetLayout.getButtonLeft().getIcon().setImageResource(R.mipmap.button_icon_tik);
                            holder.widgetLayout.getButtonLeft().getTextView().setText(context.getResources().getString(R.string.sent));
                            holder.widgetLayout.getButtonLeft().setEnabled(false);

                        } else {

                            String msg = "";
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                msg = (String) jObjError.get("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg = context.getString(R.string.try_again);
                            }

                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, msg, true).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                        String msg = context.getString(R.string.try_again);
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);

                    }
                });
    }

    /**
     * On success, if the holder still shows this factor, the pay button becomes the disabled
     * "payed" marker and the send button is hidden. This matches what onBindViewHolder draws for a
     * paid factor.
     */
    public void manualPaySingleFactor(Long id, Context context,MyHolder holder) {
        BaseActivity.startProgress(BaseParallexActivity.layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).confirmCartableFactorManualPay(id)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                        if (response.isSuccessful() && response.body() != null) {
                            // The holder may have been recycled to another row while the request
                            // ran. Its buttons are changed only if it still shows this factor.
                            if (isBoundTo(holder, id)) {
                                holder.widgetLayout.getButtonRight().setVisibility(View.VISIBLE);
                                holder.widgetLayout.getButtonRight().setTransparent();
                                holder.widgetLayout.getButtonRight().getIcon().setImageResource(R.mipmap.button_icon_tik);
                                holder.widgetLayout.getButtonRight().getTextView().setText(context.getResources().getString(R.string.payed));
                                holder.widgetLayout.getButtonRight().setEnabled(false);

                                holder.widgetLayout.getButtonLeft().setVisibility(View.GONE);
                            }
                            // onResume is called directly on GroupCartableDetailActivity. Any
                            // other context type gets no such call.
                            if(context instanceof GroupCartableDetailActivity)
                                ((GroupCartableDetailActivity) context).onResume();

                        } else {

                            String msg = "";
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                msg = (String) jObjError.get("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg = context.getString(R.string.try_again);
                            }

                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, msg, true).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        BaseActivity.stopProgress(BaseParallexActivity.layoutProgressBar);
                        String msg = context.getString(R.string.try_again);
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);

                    }
                });
    }

    /**
     * Returns true only when the holder has a valid adapter position inside the list and the
     * factor at that position has the given spCartableId. Objects.equals makes two null ids count
     * as equal. For example, a holder at position 4 over a list of 3 returns false.
     */
    private boolean isBoundTo(MyHolder holder, Long factorId) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION && position < list.size()
                && Objects.equals(factorId, list.get(position).getSpCartableId());
    }
}
