/*
 * Lists ChangeBuildingBudgetActivityy.ActionType values as bottom-sheet rows. Each row uses the
 * value's toString as its title and also shows its description and icon. The list field is public,
 * so code outside the adapter can change it and must then notify the adapter.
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
import com.lannedor.billpay.activity.managerActivities.ChangeBuildingBudgetActivityy;

import java.util.List;

public class ChangeBudgetTypeAdapter extends RecyclerView.Adapter<ChangeBudgetTypeAdapter.MyHolder> {


    private Context context;
    public List<ChangeBuildingBudgetActivityy.ActionType> types;

    public ChangeBudgetTypeAdapter(Context context, List<ChangeBuildingBudgetActivityy.ActionType> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);

        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        // The visible title is the ActionType's toString, so changing that method changes the
        // label on screen.
        holder.title.setText(types.get(position).toString());
        holder.subTitle.setText(types.get(position).getDescription());

        // Visibility is reset on each bind because recycled holders keep whatever state they last
        // had.
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(types.get(position).getIcon());

        // Only the last row hides its divider. With 4 types, rows 0 to 2 show the line and row 3
        // hides it.
        holder.lineView.setVisibility(position == types.size() - 1 ? View.GONE : View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return types.size();
    }




    /**
     * The casts assume bottom_sheet_item_layout defines these ids with these view types.
     */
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
}
