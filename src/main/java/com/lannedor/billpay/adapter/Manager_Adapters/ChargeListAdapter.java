/*
 * Shows a list of plain strings as activity_board_list_row rows. Every row has the same fixed
 * title and icon, and its string becomes the short description. The date view is hidden on every
 * row, and only the last row hides its divider.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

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

public class ChargeListAdapter  extends RecyclerView.Adapter<ChargeListAdapter.MyCardHolder> {

    private Context context;
    private List<String> chargeList;

    public ChargeListAdapter(Context context, List<String> chargeList) {
        this.context = context;
        this.chargeList = chargeList;
    }

    /**
     * Looks up the row views once. list_layout is cast to RelativeLayout, so the layout's
     * list_layout must be a RelativeLayout.
     */
    public class MyCardHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView shortDescription;
        TextView date;
        ImageView icon;
        RelativeLayout list_layout;
        View line_view;

        public MyCardHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            shortDescription = (TextView) view.findViewById(R.id.short_description);
            date = (TextView) view.findViewById(R.id.date);
            icon = (ImageView) view.findViewById(R.id.icon);
            list_layout = (RelativeLayout) view.findViewById(R.id.list_layout);

            line_view = view.findViewById(R.id.line_view);
        }
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_board_list_row, parent, false);

        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyCardHolder holder, final int position) {

            String item = chargeList.get(position);

            // Every row gets the same constant title, so rows differ only in their description.
            holder.title.setText("\u0634\u0627\u0631\u0698 \u062b\u0627\u0628\u062a");

            // Calling toString on a String returns the same string, so the description is the list
            // entry unchanged.
            holder.shortDescription.setText(item.toString());

            holder.icon.setImageResource(R.mipmap.bottom_sheet_icon_budget_type_unit_charge);

            // With 3 entries, indices 0 and 1 show the divider and index 2, the last, hides it.
            holder.line_view.setVisibility((position == chargeList.size() - 1) ? View.GONE : View.VISIBLE);

            // The date is hidden on every bind because the string entries carry no date to show.
            holder.date.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return chargeList.size();
    }
}
