/*
 * Shows shortcuts as rows with their alias and icon, giving the active shortcut a pressed
 * background. The active shortcut is set through setActiveActionShortcut and must be non-null
 * before any row is bound, since binding calls its getters. Changing it does not redraw rows; the
 * caller has to notify the adapter.
 */
package com.lannedor.billpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Shortcut;

import java.util.List;

public class FabActionAdapter extends RecyclerView.Adapter<FabActionAdapter.MyHolder> {
    private Context context;
    List<Shortcut> shortcuts;
    Shortcut activeActionShortcut;

    public FabActionAdapter(Context context, List<Shortcut> shortcuts) {
        this.context = context;
        this.shortcuts = shortcuts;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, final int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shortcut_list_row, viewGroup, false);
        MyHolder myholder = new MyHolder(v);
        return myholder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {
        final Shortcut shortcut = shortcuts.get(position);

        holder.title.setText(shortcut.getAlias());
        holder.icon.setImageResource(shortcut.getIcon());
        // A row counts as active only when both the shortcut name and the menu item id match; the
        // same name with a different id gets the normal background.
        if (shortcut.getShortcutName().equals(activeActionShortcut.getShortcutName())
                && shortcut.getMenuItemId() == activeActionShortcut.getMenuItemId())
            holder.parent.setBackgroundResource(R.drawable.shortcut_background_press);
        else
            holder.parent.setBackgroundResource(R.drawable.shortcut_background);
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

    public Shortcut getActiveActionShortcut() {
        return activeActionShortcut;
    }

    /**
     * Stores the reference only; rows already bound keep their background until they are bound
     * again.
     */
    public void setActiveActionShortcut(Shortcut activeActionShortcut) {
        this.activeActionShortcut = activeActionShortcut;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        View parent;
        TextView title;
        ImageView icon;


        public MyHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
            parent = view.findViewById(R.id.parent_layout);

        }
    }
}
