/*
 * Lists the fixed cost items of one cartable group and lets the manager delete an item while the
 * group is neither sent nor paid. Each row shows a title and an amount. Its delete icon opens a
 * confirmation dialog, and when that is accepted the adapter reports the removal through
 * ChargeAdapterInterface with the group and the item. It then removes the item from its own list
 * and redraws. That list is the caller's list, so the removal changes it for the caller as well.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.ChargeAdapterInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.widget.scrollableTextView.PersianScrollableTextView;

import java.util.List;

public class CartableFixesManagerAdapter extends RecyclerView.Adapter<CartableFixesManagerAdapter.MyHolder> {
    Context context;
    List<BuildingCartableFixManager> costsList;
    ChargeAdapterInterface chargeAdapterInterface;
    /**
     * Passed unchanged to every removeFactorFixItem call so that the callback knows which group
     * the item belongs to.
     */
    GroupCartable groupCartable;
    /**
     * If this flag or isSent is true, the delete icon is hidden on every row.
     */
    boolean isPayed;
    boolean isSent;

    public CartableFixesManagerAdapter(Context context, GroupCartable groupCartable, List<BuildingCartableFixManager> costsList, ChargeAdapterInterface chargeAdapterInterface, boolean isSent, boolean isPayed) {
        this.context = context;
        this.costsList = costsList;
        this.groupCartable = groupCartable;
        this.chargeAdapterInterface = chargeAdapterInterface;
        this.isPayed = isPayed;
        this.isSent = isSent;
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        public PersianScrollableTextView txt_title;
        public TextView txt_content;
        ImageView removeItem;
        View line;

        public MyHolder(View view) {
            super(view);

            txt_title = (PersianScrollableTextView) view.findViewById(R.id.txt_title);
            // Set once per holder, because the title's direction and scrolling are the same for
            // every row.
            txt_title.setLeftToRight(false);
            txt_title.setScrollable(true);

            txt_content = (TextView) view.findViewById(R.id.txt_content);
            removeItem = view.findViewById(R.id.remove_item);
            line = view.findViewById(R.id.line);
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
        // The amount must be a whole-number string, or parseLong throws during the bind.
        holder.txt_content.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(cartableFixManager.getAmount()))) + " \u0631\u06cc\u0627\u0644");
        holder.line.setVisibility(position == costsList.size() - 1 ? View.GONE : View.VISIBLE);

        // The delete icon is visible only while both isPayed and isSent are false. The click
        // listener is still attached when the icon is hidden, but a view with GONE visibility
        // receives no taps.
        holder.removeItem.setVisibility(isPayed || isSent ? View.GONE : View.VISIBLE);
        holder.removeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing in the list changes until the user accepts the dialog, since every
                // change happens inside onAccept.
                new MaterialDeleteDialog(context,
                        context.getResources().getString(R.string.delete),
                        context.getResources().getString(R.string.are_you_sure_remove_factor_item),
                        true, new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog) {
                        // The callback runs before the local removal, so costsList.get(position)
                        // still returns the item being deleted. chargeAdapterInterface is used
                        // without a null check.
                        chargeAdapterInterface.removeFactorFixItem(groupCartable, costsList.get(position));
                        // remove(Object) drops the first element equal to the item at the position
                        // captured when this row was bound. notifyDataSetChanged rebinds every row
                        // so the removed row goes and later rows get their new positions.
                        costsList.remove(costsList.get(position));
                        notifyDataSetChanged();
                    }
                }).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return costsList.size();
    }


}
