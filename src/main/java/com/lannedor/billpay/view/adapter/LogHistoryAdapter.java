/*
 * Renders a list of ActivityLog entries as rows showing a title, an icon, a description and a
 * date. onCreateViewHolder inflates the row layout, MyCardHolder looks up its views once, and
 * onBindViewHolder fills them for each position. The log's action string picks the row's title and
 * icon. For the add_bill action, the log's type string picks the icon instead. The list is held by
 * reference, and the row count follows its current size.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.ActivityLog;
import com.lannedor.billpay.utils.timeDate.TimeUtil;

import java.util.List;

public class LogHistoryAdapter extends RecyclerView.Adapter<LogHistoryAdapter.MyCardHolder> {

    /**
     * Each action constant is compared with ActivityLog.getAction() in onBindViewHolder. A log's
     * action must match one of these strings exactly, case included, or the row gets an empty
     * title and no icon.
     */
    final static String LOGIN_ACTION ="login";
    final static String LOGOUT_ACTION ="logout";
    final static String BILL_PAYMENT_ACTION ="bill_payment";
    final static String SMSM_DEACTIVATION_ACTION ="sms_deactive";
    final static String SMS_ACTIVATION_ACTION ="sms_activation";
    final static String MESSAGE_ACTION ="message";
    final static String BUILING_PAYMENT_ACTION ="building_payment";
    final static String ADD_BILL_ACTION ="add_bill";


    /**
     * Type constants are consulted only when the action is add_bill, to pick the bill icon from
     * ActivityLog.getType(). Both "other" and any unmatched type get the same generic icon.
     */
    final static String  ELEC_TYPE ="electric";
    final static String  IRANCELL_TYPE ="irancell";
    final static String  POLICE_TYPE ="police";
    final static String  TAX_TYPE ="tax";
    final static String  TOLL_TYPE ="toll";
    final static String  PHONE_TYPE ="telephone";
    final static String  GAS_TYPE ="gas";
    final static String  WATER_TYPE ="water";
    final static String  DATA_TYPE ="data";
    final static String  RIGHTEL_TYPE ="rightel";
    final static String  MOBILE_TYPE ="mci";
    final static String  OTHER_TYPE ="other";


    /**
     * Held by reference and read on every bind and count, so changes the caller makes to this list
     * appear only after the caller notifies the adapter.
     */
    private List<ActivityLog> activityLogs;
    private Context context;

    public LogHistoryAdapter(Context context, List<ActivityLog> activityLogs) {
        this.context = context;
        this.activityLogs = activityLogs;
    }


    @NonNull
    @Override
    public MyCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves adding the row to RecyclerView, while the
        // parent's layout params still apply to it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_log_list_row, parent, false);


        return new MyCardHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MyCardHolder holder, int position) {
        ActivityLog activityLog = activityLogs.get(position);

        // The description shows the log's raw data text. The date shows getCreatedDate converted
        // by TimeUtil.getShamsidate with its flag set to true.
        holder.description.setText(activityLog.getData());

        holder.date.setText(TimeUtil.getShamsidate(activityLog.getCreatedDate(),true));



        // A switch on a String throws NullPointerException when getAction() is null. An action
        // matching no case clears title and icon, so a recycled holder does not keep the values
        // from its earlier binding.
        switch (activityLog.getAction()) {
            // Activation and deactivation share one icon and differ only in title.
            case SMS_ACTIVATION_ACTION:
                holder.title.setText("فعالسازی پیامک");
                holder.icon.setImageResource(R.mipmap.activity_icon_sms_activation);
                break;
            case SMSM_DEACTIVATION_ACTION:
                holder.title.setText("غیرفعالسازی پیامک");
                holder.icon.setImageResource(R.mipmap.activity_icon_sms_activation);
                break;
            case LOGIN_ACTION:
                holder.title.setText("ورود");
                holder.icon.setImageResource(R.mipmap.activity_icon_login);
                break;
            case LOGOUT_ACTION:
                holder.title.setText("خروج");
                holder.icon.setImageResource(R.mipmap.activity_icon_logout);
                break;
            case BILL_PAYMENT_ACTION:
                // Only a status of exactly "0" counts as failed; any other value, such as "1" or
                // "", shows the success title and icon. A null status throws NullPointerException.
                if(activityLog.getStatus().equals("0")){ // for failed payment
                    holder.title.setText("پرداخت ناموفق");
                    holder.icon.setImageResource(R.mipmap.activity_icon_payment_failed);
                }else {
                    holder.title.setText("پرداخت موفق");
                    holder.icon.setImageResource(R.mipmap.activity_icon_payment_success);
                }
                break;
            case MESSAGE_ACTION:
                holder.title.setText("اطلاعیه");
                holder.icon.setImageResource(R.mipmap.activity_icon_message);
                break;
            case BUILING_PAYMENT_ACTION:
                holder.title.setText("پرداختی ساختمان");
                holder.icon.setImageResource(R.mipmap.activity_icon_building_payment);
                break;
            // The title is the same for every added bill; only the icon varies. Example: type
            // "gas" gives new_icon_gas, and type "unknown" gives icon_bill_others. As with the
            // action, a null type throws NullPointerException.
            case ADD_BILL_ACTION:
                holder.title.setText("دریافت قبض");
                switch (activityLog.getType()) {
                    case ELEC_TYPE:
                        holder.icon.setImageResource(R.mipmap.new_icon_power);
                        break;
                    case IRANCELL_TYPE:
                        holder.icon.setImageResource(R.mipmap.icon_irancell);
                        break;
                    case POLICE_TYPE:
                        holder.icon.setImageResource(R.mipmap.new_icon_police);
                        break;
                    case TAX_TYPE:
                        holder.icon.setImageResource(R.mipmap.icon_tax);
                        break;
                    case TOLL_TYPE:
                        holder.icon.setImageResource(R.mipmap.icon_toll);
                        break;
                    case PHONE_TYPE:
                        holder.icon.setImageResource(R.mipmap.new_icon_tel);
                        break;
                    case GAS_TYPE:
                        holder.icon.setImageResource(R.mipmap.new_icon_gas);
                        break;
                    case WATER_TYPE:
                        holder.icon.setImageResource(R.mipmap.new_icon_water);
                        break;
                    case DATA_TYPE:
                        holder.icon.setImageResource(R.mipmap.icon_data);
                        break;
                    case RIGHTEL_TYPE:
                        holder.icon.setImageResource(R.mipmap.icon_rightel);
                        break;
                    case MOBILE_TYPE:
                        holder.icon.setImageResource(R.mipmap.bill_mci);
                        break;
                    case OTHER_TYPE:
                        holder.icon.setImageResource(R.mipmap.icon_bill_others);
                        break;
                    default:
                        holder.icon.setImageResource(R.mipmap.icon_bill_others);
                        break;
                }
                break;
            default:
                holder.title.setText("");
                holder.icon.setImageDrawable(null);
                break;
        }

        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }


    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list shows no rows.
        return activityLogs.size();
    }


    /**
     * The holder resolves its views once per inflated row, so rebinding only sets text and images.
     */
    public class MyCardHolder extends RecyclerView.ViewHolder {

        TextView description;
        TextView title;
        TextView date;
        ImageView icon;
        View list_layout;

        public MyCardHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            icon = itemView.findViewById(R.id.icon);
            list_layout = itemView.findViewById(R.id.list_layout);
        }
    }

}
