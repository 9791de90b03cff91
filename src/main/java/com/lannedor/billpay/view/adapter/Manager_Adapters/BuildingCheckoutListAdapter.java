/*
 * Renders a list of BuildingCheckout records, one row each. A row shows a labelled payment date,
 * the amount grouped by thousands with the currency word, and a labelled reference code. Binding
 * only writes text: rows get no listeners, and the adapter keeps no state beyond the context and
 * the list.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.BuildingCheckout;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.TimeUtil;

import java.util.List;

public class BuildingCheckoutListAdapter extends RecyclerView.Adapter<BuildingCheckoutListAdapter.MyCardHolder> {

    private Context context;
    private List<BuildingCheckout> list;

    public BuildingCheckoutListAdapter(Context context, List<BuildingCheckout> list) {
        this.context = context;
        this.list = list;

    }

    @NonNull
    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_checkout_list_row,parent,false) ;

        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyCardHolder holder, int position) {
        final BuildingCheckout checkout=list.get(position);
        // The payment date is formatted by TimeUtil.getShamsidate and placed after a fixed Persian
        // label in the same text.
        holder.date.setText("تاریخ پرداخت: "+ TimeUtil.getShamsidate(checkout.getPaymentDate(), true));
        // getAmount goes straight to addThousandsSeparator, so no string parsing happens here. A
        // space and the currency word are appended after the grouped number.
        holder.amount.setText(Utils.addThousandsSeparator(checkout.getAmount()) + " "+"ریال");
        // getRefCode is concatenated as it is; under Java string concatenation, a null code would
        // show the label followed by the word null.
        holder.ref_code.setText("کدرهگیری: "+checkout.getRefCode());
        // The last checkout has no divider beneath it; every earlier row keeps one.
        holder.line_view.setVisibility(position==list.size()-1?View.GONE:View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyCardHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView ref_code;
        TextView amount;
        View line_view;
        View list_layout;



        public MyCardHolder(View itemView) {
            super(itemView);
            date = (TextView)itemView.findViewById(R.id.date);
            ref_code = (TextView)itemView.findViewById(R.id.ref_code);
            amount = (TextView)itemView.findViewById(R.id.amount);
            list_layout=itemView.findViewById(R.id.list_layout);
            line_view = itemView.findViewById(R.id.line_view);
        }
    }
}
