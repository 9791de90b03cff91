/*
 * Shows invoice-style lines, each a title and an amount, with the final list entry styled as the
 * total. Every earlier amount is formatted as a number with a currency suffix, in medium font at
 * size 11, while the final entry is shown in bold at size 13. Rows alternate between white and a
 * light green background. The amount of each non-final entry must be a whole-number string for the
 * parse to succeed.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.utils.Utils;

import java.util.List;

public class FactorElementAdapter extends RecyclerView.Adapter<FactorElementAdapter.MyHolder> {

    public List<BuildingCartableFixManager> list;
    private Context context;

    public FactorElementAdapter(Context context, List<BuildingCartableFixManager> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.factor_element_list_view, parent, false);
        MyHolder vh = new MyHolder(v);
        return vh;
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public TextView amount;
        public View lineView;
        View listLayout;


        public MyHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            amount = (TextView) itemView.findViewById(R.id.amount);
            lineView = (View) itemView.findViewById(R.id.line_view);
            listLayout = (View) itemView.findViewById(R.id.list_layout);
        }

        @Override
        public void onClick(View view) {
        }
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        holder.title.setText(list.get(position).getTitle());

        // the last row holds the total and is shown as is, in bold
        if (position != list.size() - 1) {
            // For example, an amount "1500000" is parsed to 1500000, passed through
            // Utils.addThousandsSeparator and followed by a fixed currency word; a non-numeric
            // string makes Long.parseLong throw NumberFormatException.
            holder.amount.setText(Utils.addThousandsSeparator(Long.parseLong(list.get(position).getAmount())) + " ریال");
            // Font and size are set in both branches, so a recycled holder doesn't keep the
            // total's bold style or a regular row's smaller size.
            holder.amount.setTypeface(Static.Fonts.getfontMedium());
            holder.amount.setTextSize(11);
        } else {
            holder.amount.setText(list.get(position).getAmount());
            holder.amount.setTypeface(Static.Fonts.getFontBold());
            holder.amount.setTextSize(13);
        }

        // Even positions get white and odd ones light green, so with three lines rows 0 and 2 are
        // white and row 1 is green; the total row's colour therefore depends on whether the count
        // is odd or even.
        holder.listLayout.setBackgroundColor(position % 2 == 0 ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.green_light_background));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
