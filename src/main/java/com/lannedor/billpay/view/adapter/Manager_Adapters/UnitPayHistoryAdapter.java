/*
 * Lists a unit's charges in a RecyclerView. Each row shows the title, the price with thousands
 * separators and a rial suffix, a paid or unpaid label and a date formatted by
 * TimeUtil.getShamsidate. The status picks the label, its green or red background and the price
 * text colour, and a divider is drawn under every row except the last.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.PayedCharge;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.widget.scrollableTextView.PersianScrollableTextView;

import java.util.List;

public class UnitPayHistoryAdapter extends RecyclerView.Adapter<UnitPayHistoryAdapter.MyHolder> {

    private Context context;
    private List<PayedCharge> payedChargersList;

    public UnitPayHistoryAdapter(Context context, List<PayedCharge> payedChargersList) {
        this.context = context;
        // Read by getItemCount and on every bind; the adapter keeps the caller's list rather than
        // a copy.
        this.payedChargersList = payedChargersList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.unit_payed_history_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        PayedCharge payedCharge = payedChargersList.get(position);

        holder.title.setText(payedCharge.title);
        // getPrice must return a plain integer string, since Long.parseLong throws
        // NumberFormatException on separators or decimals.
        holder.content.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(payedCharge.getPrice()))) + " ریال");

        // Both branches set text, background and colour, so a recycled row never keeps the colours
        // of the charge it showed before.
        if (payedCharge.status) {
            holder.status.setText("پرداخت شده");
            holder.status.setBackgroundResource(R.drawable.green_background_2);
            holder.content.setTextColor(context.getResources().getColor(R.color.text_green_color));
        } else {
            holder.status.setText("پرداخت نشده");
            holder.status.setBackgroundResource(R.drawable.red_background_2);
            holder.content.setTextColor(context.getResources().getColor(R.color.red_text_color));
        }
        holder.date.setText(TimeUtil.getShamsidate(payedCharge.date, true));

        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // For 5 charges, rows 0 to 3 show the divider and row 4 hides it.
        holder.line_view.setVisibility(position == payedChargersList.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return payedChargersList.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        public LinearLayout list_layout;
        PersianScrollableTextView title;
        public TextView content, status, date;
        View line_view;

        public MyHolder(View view) {
            super(view);

            list_layout = view.findViewById(R.id.list_layout);
            title = view.findViewById(R.id.txt_title);
            // Right-to-left and scrolling are set once per inflated row, so they hold for every
            // charge the holder shows.
            title.setLeftToRight(false);
            title.setScrollable(true);
            content = view.findViewById(R.id.txt_content);
            status = view.findViewById(R.id.txt_status);
            date = view.findViewById(R.id.txt_date);
            line_view = view.findViewById(R.id.line_view);
        }
    }


}
