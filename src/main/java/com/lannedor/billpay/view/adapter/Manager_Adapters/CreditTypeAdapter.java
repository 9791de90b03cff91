/*
 * Shows BuildingCartableManager.CreditType values as bottom-sheet rows, using the same row layout
 * as the budget type list. Each row has a title from toPersianString(), a description, an icon and
 * a divider, and the divider is hidden on the last row. Rows are bound straight from the caller's
 * list, which the adapter keeps by reference in a public field, so changes to it need an explicit
 * notify.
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

public class CreditTypeAdapter extends RecyclerView.Adapter<CreditTypeAdapter.MyHolder> {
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

    private Context context;
    /**
     * Public and shared with the caller by reference. It must be non-null, because getItemCount
     * and onBindViewHolder call size() and get() on it.
     */
    public List<BuildingCartableManager.CreditType> creditTypeList;


    public CreditTypeAdapter(Context context, List<BuildingCartableManager.CreditType> creditTypeList) {
        this.context = context;
        this.creditTypeList = creditTypeList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {

        // The title uses toPersianString rather than toString, unlike the budget type rows that
        // share this layout.
        holder.title.setText(creditTypeList.get(position).toPersianString());
        holder.subTitle.setText(creditTypeList.get(position).getDescription());
        // Forced visible on every bind, so a recycled row never keeps a hidden icon.
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(creditTypeList.get(position).getIcon());
        // With 3 credit types, rows 0 and 1 show the divider and row 2 hides it. Both states are
        // set because holders are reused.
        holder.lineView.setVisibility(position == creditTypeList.size() - 1 ? View.GONE : View.VISIBLE);
    }



    @Override
    public int getItemCount() {
        return creditTypeList.size();
    }
}
