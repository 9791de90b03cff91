/*
 * Shows shortcuts as rows with their alias and icon, and highlights the row whose shortcut equals
 * the shortcut of the current navigation bar item. The bar item is set from outside through
 * setSelectedBarItem and is read only while a row is bound, so a change shows only on rows bound
 * afterwards. Matching uses Shortcut.equals against each row's shortcut.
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
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.view.material_components.CustomNavigationBarItem;

import java.util.ArrayList;
import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.MyHolder> {
    /**
     * The rows in adapter order; getItemCount and onBindViewHolder read straight from this list.
     */
    List<Shortcut> shortcuts;
    List<Shortcut> selectedShortcuts = new ArrayList<>();
    private Context context;

    public CustomNavigationBarItem getSelectedBarItem() {
        return selectedBarItem;
    }

    /**
     * Only stores the item; no refresh is triggered here.
     */
    public void setSelectedBarItem(CustomNavigationBarItem selectedBarItem) {
        this.selectedBarItem = selectedBarItem;
    }

    /**
     * May be null, and then no row is highlighted.
     */
    CustomNavigationBarItem selectedBarItem;


    public ShortcutAdapter(Context context, List<Shortcut> shortcuts) {
        this.context = context;
        this.shortcuts = shortcuts;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shortcut_list_row, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        // The row data for this position; its alias fills the title and its icon resource the
        // image.
        final Shortcut shortcut = shortcuts.get(position);

        holder.title.setText(shortcut.getAlias());
        holder.icon.setImageResource(shortcut.getIcon());

        // The background is reset on every bind; the pressed background is applied only when both
        // the bar item and its shortcut are non-null and the shortcut matches.
        holder.parent.setBackgroundResource(R.drawable.shortcut_background);
        if (selectedBarItem != null)
            if (selectedBarItem.getShortcut() != null) {
                holder.parent.setBackgroundResource(selectedBarItem.getShortcut().equals(shortcut) ? R.drawable.shortcut_background_press : R.drawable.shortcut_background);
            }


        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public int getItemCount() {
        // The count comes straight from the list passed to the constructor.
        return shortcuts.size();
    }


    public class MyHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        View parent;

        public MyHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            parent = view.findViewById(R.id.parent_layout);


        }


    }

}
