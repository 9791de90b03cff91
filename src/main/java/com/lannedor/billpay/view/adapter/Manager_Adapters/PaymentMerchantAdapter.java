/*
 * Shows PaymentMerchant records as rows inflated from payment_merchant_item. Each row has a fixed
 * prefix followed by the ref code, a thousands-separated amount, and a date from
 * TimeUtil.getShamsidate in the Static font. Whether a divider line appears under a row is decided
 * at bind time from its position against the list size.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.models.PaymentMerchant;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.widget.PersianJustifiableTextView;

import java.util.List;

public class PaymentMerchantAdapter extends RecyclerView.Adapter<PaymentMerchantAdapter.MyHolder> {

    private Context context;
    private List<PaymentMerchant> paymentMerchantList;

    public PaymentMerchantAdapter(Context context, List<PaymentMerchant> paymentMerchantList) {
        this.context = context;
        this.paymentMerchantList = paymentMerchantList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_merchant_item, parent, false);
        return new MyHolder(v);
    }


    @Override
    public void onBindViewHolder(MyHolder holder, final int i) {

        PaymentMerchant paymentMerchant = paymentMerchantList.get(i);

        String refCode = "کد رهگیری: " + paymentMerchant.getRefCode();
        holder.title.setText(refCode);
        // getAmount must hold a plain integer string such as "1500000"; empty, decimal or
        // already-separated text makes Long.parseLong throw NumberFormatException.
        holder.price.setText(Utils.addThousandsSeparator(Long.parseLong(paymentMerchant.getAmount())));

        String date = TimeUtil.getShamsidate(paymentMerchant.getPaymentDate(),true);
        // The typeface is applied on every bind because the date view may come from a recycled
        // holder.
        holder.date.setTypeface(Static.Fonts.getFont1());
        holder.date.setText(date);

        // In a list of 3, positions 0 and 1 show the divider and position 2 hides it. After an
        // append, the former last row must be rebound or it stays without a divider.
        holder.line_view.setVisibility(i==paymentMerchantList.size()-1?View.GONE:View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return paymentMerchantList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        PersianJustifiableTextView title;
        public TextView price, rial;
        public TextView date;
        public View list_layout;
        View line_view;

        public MyHolder(View v) {
            super(v);
            list_layout = v.findViewById(R.id.list_layout);
            title = v.findViewById(R.id.title);
            price = v.findViewById(R.id.price);
            rial = v.findViewById(R.id.rial);
            date = v.findViewById(R.id.date);
            // The rial label never changes between rows, so its font is set once when the holder
            // is built.
            rial.setTypeface(Static.Fonts.getFont1(), Typeface.NORMAL);
            line_view = v.findViewById(R.id.line_view);
        }
    }
}
