/*
 * Shows BudgetReport entries as rows with a title, an amount formatted with thousands separators,
 * a converted date, and an arrow icon. The arrow's direction and background depend on whether the
 * entry's status is incoming. The adapter holds only the context and the list given to its
 * constructor, and rows have no click handling.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.models.BudgetReport;
import com.lannedor.billpay.models.BuildingPayment;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.widget.PersianJustifiableTextView;

import java.util.List;

public class BuildingBudgetReportAdapter extends RecyclerView.Adapter<BuildingBudgetReportAdapter.MyHolder> {


    private Context context;
    private List<BudgetReport> BuildingPaymentrsList;

    /**
     * Holds one row's views. The rial label's typeface is set once here because it is the same on
     * every row.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView rial, price, date;
        PersianJustifiableTextView title, balance;
        ImageView icon;
        public View list_layout;
        View line_view;


        public MyHolder(View view) {

            super(view);

            list_layout = view.findViewById(R.id.list_layout);

            title = (PersianJustifiableTextView) view.findViewById(R.id.title);
            balance = (PersianJustifiableTextView) view.findViewById(R.id.balance);
            price = (TextView) view.findViewById(R.id.price);
            rial = (TextView) view.findViewById(R.id.rial);
            date = (TextView) view.findViewById(R.id.date);
            icon = (ImageView) view.findViewById(R.id.icon);
            rial.setTypeface(Static.Fonts.getFont1(), Typeface.NORMAL);
            line_view = view.findViewById(R.id.line_view);

        }
    }


    public BuildingBudgetReportAdapter(Context context, List<BudgetReport> BuildingPaymentrsList) {
        this.context = context;
        this.BuildingPaymentrsList = BuildingPaymentrsList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.building_payed_history_item, parent, false);

        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        // The amount is stored as a string and parsed with Long.parseLong on each bind. An empty
        // or non-numeric amount throws NumberFormatException while the row is being bound.
        final BudgetReport model = BuildingPaymentrsList.get(position);

        holder.title.setText(model.getTitle());

        SpannableStringBuilder spann = new SpannableStringBuilder(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(model.getAmount())))
                + " ریال");


        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_gray));
        spann.setSpan(new RelativeSizeSpan(2f), 0, 5, 0);
        spann.setSpan(foregroundColorSpan, Utils.addThousandsSeparator(Long.parseLong(model.getAmount())).length(), Utils.addThousandsSeparator(Long.parseLong(model.getAmount())).length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The displayed price is the parsed amount passed through Utils.addThousandsSeparator,
        // with no suffix added.
        holder.price.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(model.getAmount()))));

        String date = TimeUtil.getShamsidate(model.getDate(), true);

        // The date's typeface is set on each bind, along with the text from TimeUtil.getShamsidate
        // using the true flag.
        holder.date.setTypeface(Static.Fonts.getFont1());
        holder.date.setText(date);

        // An incoming status gets the up arrow on the green background, and any other status gets
        // the down arrow on the orange background. equals is called on model.status, so a null
        // status throws here.
        holder.icon.setImageResource(model.status.equals(BuildingPayment.Status.incoming) ? R.mipmap.apartment_homepage_arrow_up : R.mipmap.apartment_homepage_arrow_down);
        holder.icon.setBackgroundResource(model.status.equals(BuildingPayment.Status.incoming) ? R.drawable.arrow_green_background : R.drawable.arrow_orange_background);

        // The divider is hidden only on the last row. For example, with 5 reports only position 4
        // hides it.
        holder.line_view.setVisibility(position == BuildingPaymentrsList.size() - 1 ? View.GONE : View.VISIBLE);

        // The balance view is always hidden in this adapter.
        holder.balance.setVisibility(View.GONE);

    }



    @Override
    public int getItemCount() {
        return BuildingPaymentrsList.size();
    }
}
