/*
 * Shows a list of building payments, one row per BuildingPayment, with its title, its amount with
 * thousands separators, a Shamsi date, an optional remaining balance and an up or down arrow that
 * depends on whether the payment is incoming. onCreateViewHolder inflates the row layout, and
 * MyHolder looks up its views once. onBindViewHolder then fills those views from the list entry at
 * the given position, and getItemCount reports the list size. The constructor stores the caller's
 * list itself, so later changes to it appear only after a notify call on this adapter.
 */
package com.lannedor.billpay.adapter.Manager_Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.lannedor.billpay.models.BuildingPayment;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.widget.PersianJustifiableTextView;

import java.util.List;

public class BuildingReportAdapter extends RecyclerView.Adapter<BuildingReportAdapter.MyHolder> {

    private Context context;
    /**
     * Read by position on every bind and by getItemCount. It is the list passed to the
     * constructor, not a copy.
     */
    private List<BuildingPayment> BuildingPaymentrsList;

    public BuildingReportAdapter(Context context, List<BuildingPayment> BuildingPaymentrsList) {
        this.context = context;
        this.BuildingPaymentrsList = BuildingPaymentrsList;
    }

    /**
     * Caches the row's view lookups so that binding does not search the view tree each time. The
     * rial label's font is set here once per holder because it does not change from row to row.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        PersianJustifiableTextView title;
        PersianJustifiableTextView balance;
        public TextView price;
        public TextView rial;
        public TextView date;
        ImageView icon;
        public View list_layout;
        View line_view;

        public MyHolder(View itemView) {
            super(itemView);
            list_layout = itemView.findViewById(R.id.list_layout);
            title = (PersianJustifiableTextView) itemView.findViewById(R.id.title);
            balance = (PersianJustifiableTextView) itemView.findViewById(R.id.balance);
            price = (TextView) itemView.findViewById(R.id.price);
            rial = (TextView) itemView.findViewById(R.id.rial);
            date = (TextView) itemView.findViewById(R.id.date);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            rial.setTypeface(Static.Fonts.getFont1(), Typeface.NORMAL);
            line_view = itemView.findViewById(R.id.line_view);
        }
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.building_payed_history_item, parent, false);
        return new MyHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        final BuildingPayment payment = BuildingPaymentrsList.get(position);
        holder.title.setText(payment.title);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(payment.getPrice()))) + " ریال");
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_gray));
        spanBuilder.setSpan(new RelativeSizeSpan(2), 0, 5, 0);
        spanBuilder.setSpan(foregroundSpan, Utils.addThousandsSeparator(Long.parseLong(payment.getPrice())).length(), Utils.addThousandsSeparator(Long.parseLong(payment.getPrice())).length() + 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The price must be a whole-number string. Long.parseLong throws NumberFormatException on
        // null, empty, decimal or non-numeric text, and unlike the balance below this call is not
        // inside a try block. For example, "1500000" is parsed to 1500000 and then formatted by
        // Utils.addThousandsSeparator.
        holder.price.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(payment.getPrice()))));
        // Converts the payment's date into a Shamsi calendar string for the date label.
        String dateC = TimeUtil.getShamsidate(payment.date, true);
        holder.date.setTypeface(Static.Fonts.getFont1());
        holder.date.setText(dateC);
        // Incoming payments get an up arrow on a green background, and every other status gets a
        // down arrow on orange. equals is called on status itself, so a null status throws here.
        holder.icon.setImageResource(payment.status.equals(BuildingPayment.Status.incoming) ? R.mipmap.apartment_homepage_arrow_up : R.mipmap.apartment_homepage_arrow_down);
        holder.icon.setBackgroundResource(payment.status.equals(BuildingPayment.Status.incoming) ? R.drawable.arrow_green_background : R.drawable.arrow_orange_background);


        // The price and the rial label use the same colour choice as the icon, green for incoming
        // and orange otherwise. Both are set on every bind so that a recycled holder never keeps
        // the previous row's colour.
        holder.price.setTextColor(payment.status.equals(BuildingPayment.Status.incoming) ? context.getResources().getColor(R.color.green_excel) : context.getResources().getColor(R.color.orange_buton));
        holder.rial.setTextColor(payment.status.equals(BuildingPayment.Status.incoming) ? context.getResources().getColor(R.color.green_excel) : context.getResources().getColor(R.color.orange_buton));

        // The balance is hidden when it is null or the literal text "null". If it cannot be
        // parsed, the exception is logged and the balance is hidden as well.
        if (payment.getBalance() != null && !payment.getBalance().equals("null"))
            try {
                holder.balance.setText( "مانده: " + Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(payment.getBalance()))) + " ریال");
                holder.balance.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                holder.balance.setVisibility(View.GONE);
            }
        else
            holder.balance.setVisibility(View.GONE);

        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The divider is hidden only on the last position, so no separator sits below the final
        // row. With 3 payments, positions 0 and 1 show it and position 2 hides it.
        holder.line_view.setVisibility(position == BuildingPaymentrsList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return BuildingPaymentrsList.size();
    }


}
