/*
 * Binds a list of PayBill records into selectable cards. Each card shows a title, pay code,
 * period, price, a state label coloured by bill state, and either a deadline or a payment date
 * formatted by TimeUtil.getShamsidate. One selectedIndex, shared by all rows, records the
 * long-pressed row. While it is set, that row is highlighted and the next tap on any row clears it
 * instead of opening a bill. A tap with no selection hides the supplied bottom sheet and, 200 ms
 * later, opens PayBillViewActivity for that bill. Every selection change redraws the whole list
 * and is reported through ListAdaptersInterface.
 */
package com.lannedor.billpay.view.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ListAdaptersInterface;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.widget.BillDetailsView;
import com.lannedor.billpay.view.widget.CustomSnackBar;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

public class CustomPayBillAdapter extends RecyclerView.Adapter<CustomPayBillAdapter.MyHolder> {

    Context context;
    public List<PayBill> billList;
    BottomSheetBehavior bottomSheetBehavior;
    CustomSnackBar customSnackBar;
    /**
     * Holds the adapter position of the long-pressed row, or -1 when nothing is selected. Long
     * click sets it, the next tap resets it, and every bind reads it to choose the row background.
     */
    int selectedIndex;
    boolean sabzPardazTheme;
    ListAdaptersInterface listAdaptersInterface;

    public CustomPayBillAdapter(Context context, List<PayBill> billList, boolean isSabzPardadTheme, CustomSnackBar customSnackBar, ListAdaptersInterface listAdaptersInterface, BottomSheetBehavior bottomSheetBehavior) {
        this.context = context;
        this.billList = billList;
        this.sabzPardazTheme =isSabzPardadTheme;
        this.customSnackBar=customSnackBar;
        this.listAdaptersInterface=listAdaptersInterface;
        this.bottomSheetBehavior=bottomSheetBehavior;
        // The list starts with no row selected, so the first tap on a row opens that bill rather
        // than clearing a selection.
        selectedIndex = -1;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView title , state, period;
        public ImageView icon;
        public BillDetailsView pay_code, billPrice, billDate;
        public RelativeLayout bill_relative;
        LinearLayout mainLayout;
        View tik_layout;

        public MyHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            pay_code = view.findViewById(R.id.pay_code);
            billPrice= view.findViewById(R.id.price);
            billDate = view.findViewById(R.id.expire_date);
            state = (TextView) view.findViewById(R.id.state);
            period = (TextView) view.findViewById(R.id.period);
            bill_relative = view.findViewById(R.id.bill_relative);
            mainLayout =view.findViewById(R.id.main_layout);
            tik_layout = view.findViewById(R.id.tik_layout);
        }
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_pay_bill_view, parent, false);
        return new MyHolder(itemView);
    }

    /**
     * Fills every view of the row from the PayBill at this position. The state decides the colours
     * and which date is shown: Payed rows show the pay time in green, and all other states show
     * the expiry date. The row's click and long-click listeners are replaced on each bind so they
     * capture this position.
     */
    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        holder.title.setText(billList.get(position).toString());
        holder.pay_code.getContentView().setText(String.valueOf(billList.get(position).payCode));
        holder.period.setText(String.valueOf(billList.get(position).getPeriodTitle()));
        holder.billPrice.getContentView().setText(String.valueOf(billList.get(position).getPriceTitle()));
        holder.tik_layout.setVisibility(View.GONE);
        // Any state other than Payed takes this branch. NoPayed and Expire get the undefined
        // colour, and Postponed gets gray.
        if(!billList.get(position).State.equals(Bill.BillState.Payed)){
            if(billList.get(position).State.equals(Bill.BillState.NoPayed)
                    ||billList.get(position).State.equals(Bill.BillState.Expire)){
                holder.state.setTextColor(context.getResources().getColor(R.color.text_undefined_color));
            }else if(billList.get(position).State.equals(Bill.BillState.Postponed)){
                holder.state.setTextColor(context.getResources().getColor(R.color.text_color_gray));
            }
            holder.billDate.getTitleView().setText("مهلت");
            holder.billDate.getContentView().setText(
                    billList.get(position).getExpireTime()!=null?
                            String.valueOf(billList.get(position).getExpireTime()):
                            context.getResources().getString(R.string.undefineded)
            );
            // The date text shown comes from ExpiredTime. When it is null the undefined string is
            // shown, and the date colour is left as it was.
            if(billList.get(position).ExpiredTime!=null){
                holder.billDate.getContentView().setText(TimeUtil.getShamsidate(billList.get(position).ExpiredTime));
                if(billList.get(position).State.equals(Bill.BillState.NoPayed)
                        ||billList.get(position).State.equals(Bill.BillState.Expire)){
                    holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.text_undefined_color));
                }else{
                    holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.text_color_gray));
                }

            }else{
                holder.billDate.getContentView().setText(R.string.undefineded);
            }
        }else if(billList.get(position).State.equals(Bill.BillState.Payed)){
            holder.billDate.getTitleView().setText("پرداخت");
            holder.state.setTextColor(context.getResources().getColor(R.color.green_text_color));
            // A paid bill with no recorded payTime shows the undefined string instead of a date.
            if(billList.get(position).payTime!=null){
                holder.billDate.getContentView().setText(TimeUtil.getShamsidate(billList.get(position).payTime));
                holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.green_text_color));
            }else{
                holder.billDate.getContentView().setText(R.string.undefineded);
            }

        }

        // Postponed bills are drawn at half opacity and all other states fully opaque, so a
        // recycled row never keeps a faded look.
        holder.mainLayout.setAlpha(billList.get(position).State.equals(Bill.BillState.Postponed)?0.5f:1f);
        holder.state.setText(String.valueOf(billList.get(position).State));
        holder.icon.setImageResource(billList.get(position).getBill().getBillColoredIconRes());
        holder.billPrice.setBackgroundResource(billList.get(position).getBillViewDrawableTop());

        final Animation down = AnimationUtils.loadAnimation(context, R.anim.slide_down);

        // For example, with selectedIndex 3 only row 3 gets the checkbox mark colour, and every
        // other row gets the clickable card drawable back.
        if (selectedIndex != -1 && position == selectedIndex) {
            holder.bill_relative.setBackgroundColor(context.getResources().getColor(R.color.checkbox_mark_color));
        } else {
            holder.bill_relative.setBackgroundResource(R.drawable.cardview_click);
        }

        // A tap while some row is selected only clears the selection, redraws all rows and
        // notifies the listener. It does not open the tapped bill.
        holder.bill_relative.setOnClickListener(v -> {
            if (selectedIndex != -1) {
                selectedIndex = -1;
                notifyDataSetChanged();
                listAdaptersInterface.listItemClick();
            } else {

                // The bottom sheet is hidden first, and the activity starts 200 ms later from a
                // Handler on the calling thread's looper.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent=new Intent(context, PayBillViewActivity.class);
                        // The activity receives the bill id, plus -1 as the adapter id.
                        intent.putExtra("EXTRA_PAYBILLID", billList.get(position).id);
                        intent.putExtra("EXTRA_ADAPTER_ID", -1);
                        context.startActivity(intent);
                    }
                },200);
            }
        });

        // The snack bar is optional. When one was passed in, its home view is hidden on every
        // bind.
        if(customSnackBar!=null)
            customSnackBar.getShowHome().setVisibility(View.GONE);

        // A long press makes this position the selection, redraws all rows so only it is
        // highlighted, and reports the position. Returning true consumes the event, so no click
        // follows.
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

    
}
