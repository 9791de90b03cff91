/*
 * Binds PayBill records to BillView rows in a RecyclerView. A row tap opens PayBillViewActivity
 * for that bill's id. The pay button instead hands the bill to an OnPayClickListener. That
 * listener is read only when the button is tapped, so setOnPayClickListener may install it before
 * or after rows are bound.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.OnPayClickListener;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.widget.BillView;

import java.util.List;

public class BillListAdapter extends RecyclerView.Adapter<BillListAdapter.BillViewHolder> {

    private Context context;
    private List<PayBill> itemList;
    /**
     * Optional; while null, pay-button taps do nothing.
     */
    private OnPayClickListener onPayClickListener;


    public BillListAdapter(Context context, List<PayBill> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public BillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill_view, parent, false);
        return new BillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BillViewHolder holder, int position) {
        BillView billView = holder.billView;
        billView.setPunchWhite(true);
        billView.setBill(itemList.get(position));
        // The pay code view is hidden in this list on every bind.
        billView.getPayCode().setVisibility(View.GONE);
        // A buildingId of -1 counts as no building and hides the assignment icon; any other id
        // shows it.
        billView.getBuildingAssignIcon().setVisibility(itemList.get(position).buildingId != -1L ? View.VISIBLE : View.GONE);
        billView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayBillViewActivity.class);
                intent.putExtra("EXTRA_PAYBILLID", itemList.get(position).id);
                // The adapter id extra is -1 for every tap from this list.
                intent.putExtra("EXTRA_ADAPTER_ID", -1);
                context.startActivity(intent);
            }
        });
        // The pay button and separator live inside BillView and are looked up and made visible on
        // each bind, overriding whatever the layout set.
        Button button = billView.findViewById(R.id.payButton);
        View view = billView.findViewById(R.id.seperator);
        button.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (onPayClickListener != null) {
                onPayClickListener.onClick(itemList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static class BillViewHolder extends RecyclerView.ViewHolder {
        BillView billView;

        public BillViewHolder(View itemView) {
            super(itemView);
            billView = itemView.findViewById(R.id.billView);
        }
    }

    public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }
}
