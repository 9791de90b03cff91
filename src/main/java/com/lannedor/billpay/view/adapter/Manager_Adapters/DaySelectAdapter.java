/*
 * Shows a plain list of arbitrary objects, one text row per item, by binding each item's
 * toString() into the row's single TextView. Font and paint flags are applied once, when a holder
 * is created, so every recycled row keeps the same styling and binding only changes the text.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

import java.util.ArrayList;
import java.util.List;

public class DaySelectAdapter extends RecyclerView.Adapter<DaySelectAdapter.MyHolder> {

    private Context context;
    private List<Object> Items;

    public DaySelectAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.Items = items;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        MyHolder vh = new MyHolder(v);
        return vh;
    }

    /**
     * Returns the raw object at a position; an index outside 0 to getItemCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return Items.get(position);
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        public TextView title;


        public MyHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.textView);
            title.setTypeface(Static.Fonts.getfontMedium());
            // ORs subpixel positioning, anti-aliasing and kerning into the view's current flags,
            // so any flags already set stay set.
            title.setPaintFlags(title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        }
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        Object mObject = getItem(position);
        holder.title.setText(mObject.toString());

    }

    @Override
    public int getItemCount() {
        return Items.size();
    }

}
