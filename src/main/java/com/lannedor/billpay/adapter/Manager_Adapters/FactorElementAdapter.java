/*
 * Shows invoice lines as a striped list. Each row has a title and an amount formatted with
 * thousands separators, with a fixed currency word appended. Rows alternate white and gray
 * backgrounds by position.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.utils.Utils;

import java.util.List;

public class FactorElementAdapter extends RecyclerView.Adapter<FactorElementAdapter.MyHolder> {

    /**
     * Each entry's amount is held as a numeric string and parsed each time its row is bound.
     */
    public List<BuildingCartableFixManager> list;
    private Context context ;

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public TextView amount;
        View listLayout;
        public View lineView;

        public MyHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);
            amount = (TextView) view.findViewById(R.id.amount);
            lineView = view.findViewById(R.id.line_view);
            listLayout = view.findViewById(R.id.list_layout);

        }

        @Override
        public void onClick(View view) {


        }
    }


    public FactorElementAdapter(Context context , List<BuildingCartableFixManager> factorElements) {
        this.context = context ;
        this.list = factorElements;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.factor_element_list_view, parent, false);

        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyHolder holder, int position) {

        holder.title.setText(list.get(position).getTitle());
        // The amount must parse as a long; a null, empty or non-numeric value throws
        // NumberFormatException. For example, "1500000" is parsed to 1500000 and passed to the
        // separator formatter before the suffix is added.
        holder.amount.setText(Utils.addThousandsSeparator(Long.parseLong(list.get(position).getAmount())) +" ریال");
        // Even positions get white and odd positions gray, so rows 0, 1 and 2 come out white, gray
        // and white.
        holder.listLayout.setBackgroundColor(position % 2 == 0 ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.gray) );

    }


    @Override
    public int getItemCount() {
        return list.size();

    }
}
