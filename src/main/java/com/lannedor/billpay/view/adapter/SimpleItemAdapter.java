/*
 * Shows any list of objects by their toString text, each with an icon taken from a parallel list,
 * in a row layout resource chosen by the caller. That layout must contain title, subtitle, icon
 * and line_view views, because the holder uses all four. The subtitle is always hidden, and the
 * divider line is hidden on the last row only.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

import java.util.ArrayList;
import java.util.List;

public class SimpleItemAdapter extends RecyclerView.Adapter<SimpleItemAdapter.MyHolder> {

    private List<Object> Items;
    private Context context;
    private List<Integer> icons;
    private int itemLayout;

    /**
     * Items and icons are parallel: the icon at index i belongs to item i, so a non-empty icons
     * list needs at least as many entries as items.
     */
    public SimpleItemAdapter(Context context, ArrayList<Object> items, ArrayList<Integer> icons, int itemLayout) {
        this.context = context;
        Items = items;
        this.icons = icons;
        this.itemLayout = itemLayout;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;
        View line_view;
        public ImageView icon;

        public MyHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            icon = (ImageView) view.findViewById(R.id.icon);
            line_view = view.findViewById(R.id.line_view);

            // The medium font and the anti-alias, subpixel and kerning flags are set once when the
            // holder is created, not on each bind.
            title.setTypeface(Static.Fonts.getfontMedium());
            title.setPaintFlags(title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        Object item = getItem(position);
        Integer iconId = getIcon(position);
        holder.title.setText(item.toString());
        holder.icon.setImageResource(iconId);

        // With 4 items, rows 0 to 2 show the divider and row 3 hides it.
        holder.line_view.setVisibility((position == Items.size() - 1) ? View.GONE : View.VISIBLE);

        holder.subtitle.setVisibility(View.GONE);
    }


    @Override
    public int getItemCount() {
        return Items.size();
    }

    public Object getItem(int position) {
        return Items.get(position);
    }

    /**
     * A null or empty icon list yields 0, which the bind passes to setImageResource.
     */
    public Integer getIcon(int position) {
        if (icons != null && icons.size() > 0)
            return icons.get(position);
        else
            return 0;
    }
}
