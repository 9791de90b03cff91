/*
 * Lists BuildingCheckout records as rows with no click handling. Each row shows the payment date
 * after a fixed label, the amount with thousands separators and a fixed currency suffix, and the
 * reference code after a fixed label. The adapter reads the list passed to its constructor
 * directly for every bind and for the count.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.BuildingCheckout;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.Utils;

import java.util.List;

public class BuildingCheckoutListAdapter extends RecyclerView.Adapter<BuildingCheckoutListAdapter.MyCardHolder> {


    private Context context;
    private List<BuildingCheckout> list;


    public class MyCardHolder extends RecyclerView.ViewHolder {
        TextView date, ref_code, amount;
        View list_layout;
        View line_view;


        public MyCardHolder(View view) {
            super(view);

            date = (TextView) view.findViewById(R.id.date);
            ref_code = (TextView) view.findViewById(R.id.ref_code);
            amount = (TextView) view.findViewById(R.id.amount);
            list_layout = view.findViewById(R.id.list_layout);
            line_view = view.findViewById(R.id.line_view);

        }
    }


    public BuildingCheckoutListAdapter(Context context, List<BuildingCheckout> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_checkout_list_row, parent, false);

        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, final int position) {

        // The record is fetched once by position, and all three text fields below come from it.
        final BuildingCheckout checkout = list.get(position);

        // The payment date is converted by TimeUtil.getShamsidate with the true flag and placed
        // after a fixed label.
        holder.date.setText("تاریخ پرداخت: " + TimeUtil.getShamsidate(checkout.getPaymentDate(), true));
        // The amount is passed straight to Utils.addThousandsSeparator, with no string parsing as
        // in the budget adapter, and the currency suffix is then appended.
        holder.amount.setText(Utils.addThousandsSeparator(checkout.getAmount()) + " ریال");
        holder.ref_code.setText("کدرهگیری: " + checkout.getRefCode());

        // The divider is hidden only for the final record. With 3 checkouts, position 2 hides it
        // and positions 0 and 1 show it.
        holder.line_view.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
