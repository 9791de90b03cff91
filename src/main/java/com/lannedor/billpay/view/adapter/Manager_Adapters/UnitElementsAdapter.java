/*
 * Lists the cost items (FactorItems) of one unit, showing each title and its amount with thousands
 * separators and a rial suffix. The delete and edit buttons report the row position together with
 * the unitPosition given at construction to a ClickActionCallback. Edit buttons depend on two
 * flags: the adapter-wide isEditable, switched by hideEdit and showEdit, and each item's own
 * isEditable. Delete buttons depend only on the item's own flag.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.FactorItems;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.material_components.ColoredButton;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.scrollableTextView.PersianScrollableTextView;

import java.util.List;

public class UnitElementsAdapter extends RecyclerView.Adapter<UnitElementsAdapter.MyHolder> {

    Context context;
    List<FactorItems> costsList;
    ClickActionCallback clickActionCallback;
    /**
     * Passed back unchanged with every callback, so the receiver can tell which unit's list the
     * click came from.
     */
    int unitPosition;
    /**
     * Starts true, so edit buttons show until hideEdit is called.
     */
    private boolean isEditable = true;

    public UnitElementsAdapter(Context context, List<FactorItems> costsList, int unitPosition, ClickActionCallback clickActionCallback) {
        this.context = context;
        this.costsList = costsList;
        this.clickActionCallback = clickActionCallback;
        this.unitPosition = unitPosition;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.unit_element_row, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        FactorItems cost = costsList.get(position);

        holder.txt_title.setText(cost.getTitle());
        // The amount goes through trimCommaOfString and then Long.parseLong, so whatever remains
        // must be a plain integer string or parseLong throws NumberFormatException during binding.
        holder.txt_content.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(cost.getAmount())))) + " ریال");

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position this row was bound with, together with the unit position.
                clickActionCallback.onDeleteClick(position, unitPosition);
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickActionCallback.onEditClick(position, unitPosition);
            }
        });

        if (isEditable)
            holder.edit.setVisibility(View.VISIBLE);
        else
            holder.edit.setVisibility(View.GONE);

        // The net result is that edit shows only when both the adapter flag and the item flag are
        // true, and delete shows whenever the item flag is true; for an item that cannot be
        // edited, both buttons are hidden even while the adapter allows editing.
        if (cost.isEditable()) {
            holder.edit.setVisibility(isEditable ? View.VISIBLE : View.GONE);
            holder.delete.setVisibility(View.VISIBLE);
        } else {
            holder.edit.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return costsList.size();
    }

    /**
     * Rebinds every row so edit buttons vanish at once; delete buttons are not affected by this
     * flag.
     */
    public void hideEdit() {
        isEditable = false;
        notifyDataSetChanged();
    }

    public void showEdit() {
        isEditable = true;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the owner of the list; both methods get the item index within this adapter
     * and the unit index given at construction.
     */
    public interface ClickActionCallback {
        void onDeleteClick(int position, int unitPosition);

        void onEditClick(int position, int unitPosition);
    }


    public class MyHolder extends RecyclerView.ViewHolder {
        TextView txt_content;
        public ColoredButton delete, edit;
        public PersianScrollableTextView txt_title;

        public MyHolder(View view) {
            super(view);

            txt_title = view.findViewById(R.id.txt_title);
            // The title is set to right-to-left and scrollable once per inflated row, not on each
            // bind.
            txt_title.setLeftToRight(false);
            txt_title.setScrollable(true);
            txt_content = view.findViewById(R.id.txt_content);
            delete = view.findViewById(R.id.delete);
            edit = view.findViewById(R.id.edit);

        }


    }

}
