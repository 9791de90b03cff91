/*
 * Binds a list of BuildingPayment records to RecyclerView rows. Each row shows a title, a
 * formatted price, a converted date and an optional balance line, plus an icon and colours chosen
 * by whether the status is incoming. Edit and delete buttons show on a row only when the record
 * allows them and the adapter-wide canEdit flag is still true. Their clicks go to an
 * OnActionListener the caller sets. The list is kept by reference, so a caller that changes it
 * must also call the usual notify methods.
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

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.models.BuildingPayment;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.widget.PersianJustifiableTextView;

import java.util.List;

public class BuildingReportAdapter extends RecyclerView.Adapter<BuildingReportAdapter.MyHolder> {

    private Context context;
    /**
     * Backing list kept by reference from the caller; binding and getItemCount read it directly,
     * so it must not be null.
     */
    private List<BuildingPayment> BuildingPaymentrsList;
    /**
     * May stay null; both button click handlers check for null before forwarding.
     */
    private OnActionListener actionListener;
    /**
     * Starts true and can only be switched off through forceDisableEdit; nothing in this class
     * sets it back to true.
     */
    private boolean canEdit = true;

    public BuildingReportAdapter(Context context, List<BuildingPayment> BuildingPaymentrsList) {
        this.context = context;
        this.BuildingPaymentrsList = BuildingPaymentrsList;
    }

    /**
     * Can be called before or after rows are bound, because the click lambdas read this field at
     * click time, not at bind time.
     */
    public void setActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Only rows bound after this call lose their buttons; rows already on screen keep them until
     * they are rebound, e.g. after notifyDataSetChanged.
     */
    public void forceDisableEdit() {
        this.canEdit = false;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.building_payed_history_item, parent, false);
        return new MyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        final BuildingPayment paymentrs = BuildingPaymentrsList.get(position);
        holder.title.setText(paymentrs.title);
        SpannableStringBuilder ssb = new SpannableStringBuilder(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(paymentrs.getPrice()))) + " " + "ریال");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_gray));
        ssb.setSpan(new RelativeSizeSpan(2f), 0, 5, 0);
        ssb.setSpan(foregroundColorSpan, Utils.addThousandsSeparator(Long.parseLong(paymentrs.getPrice())).length(), Utils.addThousandsSeparator(Long.parseLong(paymentrs.getPrice())).length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // getPrice must be a whole-number string such as "1500000"; Long.parseLong throws
        // NumberFormatException for null, empty or decimal text, which would fail the bind.
        holder.price.setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(paymentrs.getPrice()))));
        String persianDate = TimeUtil.getShamsidate(paymentrs.date, true);
        holder.date.setTypeface(Static.Fonts.getFont1());
        holder.date.setText(persianDate);
        // Status picks the icon, its background and both text colours; any value other than
        // incoming gets the down arrow and orange colouring.
        holder.icon.setImageResource(paymentrs.status.equals(BuildingPayment.Status.incoming) ?
                R.mipmap.apartment_homepage_arrow_up :
                R.mipmap.apartment_homepage_arrow_down);
        holder.icon.setBackgroundResource(paymentrs.status.equals(BuildingPayment.Status.incoming) ?
                R.drawable.arrow_green_background :
                R.drawable.arrow_orange_background);
        holder.price.setTextColor(paymentrs.status.equals(BuildingPayment.Status.incoming) ?
                context.getResources().getColor(R.color.green_excel) : context.getResources().getColor(R.color.orange_buton));
        holder.rial.setTextColor(paymentrs.status.equals(BuildingPayment.Status.incoming) ?
                context.getResources().getColor(R.color.green_excel) : context.getResources().getColor(R.color.orange_buton));

        // نمایش مانده
        if (paymentrs.getBalance() != null && !paymentrs.getBalance().equals("null")) {
            // A balance that is null, or is the literal text "null", counts as missing and hides
            // the balance view.
            try {
                // A balance containing the marker word is shown as fixed text instead of an
                // amount; any other text is shown unformatted, between a label and the currency
                // suffix.
                if (paymentrs.getBalance().contains("ندارد")) {
                    holder.balance.setText("مانده: بدون تاثیر ثبت شده است.");
                } else {
                    holder.balance.setText("مانده: " + paymentrs.getBalance() + " ریال");
                }
                holder.balance.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Holders are recycled, so the view must be hidden again here or it would stay visible
            // from an earlier row.
            holder.balance.setVisibility(View.GONE);
        }

        holder.list_layout.setOnClickListener(view -> {
        });
        // The divider is hidden only under the last row; with 3 items that is position 2.
        holder.line_view.setVisibility(position == BuildingPaymentrsList.size() - 1 ? View.GONE : View.VISIBLE);

        // Both the record's own flag and canEdit must be true; if either is false the button is
        // hidden.
        if (paymentrs.isEditable && canEdit) {
            holder.editButton.setVisibility(View.VISIBLE);
        } else {
            holder.editButton.setVisibility(View.GONE);
        }

        if (paymentrs.isDeletable && canEdit) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Listeners are attached again on every bind so a recycled holder's buttons refer to the
        // current row's payment, not the one it showed before.
        setupEditButton(holder.editButton, paymentrs);
        setupDeleteButton(holder.deleteButton, paymentrs);
    }

    private void setupEditButton(TextView editBtn, final BuildingPayment item) {
        editBtn.setOnClickListener(v -> {
            if (actionListener != null) actionListener.onEditSelected(item);
        });
    }

    private void setupDeleteButton(TextView deleteBtn, final BuildingPayment item) {
        deleteBtn.setOnClickListener(v -> {
            if (actionListener != null) actionListener.onDeleteSelected(item);
        });
    }

    @Override
    public int getItemCount() {
        return BuildingPaymentrsList.size();
    }

    /**
     * The host screen implements this; each method receives the same BuildingPayment object that
     * is in the list.
     */
    public interface OnActionListener {
        void onEditSelected(BuildingPayment item);
        void onDeleteSelected(BuildingPayment item);
    }

    /**
     * Finds every child view once per inflated row so that binding does not repeat findViewById.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        public TextView date, price, rial;
        PersianJustifiableTextView title;
        public View list_layout;
        ImageView icon;
        View line_view;
        PersianJustifiableTextView balance;
        TextView editButton;
        TextView deleteButton;

        public MyHolder(View itemView) {
            super(itemView);
            list_layout = itemView.findViewById(R.id.list_layout);
            title = itemView.findViewById(R.id.title);
            balance = itemView.findViewById(R.id.balance);
            price = itemView.findViewById(R.id.price);
            rial = itemView.findViewById(R.id.rial);
            date = itemView.findViewById(R.id.date);
            icon = itemView.findViewById(R.id.icon);
            editButton = itemView.findViewById(R.id.editButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            // The rial label's font is set once here because it is the same on every row.
            rial.setTypeface(Static.Fonts.getFont1(), Typeface.NORMAL);
            line_view = itemView.findViewById(R.id.line_view);
        }
    }
}
