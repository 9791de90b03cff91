/*
 * Lists bill-type companies as bottom-sheet rows, each showing the company's name and icon
 * resource. The subtitle is hidden on every bind, and a divider shows under every row except the
 * last.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BillTypeCompany;

import java.util.List;

public class BillTypeAdapter extends RecyclerView.Adapter<BillTypeAdapter.MyCardHolder> {
    /**
     * Read again on every bind and by getItemCount, so its size decides both the row count and
     * which row loses the divider.
     */
    public List<BillTypeCompany> billTypeCompanies;

    private Context context;
    public BillTypeAdapter(Context context, List<BillTypeCompany> billTypeCompanies) {
        this.context =  context;
        this.billTypeCompanies = billTypeCompanies;
    }
    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_sheet_item_layout, parent, false);
        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyCardHolder holder, final int position) {
        holder.title.setText(billTypeCompanies.get(position).getName());
        holder.icon.setImageResource(billTypeCompanies.get(position).getIcon());
        // no divider line after the last item
        if (position==billTypeCompanies.size()-1){
            holder.lineView.setVisibility(View.GONE);
        }
        else{
            // Set explicitly because a recycled holder that last showed the final row would
            // otherwise keep its divider GONE.
            holder.lineView.setVisibility(View.VISIBLE);
        }
        holder.subtitle.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return billTypeCompanies.size();
    }

    /**
     * Caches the title, subtitle, icon and divider views once per inflated row.
     */
    public class MyCardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView subtitle;
        public ImageView icon;
        public LinearLayout  lineView;

        public MyCardHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            icon = (ImageView) view.findViewById(R.id.icon);
            // No cast is needed here, because the generic findViewById infers LinearLayout from
            // the field type.
            lineView = view.findViewById(R.id.line_view);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
