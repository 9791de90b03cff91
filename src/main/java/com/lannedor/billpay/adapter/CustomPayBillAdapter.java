/*
 * Binds a list of PayBill records to cards showing title, pay code, period, price, state and a
 * payment or due date, coloured by the bill's state. A long press marks one row as selected
 * through selectedIndex, redraws the list and reports the position to the ListAdaptersInterface. A
 * tap while a row is selected clears it; otherwise the tap hides the bottom sheet and, 200 ms
 * later, opens PayBillViewActivity for that bill. selectedIndex is shared by every bound row, so
 * each selection change calls notifyDataSetChanged to repaint all highlights.
 */
package com.lannedor.billpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.ListAdaptersInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.widget.BillDetailsView;
import com.lannedor.billpay.widget.CustomSnackBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

public class CustomPayBillAdapter extends RecyclerView.Adapter<CustomPayBillAdapter.MyHolder> {
    CustomSnackBar customSnackBar;
    public List<PayBill> billList;
    private Context context;
    boolean sabzPardazTheme;
    ListAdaptersInterface listAdaptersInterface;
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * Position of the long-pressed row, or -1 when nothing is selected; set only by a long press
     * and reset to -1 by the next tap.
     */
    int selectedIndex;

    /**
     * Starts with no selection; customSnackBar may be null, since bind checks it before use.
     */
    public CustomPayBillAdapter(Context context, List<PayBill> billList, boolean sabzPardaz,
                                CustomSnackBar customSnackBar, ListAdaptersInterface adapterInterface, BottomSheetBehavior bottom) {
        this.context = context;
        this.billList = billList;
        this.sabzPardazTheme = sabzPardaz;
        this.customSnackBar = customSnackBar;
        this.listAdaptersInterface = adapterInterface;
        this.bottomSheetBehavior = bottom;
        selectedIndex = -1;
    }

    @NonNull
    @Override
    public CustomPayBillAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_pay_bill_view, viewGroup, false);
        CustomPayBillAdapter.MyHolder myholder = new CustomPayBillAdapter.MyHolder(v);
        return myholder;
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomPayBillAdapter.MyHolder holder, final int position) {
        holder.title.setText(billList.get(position).toString());
        holder.pay_code.getContentView().setText(String.valueOf(billList.get(position).payCode));
        holder.period.setText(String.valueOf(billList.get(position).getPeriodTitle()));
        holder.billPrice.getContentView().setText(String.valueOf(billList.get(position).getPriceTitle()));
        // Hidden on every bind so a recycled view never keeps it visible.
        holder.tik_layout.setVisibility(View.GONE);
        // Paid bills show the payment title and PayTime in Shamsi form in green, or the undefined
        // string when PayTime is null.
        if (billList.get(position).State.equals(Bill.BillState.Payed)) {
            if (billList.get(position).State.equals(Bill.BillState.Payed)) {
                holder.billDate.getTitleView().setText("پرداخت");
                holder.state.setTextColor(context.getResources().getColor(R.color.green_text_color));
                if (billList.get(position).PayTime != null) {
                    holder.billDate.getContentView().setText(TimeUtil.getShamsidate(billList.get(position).PayTime));
                    holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.green_text_color));
                } else {
                    holder.billDate.getContentView().setText(R.string.undefineded);
                }
            }
        } else {
            // NoPayed and Expire share one colour and Postponed gets gray, for both the state text
            // and the date.
            if (billList.get(position).State.equals(Bill.BillState.NoPayed)
                    || (billList.get(position).State.equals(Bill.BillState.Expire))) {
                holder.state.setTextColor(context.getResources().getColor(R.color.text_undefined_color));
            } else if (billList.get(position).State.equals(Bill.BillState.Postponed)) {
                holder.state.setTextColor(context.getResources().getColor(R.color.text_color_gray));
            }
            holder.billDate.getTitleView().setText("مهلت");
            holder.billDate.getContentView().setText(billList.get(position).getExpireTime() != null ?
                    String.valueOf(billList.get(position).getExpireTime())
                    : context.getResources().getString(R.string.undefineded));

            // When ExpiredTime is set, the Shamsi expiry date replaces the text set just above;
            // otherwise the undefined string is shown.
            if (billList.get(position).ExpiredTime != null) {
                holder.billDate.getContentView().setText(TimeUtil.getShamsidate(billList.get(position).ExpiredTime));
                if (billList.get(position).State.equals(Bill.BillState.NoPayed) || billList.get(position).State.equals(Bill.BillState.Expire))
                    holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.text_undefined_color));
                else
                    holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.text_color_gray));
            } else
                holder.billDate.getContentView().setText(R.string.undefineded);
        }
        // Postponed bills are dimmed to half opacity; the alpha is set on every bind so recycled
        // rows are reset to full opacity.
        holder.mainLayout.setAlpha(billList.get(position).State.equals(Bill.BillState.Postponed)
                ? 0.5f : 1f);
        holder.state.setText(String.valueOf(billList.get(position).State));
        holder.icon.setImageResource(billList.get(position).getBill().getBillColoredIconRes());
        holder.billPrice.setBackgroundResource(billList.get(position).getBillViewDrawableTop());
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.slide_down);
        // Example: after a long press on row 3, selectedIndex is 3, so row 3 gets the checkbox
        // colour and every other row gets the clickable card drawable.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.bill_relative.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        } else {
            holder.bill_relative.setBackgroundResource(R.drawable.cardview_click);
        }
        // The listener captures the bind-time position, so the bill id is read from billList only
        // when the delayed runnable runs.
        holder.bill_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a row is selected, a tap on any row only clears the selection and notifies
                // the listener; it does not open a bill.
                if (selectedIndex != -1) {
                    selectedIndex = -1;
                    notifyDataSetChanged();
                    listAdaptersInterface.listItemClick();
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    // Handler created on the thread running onBindViewHolder, so the runnable runs
                    // on that thread's looper 200 ms after the sheet is asked to hide.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, PayBillViewActivity.class);
                            intent.putExtra("EXTRA_PAYBILLID", billList.get(position).id);
                            // Passes -1 as the adapter id together with the pay bill id.
                            intent.putExtra("EXTRA_ADAPTER_ID", -1);
                            context.startActivity(intent);
                        }
                    }, 200);
                }
            }
        });
        // Every bind hides the snack bar's home view when a snack bar was supplied.
        if (customSnackBar != null)
            customSnackBar.getShowHome().setVisibility(View.GONE);
        // Returning true consumes the long press, so the tap listener does not also fire for the
        // same gesture.
        holder.bill_relative.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectedIndex = position;
                notifyDataSetChanged();
                listAdaptersInterface.listItemLongClicked(position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return billList.size();
    }

    /**
     * Caches the row's child views once per inflated layout so binding does no lookups.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        public View tik_layout;
        public BillDetailsView billPrice;
        public TextView period;
        public ImageView icon;
        public RelativeLayout bill_relative;
        public BillDetailsView pay_code;
        public TextView title;
        public TextView state;
        public BillDetailsView billDate;
        LinearLayout mainLayout;

        public MyHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
            pay_code = view.findViewById(R.id.pay_code);
            billPrice = view.findViewById(R.id.price);
            billDate = view.findViewById(R.id.expire_date);
            state = view.findViewById(R.id.state);
            period = view.findViewById(R.id.period);
            bill_relative = view.findViewById(R.id.bill_relative);
            mainLayout = view.findViewById(R.id.main_layout);
            tik_layout = view.findViewById(R.id.tik_layout);

        }
    }
}
