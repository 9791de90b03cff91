/*
 * Lists payable bills in a RecyclerView, binding each to a BillView inside a caller-chosen row
 * layout and striping rows by position. View holders find their views and set the typeface once at
 * creation; binding only sets the bill and the background.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.widget.BillView;

import java.util.List;

public class UnassignAdapter extends RecyclerView.Adapter<UnassignAdapter.ViewHolder> {

    public List<PayBill> payBills;
    private Context mContext;
    private int rowLayout;

    /**
     * rowLayout must contain a BillView with id billView and a LinearLayout with id list_layout,
     * since the holder casts both.
     */
    public UnassignAdapter(List<PayBill> payBills, int rowLayout, Context context) {
        this.payBills = payBills;
        this.rowLayout = rowLayout;
        this.mContext = context;
    }

    @Override
    public UnassignAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final UnassignAdapter.ViewHolder holder, final int i) {

        PayBill payBill = payBills.get(i);

        holder.billView.setBill(payBill);

        // Both branches are needed because holders are recycled: even positions get the white
        // background and odd ones green, overwriting whatever the row showed before.
        if (i % 2 == 0)
            holder.listLayout.setBackgroundResource(R.drawable.list_white_background);
        else
            holder.listLayout.setBackgroundResource(R.drawable.list_green_background);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return payBills == null ? 0 : payBills.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public BillView billView;
        LinearLayout listLayout;

        public ViewHolder(View v) {
            super(v);
            billView = (BillView) v.findViewById(R.id.billView);
            billView.setTypeface(Static.Fonts.getFont1());

            listLayout = (LinearLayout) v.findViewById(R.id.list_layout);
        }
    }

}
