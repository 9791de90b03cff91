/*
 * Read-only list of fixed cost items. Each row shows a title and an amount with thousands
 * separators followed by a fixed suffix. It uses the same detail row layout as the editable
 * CartableFixesManagerAdapter, but has no delete control.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.widget.scrollableTextView.PersianScrollableTextView;

import java.util.List;

public class CartableFixesAdapter extends RecyclerView.Adapter<CartableFixesAdapter.MyHolder> {

    Context context;
    List<BuildingCartableFixManager> costsList;

    public CartableFixesAdapter(Context context, List<BuildingCartableFixManager> costsList) {
        this.context = context;
        this.costsList = costsList;
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        public PersianScrollableTextView txt_title;
        TextView txt_content;
        View line;

        public MyHolder(View v) {
            super(v);

            txt_title = (PersianScrollableTextView) v.findViewById(R.id.txt_title);
            // The title widget is configured once per holder here rather than on every bind,
            // because these settings are the same for every row.
            txt_title.setLeftToRight(false);
            txt_title.setScrollable(true);

            txt_content = (TextView) v.findViewById(R.id.txt_content);

            line = v.findViewById(R.id.line);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent,
                                       int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_detail_manager_view, parent, false);
        MyHolder vh = new MyHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        BuildingCartableFixManager cartableFixManager = costsList.get(position);

        holder.txt_title.setText(cartableFixManager.getTitle());
        // The amount must be a whole-number string, or parseLong throws. For example, "250000" is
        // parsed to 250000, formatted by addThousandsSeparator, and then followed by the suffix.
        holder.txt_content.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(cartableFixManager.getAmount()))) + " \u0631\u06cc\u0627\u0644");
        // Hides the divider only under the last cost item.
        holder.line.setVisibility(position == costsList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return costsList.size();
    }


}
