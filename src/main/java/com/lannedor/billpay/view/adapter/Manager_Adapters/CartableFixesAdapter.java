/*
 * Shows a read-only list of BuildingCartableFixManager items with a divider between rows. Each row
 * shows the item's title in a right-to-left scrollable text view and its amount formatted with a
 * currency suffix.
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
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.widget.scrollableTextView.PersianScrollableTextView;

import java.util.List;

public class CartableFixesAdapter extends RecyclerView.Adapter<CartableFixesAdapter.MyHolder> {

    Context context;
    /**
     * Kept by reference from the caller; this adapter only reads it.
     */
    List<BuildingCartableFixManager> costsList;
    public CartableFixesAdapter(Context context, List<BuildingCartableFixManager> costsList) {
        this.context = context;
        this.costsList = costsList;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_detail_manager_view, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        BuildingCartableFixManager manager = costsList.get(position);
        holder.txt_title.setText((manager.getTitle()));
        // When the amount is null, txt_content is cleared for this row. Otherwise it must be a
        // whole number string, or parseLong throws.
        if(manager.getAmount() != null) {
            holder.txt_content.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(manager.getAmount()))) + " ریال");
        } else {
            holder.txt_content.setText("");
        }
        // The divider is hidden only under the last row; with 4 items that is position 3.
        holder.line.setVisibility(position == costsList.size()-1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return costsList.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder {
        public PersianScrollableTextView txt_title;
        TextView txt_content;
        View line;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_title);
            // Direction and scrolling are the same for every row, so they are set once per
            // inflated row, not on each bind.
            txt_title.setLeftToRight(false);
            txt_title.setScrollable(true);
            txt_content = itemView.findViewById(R.id.txt_content);
            line = itemView.findViewById(R.id.line);
        }
    }
}
