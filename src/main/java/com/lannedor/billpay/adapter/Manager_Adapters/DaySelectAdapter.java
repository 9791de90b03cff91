/*
 * Lists arbitrary objects as single-line text rows, each showing the item's toString(), in a
 * medium-weight font with antialiasing, subpixel text and kerning turned on.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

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

    private List<Object> Items;
    private Context context ;

    public class MyHolder extends RecyclerView.ViewHolder {

       public TextView title;

        public MyHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.textView);




            // The font and paint flags are set once when the holder is built, and recycled rows
            // keep them.
            title.setTypeface(Static.Fonts.getfontMedium());
            title.setPaintFlags(title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        }
    }


    /**
     * The list is kept by reference, so later changes to it appear only after the adapter is
     * notified.
     */
    public DaySelectAdapter(Context context , ArrayList<Object> buildings) {
        this.context = context ;
        this.Items = buildings;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_day, parent, false);

        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        // A null element would throw when toString is called on it.
        Object item = getItem(position);

        holder.title.setText(item.toString());




    }

    /**
     * Returns the element at i unchanged. An index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public  Object getItem(int i) {
        return (Object) Items.get(i);
    }


    @Override
    public int getItemCount() {
        return Items.size();

    }
}
