/*
 * Lists building budget entries as rows showing title, amount grouped by thousands, formatted date
 * and a direction icon. Each row reads one BudgetReport from the list given to the constructor.
 * That list is read live on every bind and count, so the caller must notify the adapter after
 * changing it. The status field alone picks both the arrow image and its background, and the
 * balance view is always hidden in this list.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.models.BudgetReport;
import com.lannedor.billpay.models.BuildingPayment;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.widget.PersianJustifiableTextView;

import java.util.List;

public class BuildingBudgetReportAdapter extends RecyclerView.Adapter<BuildingBudgetReportAdapter.MyHolder> {

    private Context context;
    /**
     * Budget entries in display order; the field holds the caller's list reference, so the caller
     * and the adapter see the same list.
     */
    private List<BudgetReport> BuildingPaymentrsList;

    public BuildingBudgetReportAdapter(Context context, List<BudgetReport> BuildingPaymentrsList) {
        this.context = context;
        this.BuildingPaymentrsList = BuildingPaymentrsList;
    }

    @NonNull
    @Override
    public BuildingBudgetReportAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.building_payed_history_item,parent,false);

        return new BuildingBudgetReportAdapter.MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BuildingBudgetReportAdapter.MyHolder holder, int position) {
        final BudgetReport buildingPayment = BuildingPaymentrsList.get(position);
        holder.title.setText(buildingPayment.getTitle());
        SpannableStringBuilder priceString = new SpannableStringBuilder(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(buildingPayment.getAmount())))+" ریال");
        int spanColor = context.getResources().getColor(R.color.text_color_gray);
        ForegroundColorSpan fcsGray = new ForegroundColorSpan(spanColor);
        priceString.setSpan(new RelativeSizeSpan((float) 2), 0, 5, 0);
        priceString.setSpan(fcsGray,Utils.addThousandsSeparator(Long.parseLong(buildingPayment.getAmount())).length(),Utils.addThousandsSeparator(Long.parseLong(buildingPayment.getAmount())).length()+5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // getAmount must hold a plain decimal integer string. Long.parseLong throws
        // NumberFormatException on anything else, so a value such as "1250000" is shown grouped by
        // thousands, while "12.5" or null makes the bind fail.
        holder.price.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(buildingPayment.getAmount()))));
       String dateStr  = TimeUtil.getShamsidate(buildingPayment.getDate(), true);
        // The date font is applied on every bind from Static.Fonts.getFont1, the same face the
        // holder gives the rial label.
        holder.date.setTypeface(Static.Fonts.getFont1());

        holder.date.setText(dateStr);
        // Incoming entries get the up arrow on a green background; every other status falls to the
        // down arrow on orange. status must not be null, since equals is called on it.
        holder.icon.setImageResource(buildingPayment.status.equals(BuildingPayment.Status.incoming)?
                R.mipmap.apartment_homepage_arrow_up:
                R.mipmap.apartment_homepage_arrow_down
        );
        holder.icon.setBackgroundResource(buildingPayment.status.equals(BuildingPayment.Status.incoming)?
                R.drawable.arrow_green_background:
                R.drawable.arrow_orange_background
        );
        // Only the last row loses its divider; for a list of 5, position 4 hides it.
        holder.line_view.setVisibility(position==BuildingPaymentrsList.size()-1?View.GONE:View.VISIBLE);
        // Balance is hidden on every bind, so budget rows never show that slot of the shared
        // layout.
        holder.balance.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return BuildingPaymentrsList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public View list_layout;
        PersianJustifiableTextView title;
        public TextView date;
        public TextView rial;
        public TextView price;
        ImageView icon;
        PersianJustifiableTextView balance;
        View line_view;




        /**
         * The rial label's font is applied once, at creation; onBindViewHolder never touches that
         * view.
         */
        public MyHolder(View itemView) {
            super(itemView);
            list_layout = itemView.findViewById(R.id.list_layout);
            title = (PersianJustifiableTextView) itemView.findViewById(R.id.title);
            balance = (PersianJustifiableTextView) itemView.findViewById(R.id.balance);
            price = (TextView) itemView.findViewById(R.id.price);
            rial = (TextView) itemView.findViewById(R.id.rial);
            date = (TextView) itemView.findViewById(R.id.date);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            rial.setTypeface(Static.Fonts.getFont1(),Typeface.NORMAL);
            line_view = itemView.findViewById(R.id.line_view);
        }
    }
}
