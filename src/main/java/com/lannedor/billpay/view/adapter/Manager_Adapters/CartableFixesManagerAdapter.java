/*
 * Shows the fixed cost items of one GroupCartable in the same row layout as the read-only list:
 * title, formatted amount and divider. Each row also sets up a remove icon. Its handler opens a
 * MaterialDeleteDialog whose callback reports the item and the group to
 * ChargeAdapterInterface.removeFactorFixItem, then removes the item from the list. The icon is
 * hidden on every bind.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.ChargeAdapterInterface;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.widget.scrollableTextView.PersianScrollableTextView;

import java.util.List;

public class CartableFixesManagerAdapter extends RecyclerView.Adapter<CartableFixesManagerAdapter.MyHolder> {

    Context context;
    List<BuildingCartableFixManager> costsList;
    /**
     * Passed back together with each removed item in the removal callback.
     */
    GroupCartable groupCartable;
    ChargeAdapterInterface chargeAdapterInterface;
    boolean isSent, isPayed;
    public CartableFixesManagerAdapter(Context context, GroupCartable groupCartable, List<BuildingCartableFixManager> costsList, ChargeAdapterInterface chargeAdapterInterface, boolean isSent, boolean isPayed) {
        this.context = context;
        this.costsList = costsList;
        this.groupCartable = groupCartable;
        this.chargeAdapterInterface = chargeAdapterInterface;
        this.isPayed = isPayed;
        this.isSent = isSent;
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
        // There is no null check here, unlike CartableFixesAdapter, so getAmount must be a
        // whole-number string or parseLong throws.
        holder.txt_content.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(manager.getAmount()))) + " ریال");
        holder.line.setVisibility(position == costsList.size()-1 ? View.GONE : View.VISIBLE);
        holder.removeItem.setVisibility(View.GONE);
        holder.removeItem.setOnClickListener(view -> {
            // The removal code is given to the dialog as a callback, so it runs only when the
            // dialog calls it.
            new MaterialDeleteDialog(context, context.getResources().getString(R.string.delete), context.getResources().getString(R.string.are_you_sure_remove_factor_item), true, dialogInterface -> {
                // The interface is told first, then the item is removed from the shared list with
                // remove(Object), which drops the first equal element. The adapter is not notified
                // here, so the caller has to refresh the view.
                chargeAdapterInterface.removeFactorFixItem(groupCartable, costsList.get(position));
                costsList.remove(costsList.get(position));
            }).show();

        });
    }

    @Override
    public int getItemCount() {
        return costsList.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder {
        public PersianScrollableTextView txt_title;
        public TextView txt_content;
        ImageView removeItem;
        View line;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_title.setLeftToRight(false);
            txt_title.setScrollable(true);
            txt_content = itemView.findViewById(R.id.txt_content);
            removeItem = itemView.findViewById(R.id.remove_item);
            line = itemView.findViewById(R.id.line);
        }
    }
}
