/*
 * Shows ChangeBuildingBudgetActivityy.ActionType values as bottom-sheet rows. Each row gets its
 * title from toString(), its subtitle from getDescription(), and an icon from getIcon(), with a
 * divider under every row except the last. The adapter keeps the caller's list by reference and
 * reads it on every bind and count, so any caller that changes the list must notify the adapter.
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
import com.lannedor.billpay.view.activity.ManagerActivities.ChangeBuildingBudgetActivityy;

import java.util.List;

public class ChangeBudgetTypeAdapter extends RecyclerView.Adapter<ChangeBudgetTypeAdapter.MyHolder> {
    /**
     * Public and shared with the caller by reference. It must be non-null, because getItemCount
     * and onBindViewHolder call size() and get() on it.
     */
    public List<ChangeBuildingBudgetActivityy.ActionType> types;

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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


    /**
     * The context argument is not stored; only the list reference is kept.
     */
    public ChangeBudgetTypeAdapter(Context context, List<ChangeBuildingBudgetActivityy.ActionType> types) {
        this.types = types;
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        holder.title.setText(types.get(position).toString());

        holder.subTitle.setText(types.get(position).getDescription());
        // Set to VISIBLE on every bind, so a recycled row never keeps a hidden icon.
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(types.get(position).getIcon());
        // Only the last row hides its divider. With 4 types, positions 0 to 2 show it and position
        // 3 gets GONE. Both states are set explicitly because holders are reused.
        holder.lineView.setVisibility(position == types.size() - 1 ? View.GONE : View.VISIBLE);
    }



    @Override
    public int getItemCount() {
        return types.size();
    }
}
