/*
 * Shows a menu list where each row pairs an item's toString() text with an icon resource taken
 * from a parallel list at the same index. onBindViewHolder reads both through getItem and getIcon,
 * while the row count comes only from the item list.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;

import java.util.ArrayList;
import java.util.List;

public class MenuBuildingListAdapter extends RecyclerView.Adapter<MenuBuildingListAdapter.MyHolder> {

    private Context context;
    private List<Object> Items;
    private List<Integer> icons;

    /**
     * Items and icons are parallel lists. When icons is non-empty, it must hold at least as many
     * entries as mItems, or getIcon throws IndexOutOfBoundsException.
     */
    public MenuBuildingListAdapter(Context context, ArrayList<Object> mItems, ArrayList<Integer> icons) {
        this.context = context;
        Items = mItems;
        this.icons = icons;
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_building_item_layout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        Object obj  = getItem(position);

        int icon = getIcon(position);

        holder.title.setText(obj.toString());
        holder.icon.setImageResource(icon);

    }

    @Override
    public int getItemCount() {
        return Items.size();
    }



    public class MyHolder extends RecyclerView.ViewHolder {


        public TextView title;

        public ImageView icon;

        public MyHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.textView);
            icon = itemView.findViewById(R.id.imageView);

            // Adds the subpixel, anti-alias and device-kerning flags to the text's existing paint
            // flags with bitwise OR, so flags already set are kept.
            title.setPaintFlags(title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG |Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        }
    }


    public Object getItem(int position) {
        return Items.get(position);
    }

    public Integer getIcon(int position){

        // With a null or empty icon list, every row gets resource id 0 instead of an exception.
        if(icons!=null && icons.size()>0) {
            return this.icons.get(position);
        }else {
            return 0;
        }


    }

}
