/*
 * Shows the NewUnitActivity.CreditType entries in a RecyclerView using the bottom sheet item
 * layout. Each row shows the entry's toString as its title, its description as a subtitle and its
 * icon, with a divider under every row except the last.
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
import com.lannedor.billpay.view.activity.ManagerActivities.NewUnitActivity;

import java.util.List;

public class UnitCreditAdapter extends RecyclerView.Adapter<UnitCreditAdapter.MyHolder> {

    /**
     * Public and read on every bind, so after a change the caller must notify the adapter before
     * the rows reflect it.
     */
    public List<NewUnitActivity.CreditType> creditTypeList;
    private Context context;

    public UnitCreditAdapter(Context context, List<NewUnitActivity.CreditType> creditTypeList) {
        this.context = context;
        this.creditTypeList = creditTypeList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bottom_sheet_item_layout, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        // The title comes from toString, so the enum's string form is what the user sees.
        holder.title.setText(creditTypeList.get(position).toString());
        holder.subTitle.setText(creditTypeList.get(position).getDescription());
        // The icon is made visible on every bind, so the layout's default visibility for it does
        // not apply here.
        holder.icon.setVisibility(View.VISIBLE);
        holder.icon.setImageResource(creditTypeList.get(position).getIcon());
        // Hides the divider only under the last row; for 4 entries, rows 0 to 2 show it and row 3
        // hides it.
        holder.lineView.setVisibility(position == creditTypeList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return creditTypeList.size();
    }


    /**
     * Looks up the four row views once per inflated row so that binding only sets values.
     */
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
        public void onClick(View view) {
        }
    }


}
