/*
 * Lists shortcuts with their alias and icon, and marks the one matching the current navigation bar
 * item with a pressed background. The owner sets that item through setSelectedBarItem, and each
 * later bind compares its shortcut with the row's shortcut using equals().
 */
package com.lannedor.billpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.material_components.CustomNavigationBarItem;

import java.util.ArrayList;
import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.MyHolder> {
    private Context context;
    List<Shortcut> shortcuts;
    List<Shortcut> selectedShortcuts = new ArrayList<>();
    /**
     * When this is null, or its shortcut is null, every row gets the plain background.
     */
    CustomNavigationBarItem selectedBarItem;

    public ShortcutAdapter(Context context, List<Shortcut> shortcuts) {
        this.context = context;
        this.shortcuts = shortcuts;

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shortcut_list_row, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {

        Shortcut shortcut = shortcuts.get(position);
        holder.title.setText(shortcut.getAlias());
        // getIcon must return a drawable resource id, since it goes straight to setImageResource.
        holder.icon.setImageResource(shortcut.getIcon());

        // Shortcuts are matched with equals(). The background is reset on every bind; the pressed
        // one is set only when a selected bar item has a shortcut that matches.
        holder.parent.setBackgroundResource(R.drawable.shortcut_background);
        if (selectedBarItem != null && selectedBarItem.getShortcut() != null)
            holder.parent.setBackgroundResource(selectedBarItem.getShortcut().equals(shortcut) ?
                    R.drawable.shortcut_background_press : R.drawable.shortcut_background);

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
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


    /**
     * Returns the item last passed to setSelectedBarItem, or null if none was set.
     */
    public CustomNavigationBarItem getSelectedBarItem() {
        return selectedBarItem;
    }

    /**
     * Only stores the item and redraws nothing, so rows already on screen change background only
     * after the caller triggers a rebind such as notifyDataSetChanged.
     */
    public void setSelectedBarItem(CustomNavigationBarItem selectedBarItem) {
        this.selectedBarItem = selectedBarItem;
    }
}
