/*
 * Shows a list of merchant payments, one row each, with a fixed tracking-code label plus the
 * reference code, the amount with thousands separators, and the payment date converted by
 * TimeUtil.getShamsidate. The divider line is hidden under the last row. Fonts for the date and
 * the fixed currency label come from Static.Fonts.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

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
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.widget.PersianJustifiableTextView;

import java.util.List;

public class PaymentMerchantAdapter extends RecyclerView.Adapter<PaymentMerchantAdapter.MyHolder> {

    private Context context;
    private List<PaymentMerchant> paymentMerchantList;

    public PaymentMerchantAdapter(Context context, List<PaymentMerchant> paymentMerchantList) {
        this.context = context;
        this.paymentMerchantList = paymentMerchantList;
    }

    @Override
    public PaymentMerchantAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_merchant_item, parent, false);

        return new PaymentMerchantAdapter.MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PaymentMerchantAdapter.MyHolder holder, final int position) {


        final PaymentMerchant paymentMerchant = paymentMerchantList.get(position);

        holder.title.setText("کد رهگیری: " + paymentMerchant.getRefCode());
        // The amount string is parsed with Long.parseLong, with no comma trimming, so it must be
        // plain digits; for example "2500000" becomes 2500000 before the separators are added. Any
        // other text throws NumberFormatException.
        holder.price.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(paymentMerchant.getAmount()))));
        String date = TimeUtil.getShamsidate(paymentMerchant.getPaymentDate(), true);
        // The date font is applied on every bind, while the currency label's font is set only once
        // in the holder because its text never changes.
        holder.date.setTypeface(Static.Fonts.getFont1());
        holder.date.setText(date);

        // Only the last row hides the divider. Example: with 5 payments, only position 4 hides it.
        holder.line_view.setVisibility(position == paymentMerchantList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return paymentMerchantList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public View list_layout;
        PersianJustifiableTextView title;
        public TextView price;
        public TextView rial;
        public TextView date;

        View line_view;


        public MyHolder(View view) {
            super(view);
            list_layout = view.findViewById(R.id.list_layout);

            title = (PersianJustifiableTextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            rial = (TextView) view.findViewById(R.id.rial);
            // The currency label is static text, so its typeface is set once here when the holder
            // is created rather than in each bind.
            rial.setTypeface(Static.Fonts.getFont1(), Typeface.NORMAL);
            date = (TextView) view.findViewById(R.id.date);

            line_view = view.findViewById(R.id.line_view);
        }
    }


}
