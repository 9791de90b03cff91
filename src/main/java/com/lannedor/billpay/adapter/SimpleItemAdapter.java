/*
 * Binds a list of arbitrary objects to rows of a caller-chosen layout, using each object's
 * toString() as the title and an optional parallel list of icon resource ids. The layout must
 * contain title, subtitle, icon and line_view views, since the holder looks up all four ids and
 * every bind touches them.
 */
package com.lannedor.billpay.adapter;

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
    private Context context;
    private List<Object> Items;
    private List<Integer> icons;
    private int itemLayout;

    public SimpleItemAdapter(Context context, ArrayList<Object> items, ArrayList<Integer> icons, int itemLayout) {
        this.context = context;
        this.Items = items;
        this.icons = icons;
        this.itemLayout = itemLayout;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {

        Object object = getItem(position);
        int object_icon = getIcon(position);

        holder.title.setText(object.toString());
        holder.icon.setImageResource(object_icon);

        // The divider is hidden only under the last row. With three items, position 2 hides it and
        // positions 0 and 1 show it, which also resets recycled views.
        if (position == (Items.size() - 1))
            holder.line_view.setVisibility(View.GONE);
        else holder.line_view.setVisibility(View.VISIBLE);

        // The subtitle view is always hidden, because this adapter holds no subtitle data.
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
     * With a null or empty icons list every row gets 0. Otherwise icons is indexed by the same
     * position as Items, so it needs at least as many entries.
     */
    public Integer getIcon(int position) {
        if (icons != null && icons.size() > 0)
            return icons.get(position);
        else return 0;
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView title, subtitle;
        public ImageView icon;
        View line_view;

        public MyHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            icon = (ImageView) view.findViewById(R.id.icon);
            line_view = view.findViewById(R.id.line_view);

            // Font and paint flags are set once when the holder is created, so every reused row
            // keeps them.
            title.setTypeface(Static.Fonts.getfontMedium());
            title.setPaintFlags(title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        }
    }
}
