/*
 * Lists Shortcut entries as rows with alias and icon, and highlights the row that matches the
 * active shortcut. A row matches only when both its shortcut name and its menu item id are equal
 * to those of activeActionShortcut. The active shortcut is held in the adapter and set from
 * outside through its setter.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Shortcut;

import java.util.List;

public class FabActionAdapter extends RecyclerView.Adapter<FabActionAdapter.MyHolder> {

    private Context context;
    List<Shortcut> shortcuts;
    /**
     * Must be set through setActiveActionShortcut before any row is bound, because
     * onBindViewHolder reads its name and menu item id without a null check.
     */
    Shortcut activeActionShortcut;

    public FabActionAdapter(Context context, List<Shortcut> shortcuts) {
        this.context = context;
        this.shortcuts = shortcuts;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shortcut_list_row, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        Shortcut shortcut = shortcuts.get(position);

        holder.title.setText(shortcut.getAlias());
        holder.icon.setImageResource(shortcut.getIcon());

        // Both fields must match. For example, two shortcuts with the same name but different menu
        // item ids do not both get the pressed background.
        if (shortcut.getShortcutName().equals(activeActionShortcut.getShortcutName())
                && shortcut.getMenuItemId() == activeActionShortcut.getMenuItemId())
        {
            holder.parent.setBackgroundResource(R.drawable.shortcut_background_press);
        }
        else {
            holder.parent.setBackgroundResource(R.drawable.shortcut_background);
        }

        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    @Override
    public int getItemCount() {
        return shortcuts.size();
    }

    public Shortcut getActiveActionShortcut() {
        return activeActionShortcut;
    }

    /**
     * Changing the active shortcut does not redraw rows. Rows already on screen keep their
     * background until they are bound again.
     */
    public void setActiveActionShortcut(Shortcut activeActionShortcut) {
        this.activeActionShortcut = activeActionShortcut;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        View parent;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            parent = itemView.findViewById(R.id.parent_layout);
        }
    }
}
