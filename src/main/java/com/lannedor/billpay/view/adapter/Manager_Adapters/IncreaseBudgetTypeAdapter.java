/*
 * Fills a bottom-sheet list with the increase-budget types. Each row shows the type's toString
 * value as its title, its description and its icon resource, with a divider between rows.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.BuildingCredit;

import java.util.List;

public class IncreaseBudgetTypeAdapter extends RecyclerView.Adapter<IncreaseBudgetTypeAdapter.MyHolder> {

    /**
     * The list is public and read directly on every bind and count, so changes to it need the
     * usual notify calls before they are shown.
     */
    public List<BuildingCredit.IncreaseBudgetType> increaseBudgetTypes;
    private Context context;

    public IncreaseBudgetTypeAdapter(Context context, List<BuildingCredit.IncreaseBudgetType> increaseBudgetTypes) {
        this.context = context;
        this.increaseBudgetTypes = increaseBudgetTypes;
    }

    @Override
    public IncreaseBudgetTypeAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View b = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);

        return new IncreaseBudgetTypeAdapter.MyHolder(b);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.title.setText(increaseBudgetTypes.get(position).toString());
        holder.subTitle.setText(increaseBudgetTypes.get(position).getDescription());
        // Subtitle and icon are made visible on every bind, so each row shows them whatever the
        // inflated layout's default is.
        holder.subTitle.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(increaseBudgetTypes.get(position).getIcon());
        // Only the last row hides the divider. With 3 types, position 2 is gone and positions 0
        // and 1 are visible. Both states are set because holders are reused between positions.
        holder.lineView.setVisibility(position==increaseBudgetTypes.size()-1?View.GONE:View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return increaseBudgetTypes.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public ImageView icon;
        public TextView subTitle;
        public LinearLayout lineView;

        public MyHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
            subTitle = view.findViewById(R.id.subtitle);
            lineView = view.findViewById(R.id.line_view);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
