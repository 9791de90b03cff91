/*
 * Fills a bottom-sheet list with invoice types. Each row shows the type's toString() as its title,
 * its description as a subtitle, and its icon resource. MyHolder finds the views once per inflated
 * row, and onBindViewHolder reads the entry at that position each time a row is shown. A divider
 * is shown under every row except the last.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.BuildingCartableManager;

import java.util.List;

public class FactorTypeAdapter extends RecyclerView.Adapter<FactorTypeAdapter.MyHolder> {

    /**
     * Public and kept by reference; its size gives both the row count and the last-row divider
     * test.
     */
    public List<BuildingCartableManager.FactorType> factorTypeList;
    private Context context ;

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public ImageView icon;
        public LinearLayout lineView;
        public TextView subTitle;

        public MyHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            subTitle = (TextView) view.findViewById(R.id.subtitle);
            lineView = view.findViewById(R.id.line_view);

        }

        @Override
        public void onClick(View view) {
        }
    }


    public FactorTypeAdapter(Context context , List<BuildingCartableManager.FactorType> factorTypes) {
        this.context = context ;
        this.factorTypeList = factorTypes;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);

        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        holder.title.setText(factorTypeList.get(position).toString());

        // The description is set directly, and the subtitle's visibility is left as the inflated
        // layout has it.
        holder.subTitle.setText(factorTypeList.get(position).getDescription());

        holder.icon.setVisibility(View.VISIBLE);
        // getIcon supplies an int used as a drawable resource id.
        holder.icon.setImageResource(factorTypeList.get(position).getIcon());

        // With three types, positions 0 and 1 show the divider and position 2 hides it.
        holder.lineView.setVisibility(position != (factorTypeList.size() - 1) ? View.VISIBLE : View.GONE);

    }


    @Override
    public int getItemCount() {
        return factorTypeList.size();

    }
}
