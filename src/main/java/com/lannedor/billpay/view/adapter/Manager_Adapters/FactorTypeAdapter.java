/*
 * Lists factor types as bottom-sheet rows, one per entry: the title comes from the type's
 * toString(), the subtitle from getDescription() and the icon from getIcon(). It inflates the same
 * bottom_sheet_item_layout as DecreaseBudgetAdapter and hides the divider under the last row. The
 * list is a public field, so changes made to it from outside must be followed by a notify call on
 * the adapter before they show.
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
import com.lannedor.billpay.models.BuildingCartableManager;

import java.util.List;

public class FactorTypeAdapter extends RecyclerView.Adapter<FactorTypeAdapter.MyHolder> {

    public List<BuildingCartableManager.FactorType> factorTypeList;
    private Context context;

    public FactorTypeAdapter(Context context, List<BuildingCartableManager.FactorType> factorTypeList) {
        this.context = context;
        this.factorTypeList = factorTypeList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item_layout, parent, false);
        MyHolder vh = new MyHolder(v);
        return vh;
    }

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
            // The divider is cast to LinearLayout, so line_view in the shared layout must be one.
            lineView = (LinearLayout) itemView.findViewById(R.id.line_view);

        }

        @Override
        public void onClick(View view) {

        }
    }

    @Override
    public void onBindViewHolder(FactorTypeAdapter.MyHolder holder, int position) {

        holder.title.setText(factorTypeList.get(position).toString());
        holder.subTitle.setText(factorTypeList.get(position).getDescription());
        // The icon is made visible on every bind, while the subtitle keeps whatever visibility the
        // layout gives it.
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(factorTypeList.get(position).getIcon());

        // Setting the divider in both branches stops a holder reused from the last position from
        // carrying a hidden divider into a middle row; with a single type, its only row has no
        // divider.
        if (position == factorTypeList.size() - 1)
            holder.lineView.setVisibility(View.GONE);
        else
            holder.lineView.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return factorTypeList.size();
    }

}
