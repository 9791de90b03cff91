/*
 * Fills a bottom-sheet list with the budget increase types supplied by the caller: each row shows
 * the type's toString text as the title, its description as the subtitle, and its icon resource,
 * with the divider hidden after the last row.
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
import com.lannedor.billpay.models.BuildingCredit;

import java.util.List;

public class IncreaseBudgetTypeAdapter extends RecyclerView.Adapter<IncreaseBudgetTypeAdapter.MyHolder> {

    private Context context;
    /**
     * Public, so the owner can read the type at a clicked position from the same list the adapter
     * shows.
     */
    public List<BuildingCredit.IncreaseBudgetType> increaseBudgetTypes;

    public IncreaseBudgetTypeAdapter(final Context context, List<BuildingCredit.IncreaseBudgetType> increaseBudgetTypes) {
        this.context = context;
        this.increaseBudgetTypes = increaseBudgetTypes;

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);

        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        holder.title.setText(increaseBudgetTypes.get(position).toString());
        // The subtitle and icon are made visible on every bind because the shared bottom-sheet row
        // layout may have them hidden. The description must be non-null, since toString is called
        // on it.
        holder.subTitle.setText(increaseBudgetTypes.get(position).getDescription().toString());
        holder.subTitle.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(increaseBudgetTypes.get(position).getIcon());
        // Only the last row drops the divider. Example: with 3 types, position 2 hides it and
        // positions 0 and 1 show it.
        holder.lineView.setVisibility(position == increaseBudgetTypes.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return increaseBudgetTypes.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView title;
        public ImageView icon;
        public TextView subTitle;
        public LinearLayout lineView;

        public MyHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            subTitle = (TextView) view.findViewById(R.id.subtitle);
            lineView = (LinearLayout) view.findViewById(R.id.line_view);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
