/*
 * Shows saved InquiryBillHistory entries as rows, each with a title and a remove button. Pressing
 * remove deletes the entry from local storage, takes it out of historyList and refreshes the whole
 * list.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.InquiryBillHistory;

import java.util.List;

public class InquiryBillAdapter extends RecyclerView.Adapter<InquiryBillAdapter.MyHolder> {

    /**
     * Kept by reference and changed in place by the remove button, so the list the caller passed
     * in shrinks too.
     */
    private List<InquiryBillHistory> historyList;

    public InquiryBillAdapter(Context context, List<InquiryBillHistory> historyLista) {
        this.historyList = historyLista;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inquiry_bill_history_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        String billTitle = historyList.get(position).title;

        holder.title.setText(billTitle);

        // position is the value from bind time. notifyDataSetChanged rebinds every row, so the
        // remaining rows get listeners with their shifted positions. For example, removing
        // position 1 of 3 moves the entry at 2 to position 1 on rebind.
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored record is deleted before the list entry is removed, because both
                // steps find the entry by the same position.
                historyList.get(position).delete();
                historyList.remove(position);
                notifyDataSetChanged();
            }
        });

    }


    @Override
    public int getItemCount() {
        return historyList.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder {
        public View list_layout;
        TextView title;
        public ImageView remove;

        public MyHolder(View view) {
            super(view);
            list_layout = view.findViewById(R.id.list_layout);
            title = (TextView) view.findViewById(R.id.title);
            remove = (ImageView) view.findViewById(R.id.remove);
        }
    }

}
