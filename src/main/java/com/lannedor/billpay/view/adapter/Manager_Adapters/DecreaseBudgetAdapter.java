/*
 * Lists decrease-budget types as bottom-sheet rows, one per entry in the given list. Each row
 * takes its title from the type's toString(), its subtitle from getDescription() and its icon from
 * getIcon(), and the divider under the last row is hidden. The list is a public field that code
 * holding the adapter can reach; after it is changed, the adapter must be notified before the rows
 * update.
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

public class DecreaseBudgetAdapter extends RecyclerView.Adapter<DecreaseBudgetAdapter.MyHolder> {

    public List<BuildingCredit.DecreaseBudgetType> decreaseBudgetTypes;
    private Context context;

    public DecreaseBudgetAdapter(Context context, List<BuildingCredit.DecreaseBudgetType> decreaseBudgetTypes) {
        this.context = context;
        this.decreaseBudgetTypes = decreaseBudgetTypes;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item_layout, parent, false);
        MyHolder vh = new MyHolder(v);
        return vh;
    }

    /**
     * Looks up the title, subtitle, icon and divider of bottom_sheet_item_layout once per holder;
     * the divider is cast to LinearLayout, so the layout's line_view must be one.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public LinearLayout lineView;
        public TextView subTitle;
        public ImageView icon;

        public MyHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            subTitle = (TextView) itemView.findViewById(R.id.subtitle);
            lineView = (LinearLayout) itemView.findViewById(R.id.line_view);

        }

        @Override
        public void onClick(View view) {

        }
    }

    @Override
    public void onBindViewHolder(DecreaseBudgetAdapter.MyHolder holder, int position) {

        holder.title.setText(decreaseBudgetTypes.get(position).toString());
        holder.subTitle.setText(decreaseBudgetTypes.get(position).getDescription());
        // Subtitle and icon are set visible on each bind, whatever visibility the shared layout
        // declares for them.
        holder.subTitle.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(decreaseBudgetTypes.get(position).getIcon());

        // Both branches set the divider, because a holder reused from the last position would
        // otherwise keep it hidden in a middle row; with 4 types, only position 3 hides it.
        if (position == decreaseBudgetTypes.size() - 1)
            holder.lineView.setVisibility(View.GONE);
        else
            holder.lineView.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return decreaseBudgetTypes.size();
    }

}
