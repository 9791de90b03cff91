/*
 * Shows the payment periods of bills as one card per PayBill entry, with its title, pay code,
 * period, price, a state label and a date row whose caption and colour depend on the state. Unpaid
 * entries show their deadline from ExpiredTime, converted by TimeUtil.getShamsidate, and paid
 * entries show their pay time in green. Tapping a card opens PayBillViewActivity with the entry id
 * and an adapter id of -1 as extras.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.widget.BillDetailsView;

import java.util.List;

public class PayBillsPeriodsAdapter extends RecyclerView.Adapter<PayBillsPeriodsAdapter.MyHouseBillHolder> {

    private Context context;

    public List<PayBill> billList;

    public PayBillsPeriodsAdapter(Context context, List<PayBill> billList) {
        this.context = context;
        this.billList = billList;
    }

    /**
     * Taps are handled by the listener that onBindViewHolder attaches to bill_relative, not by
     * this onClick.
     */
    public class MyHouseBillHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;
        public BillDetailsView pay_code, billPrice, billDate;
        public TextView state;
        public TextView period;
        public RelativeLayout bill_relative;

        public MyHouseBillHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            pay_code = (BillDetailsView) view.findViewById(R.id.pay_code);
            billPrice = (BillDetailsView) view.findViewById(R.id.price);
            billDate = (BillDetailsView) view.findViewById(R.id.expire_date);
            state = (TextView) view.findViewById(R.id.state);
            period = (TextView) view.findViewById(R.id.period);
            bill_relative = (RelativeLayout) view.findViewById(R.id.bill_relative);
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public MyHouseBillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_pay_bill_view, parent, false);
        return new MyHouseBillHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyHouseBillHolder holder, final int position1) {

        holder.title.setText(billList.get(position1).toString());
        holder.pay_code.getContentView().setText(String.valueOf(billList.get(position1).payCode));
        holder.period.setText(String.valueOf(billList.get(position1).getPeriodTitle()));
        holder.billPrice.getContentView().setText(String.valueOf(billList.get(position1).getPriceTitle()));


        // There are two paths: every state other than Payed shows a deadline, and Payed shows the
        // payment time.
        if (!billList.get(position1).State.equals(Bill.BillState.Payed)) {
            billList.get(position1).isExpired();
            // NoPayed and Expire use the undefined colour for the state text, and Postponed uses
            // grey.
            if (billList.get(position1).State.equals(Bill.BillState.NoPayed) || billList.get(position1).State.equals(Bill.BillState.Expire)) {
                holder.state.setTextColor(context.getResources().getColor(R.color.text_undefined_color));

            } else if (billList.get(position1).State.equals(Bill.BillState.Postponed)) {
                holder.state.setTextColor(context.getResources().getColor(R.color.text_color_gray));

            }

            holder.billDate.getTitleView().setText("مهلت");

            // Whatever this sets is overwritten by the block below, which shows the formatted
            // ExpiredTime when present and the undefined text otherwise.
            if (billList.get(position1).getExpireTime() != null) {
                holder.billDate.getContentView().setText(String.valueOf(billList.get(position1).getExpireTime()));
            } else {
                holder.billDate.getContentView().setText(R.string.undefineded);
            }

            if (billList.get(position1).ExpiredTime != null) {

                holder.billDate.getContentView().setText(TimeUtil.getShamsidate(billList.get(position1).ExpiredTime));

                // The date colour follows the state colour: the undefined colour for NoPayed or
                // Expire, and grey for the other unpaid states.
                if (billList.get(position1).State.equals(Bill.BillState.NoPayed) || billList.get(position1).State.equals(Bill.BillState.Expire)) {
                    holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.text_undefined_color));

                } else {
                    holder.billDate.getContentView().setText(TimeUtil.getShamsidate(billList.get(position1).ExpiredTime));
                    holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.text_color_gray));

                }

            } else {
                holder.billDate.getContentView().setText(R.string.undefineded);
            }


        } else if (billList.get(position1).State.equals(Bill.BillState.Payed)) {
            // The caption changes to the payment label and the state text turns green.
            holder.billDate.getTitleView().setText("پرداخت");
            holder.state.setTextColor(context.getResources().getColor(R.color.green_text_color));
            // A paid entry with no payTime shows the undefined text.
            if (billList.get(position1).payTime != null) {
                holder.billDate.getContentView().setText(TimeUtil.getShamsidate(billList.get(position1).payTime));
                holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.green_text_color));
            } else {
                holder.billDate.getContentView().setText(R.string.undefineded);

            }
        }


        // The state text is the enum's string form and is set after both paths have chosen its
        // colour.
        holder.state.setText(String.valueOf(billList.get(position1).State));
        holder.icon.setImageResource(billList.get(position1).getBill().getBillColoredIconRes());

        // The price row's background comes from a drawable chosen by the entry itself.
        holder.billPrice.setBackgroundResource(billList.get(position1).getBillViewDrawableTop());

        AnimationUtils.loadAnimation(context, R.anim.slide_down);

        // The click captures position1 from this bind and reads the entry id from billList at tap
        // time.
        holder.bill_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayBillViewActivity.class);
                intent.putExtra("EXTRA_PAYBILLID", billList.get(position1).id);
                intent.putExtra("EXTRA_ADAPTER_ID", -1);
                context.startActivity(intent);
            }
        });


    }


    @Override
    public int getItemCount() {
        return billList.size();
    }
}
