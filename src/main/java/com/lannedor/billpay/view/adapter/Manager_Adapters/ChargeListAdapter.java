/*
 * Lists charges that are given as plain strings, reusing the board list row layout. Every row
 * shows the same fixed title, the charge string as its description, the same unit-charge icon and
 * no date. The divider is hidden only on the final row. The adapter reads the caller's list
 * directly, so changes show only after the caller notifies it.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;

import java.util.List;

public class ChargeListAdapter extends RecyclerView.Adapter<ChargeListAdapter.MyCardHolder> {

    public class MyCardHolder extends RecyclerView.ViewHolder{
        TextView title,shortDescription,date;
        ImageView icon;
        RelativeLayout list_layout;
        View line_view;
        public MyCardHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            shortDescription = (TextView) view.findViewById(R.id.short_description);
            date = (TextView) view.findViewById(R.id.date);
            icon = (ImageView) view.findViewById(R.id.icon) ;
            list_layout = (RelativeLayout) view.findViewById(R.id.list_layout);
            line_view = (View) view.findViewById(R.id.line_view);
        }
    }
    /**
     * Must be non-null, because getItemCount and onBindViewHolder call size() and get() on it.
     */
    private List<String> chargeList;

    /**
     * mContext is accepted but not stored; only the list reference is kept.
     */
    public ChargeListAdapter(Context mContext, List<String> chargeList) {
        this.chargeList = chargeList;
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_board_list_row, parent, false);
        return new ChargeListAdapter.MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyCardHolder holder, int position) {
        // The string is used unchanged as the row's description text.
        String charge = chargeList.get(position);
        holder.title.setText("شارژ ثابت");
        holder.shortDescription.setText(charge);
        holder.icon.setImageResource(R.mipmap.bottom_sheet_icon_budget_type_unit_charge);
        // For example, with 2 charges, row 0 shows the divider and row 1 hides it.
        holder.line_view.setVisibility(position==chargeList.size() -1 ?
                View.GONE : View.VISIBLE);
        // A string charge carries no date, so the date view is hidden on each bind, which also
        // covers recycled holders.
        holder.date.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return chargeList.size();
    }
}
