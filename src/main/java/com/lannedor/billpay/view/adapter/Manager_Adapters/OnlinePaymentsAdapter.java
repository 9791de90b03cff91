/*
 * Binds OnlinePayment records into RecyclerView rows inflated from item_online_payment. Each bind
 * fills in the unit label, the amount with the rial suffix, a payment-type label and icon chosen
 * from the payment-type text, and a date passed through TimeUtil.getShamsidate. The adapter keeps
 * the caller's list by reference, so the caller must notify it after changing that list.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.OnlinePayment;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.bumptech.glide.Glide;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OnlinePaymentsAdapter extends RecyclerView.Adapter<OnlinePaymentsAdapter.MyCardHolder> {
    /**
     * Supplies the string resources and is the scope for each Glide icon load.
     */
    private final Context context;
    /**
     * Held as the caller's own list, not a copy; each bind position indexes straight into it.
     */
    private List<OnlinePayment> onlinePayments;

    public OnlinePaymentsAdapter(Context context, List<OnlinePayment> onlinePayments) {
        this.onlinePayments = onlinePayments;
        this.context = context;
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_payment, parent, false);
        return new MyCardHolder(view);
    }

    @Override
    public void onBindViewHolder(MyCardHolder holder, final int position) {

        OnlinePayment onlinePayment = onlinePayments.get(position);

        // For unit "5" and user name "u1" the text is the unit string, a space, then "5 (u1)".
        holder.unitName.setText(context.getString(R.string.unit) + " " + onlinePayment.getUnit() + " ("+onlinePayment.getUnitUserName()+")");

        holder.amount.setText(onlinePayment.getAmount() + " " + context.getString(R.string.rial));

        // The match ignores case and looks for a substring, so "MOBILE_APP" takes this branch.
        // "mobile" is tested first, so a value that holds both words gets the mobile label. A null
        // payment type throws on toLowerCase.
        if (onlinePayment.getPaymentType().toLowerCase().contains("mobile")) {

            holder.paymentType.setText(context.getString(R.string.pay_with_sabzpardaz));
            // Glide loads the mipmap into the icon, replacing whatever image a recycled row still
            // showed.
            Glide.with(context).load(R.mipmap.menu_icon_get_bill_sabzpardaz).into(holder.icon);

        } else if (onlinePayment.getPaymentType().toLowerCase().contains("web")) {

            holder.paymentType.setText(context.getString(R.string.pay_with_web));
            Glide.with(context).load(R.mipmap.tile_icon_board).into(holder.icon);

        } else {

            // Any other value, including an empty string, gets the unknown-method label and the
            // question icon.
            holder.paymentType.setText(context.getString(R.string.unknown_payment_method));
            Glide.with(context).load(R.mipmap.bill_question_icon).into(holder.icon);

        }

        // Dates must be "yyyy-MM-dd HH:mm:ss". The English locale keeps parsing independent of the
        // device locale. On a ParseException the stack trace is printed and the date text is
        // cleared for this bind.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        Date dateStr;
        try {
            dateStr = formatter.parse(onlinePayment.getDate());
            holder.date.setText(TimeUtil.getShamsidate(dateStr,true));
        } catch (ParseException e) {
            e.printStackTrace();
            // Clearing is needed because holders are recycled; otherwise the row would keep the
            // previous item's date.
            holder.date.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return onlinePayments.size();
    }

    /**
     * Looks up each child view once per inflated row, so binds don't repeat findViewById.
     */
    public class MyCardHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView unitName;
        TextView paymentType;
        TextView amount;
        TextView date;
        View list_layout;

        public MyCardHolder(View itemView) {
            super(itemView);
            unitName = itemView.findViewById(R.id.unitName);
            paymentType = itemView.findViewById(R.id.paymentType);
            amount = itemView.findViewById(R.id.amount);
            date = itemView.findViewById(R.id.date);
            icon = itemView.findViewById(R.id.icon);
            list_layout = itemView.findViewById(R.id.list_layout);
        }
    }
}
