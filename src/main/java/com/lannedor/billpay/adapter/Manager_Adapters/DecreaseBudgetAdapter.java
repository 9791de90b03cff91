/*
 * Fills a bottom-sheet list with decrease-budget options. Each row shows the option's toString()
 * as its title, its description as a subtitle, and its icon resource. The holder looks up the
 * views once per inflated row, and binding reads everything from the list entry at that position.
 * A divider line is shown under every row except the last.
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

public class DecreaseBudgetAdapter extends RecyclerView.Adapter<DecreaseBudgetAdapter.MyHolder> {

    /**
     * Public, so other code can read the same list the adapter draws; its size also drives the
     * last-row divider test.
     */
    public List<BuildingCredit.DecreaseBudgetType> decreaseBudgetTypes;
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


    public DecreaseBudgetAdapter(Context context , List<BuildingCredit.DecreaseBudgetType> buildings) {
        this.context = context ;
        this.decreaseBudgetTypes = buildings;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);

        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyHolder holder, int position) {


        holder.title.setText(decreaseBudgetTypes.get(position).toString());

        // The description is passed through toString, so a null description throws. The subtitle
        // and icon are made visible on every bind, whatever the inflated layout's default.
        holder.subTitle.setText(decreaseBudgetTypes.get(position).getDescription().toString());
        holder.subTitle.setVisibility(View.VISIBLE);

        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(decreaseBudgetTypes.get(position).getIcon());

        // With four options, positions 0 to 2 show the divider and position 3 hides it.
        holder.lineView.setVisibility(position != (decreaseBudgetTypes.size() - 1) ? View.VISIBLE : View.GONE);

    }


    @Override
    public int getItemCount() {
        return decreaseBudgetTypes.size();

    }
}
