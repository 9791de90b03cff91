/*
 * Shows the payment periods of bills, one card per PayBill, each with pay code, period, price, a
 * state label and a date row. Unpaid periods show a deadline coloured by state, and paid ones show
 * the payment time in green. Tapping a card opens PayBillViewActivity for that PayBill id.
 * DropBillToServer removes a period either by queuing an offline drop_bill action or by calling
 * the bill API, and on both routes it deletes local records and refreshes this list.
 */
package com.lannedor.billpay.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.OfflineAction;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiBill;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.BillDetailsView;
import com.loopj.android.http.RequestParams;

import java.util.Date;
import java.util.List;

public class PayBillsPeriodsAdapter extends RecyclerView.Adapter<PayBillsPeriodsAdapter.MyHouseBillHolder> {
    public List<PayBill> billList;
    private Context context;

    public PayBillsPeriodsAdapter(Context con, List<PayBill> list) {
        this.context = con;
        this.billList = list;
    }

    @Override
    public MyHouseBillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_pay_bill_view, parent, false);

        return new MyHouseBillHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHouseBillHolder holder, final int position) {
        holder.title.setText(billList.get(position).toString());
        holder.pay_code.getContentView().setText(String.valueOf(billList.get(position).payCode));
        holder.period.setText(String.valueOf(billList.get(position).getPeriodTitle()));
        holder.billPrice.getContentView().setText(String.valueOf(billList.get(position).getPriceTitle()));

        // Every state other than Payed takes the deadline branch. The state text colour is set
        // only for NoPayed, Expire and Postponed, so other states keep the colour already on the
        // view.
        if (!billList.get(position).State.equals(Bill.BillState.Payed)) {
            billList.get(position).isExpired();

            if (billList.get(position).State.equals(Bill.BillState.NoPayed) || billList.get(position).State.equals(Bill.BillState.Expire)) {
                holder.state.setTextColor(context.getResources().getColor(R.color.text_undefined_color));
            } else if (billList.get(position).State.equals(Bill.BillState.Postponed)) {
                holder.state.setTextColor(context.getResources().getColor(R.color.text_color_gray));
            }
            holder.billDate.getTitleView().setText("مهلت");
            // The text written here is always replaced below: the row ends up showing ExpiredTime
            // through getShamsidate, or the undefined string when ExpiredTime is null, whatever
            // getExpireTime returned.
            if (billList.get(position).getExpireTime() != null) {
                holder.billDate.getContentView().setText(String.valueOf(billList.get(position).getExpireTime()));
            } else {
                holder.billDate.getContentView().setText(R.string.undefineded);
            }
            if (billList.get(position).ExpiredTime != null) {
                holder.billDate.getContentView().setText(TimeUtil.getShamsidate(billList.get(position).ExpiredTime));
                // NoPayed and Expire rows colour the date as undefined; other unpaid states gray.
                if (!billList.get(position).State.equals(Bill.BillState.NoPayed) && !billList.get(position).State.equals(Bill.BillState.Expire)) {
                    holder.billDate.getContentView().setText(TimeUtil.getShamsidate(billList.get(position).ExpiredTime));
                    holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.text_color_gray));
                } else {
                    holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.text_undefined_color));
                }
            } else {
                holder.billDate.getContentView().setText(R.string.undefineded);
            }
        } else if (billList.get(position).State.equals(Bill.BillState.Payed)) {
            // Paid periods switch the date title and show PayTime in green; with no PayTime the
            // undefined string is shown.
            holder.billDate.getTitleView().setText("پرداخت");
            holder.state.setTextColor(context.getResources().getColor(R.color.green_text_color));
            if (billList.get(position).PayTime != null) {
                holder.billDate.getContentView().setText(TimeUtil.getShamsidate(billList.get(position).PayTime));
                holder.billDate.getContentView().setTextColor(context.getResources().getColor(R.color.green_text_color));
            } else {
                holder.billDate.getContentView().setText(R.string.undefineded);
            }

        }
        // The state text is set after the colour branches for every state. The icon comes from the
        // parent Bill, while the price background comes from the PayBill.
        holder.state.setText(String.valueOf(billList.get(position).State));
        holder.icon.setImageResource(billList.get(position).getBill().getBillColoredIconRes());
        holder.billPrice.setBackgroundResource(billList.get(position).getBillViewDrawableTop());
        AnimationUtils.loadAnimation(context, R.anim.slide_down);
        // The click reads billList at the position captured during this bind and passes -1 as the
        // adapter id extra.
        holder.bill_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayBillViewActivity.class);
                intent.putExtra("EXTRA_PAYBILLID", billList.get(position).id);
                intent.putExtra("EXTRA_ADAPTER_ID", (int) -1);
                context.startActivity(intent);

            }
        });


    }


    @Override
    public int getItemCount() {
        return billList.size();
    }

    public class MyHouseBillHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title, state, period;
        public ImageView icon;
        public BillDetailsView billPrice, billDate;
        public BillDetailsView pay_code;
        public RelativeLayout bill_relative;


        public MyHouseBillHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            pay_code = (BillDetailsView) view.findViewById(R.id.pay_code);
            billPrice = (BillDetailsView) view.findViewById(R.id.price);
            billDate = (BillDetailsView) view.findViewById(R.id.expire_date);
            state = (TextView) view.findViewById(R.id.state);
            period = (TextView) view.findViewById(R.id.period);
            bill_relative = (RelativeLayout) view.findViewById(R.id.bill_relative);
        }

        @Override
        public void onClick(View v) {

        }
    }


    /**
     * Shows the shared progress bar first, and each exit path (offline queue, API result,
     * exception) stops it again. dropAllPeriod is passed to the API and decides how much is
     * removed locally on success.
     */
    private void DropBillToServer(final Context context, final PayBill payBill, final boolean dropAllPeriod) {

        BaseActivity.startProgress(BaseActivity.layoutProgressBar);

        try {
            // When forceOnline returns true, no request is sent. The drop is stored as an
            // OfflineAction with the bill ids and the current time, tied to this PayBill's id, and
            // this single period is removed from the list and the database at once, whatever
            // dropAllPeriod says.
            if (ApiAccess.forceOnline(context, 0, false)) {
                RequestParams params = new RequestParams();
                params.put("sp_bill_id", String.valueOf(payBill.spBillId));
                params.put("bill_number", String.valueOf(payBill.billCode));
                params.put("bill_payment_code", String.valueOf(payBill.payCode));
                // -1 marks a period with no building, and in that case building_id is left out of
                // the params.
                if (payBill.buildingId != -1)
                    params.put("building_id", String.valueOf(payBill.buildingId));

                OfflineAction.create("drop_bill", params, new Date(), payBill.id);
                BaseActivity.stopProgress(BaseActivity.layoutProgressBar);

                billList.remove(payBill);
                payBill.delete();
                notifyDataSetChanged();
                return;
            }

            ApiBill drop_bill = new ApiBill(context);
            drop_bill.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object ResultData) {

                    BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
                    if (ResultCode == ApiAccess.ResultCode_Success) {

                        // A single drop removes just this PayBill. A full drop deletes every
                        // PayBill that shares its billCode and clears the whole adapter list. The
                        // clear and refresh run inside the loop, so if PayBill.get returns nothing
                        // the list is left as it is.
                        if (!dropAllPeriod) {
                            billList.remove(payBill);
                            payBill.delete();
                            notifyDataSetChanged();

                        } else {
                            List<PayBill> payBills = PayBill.get(payBill.billCode);
                            for (PayBill tempPayBill : payBills) {
                                tempPayBill.delete();
                                billList.clear();
                                notifyDataSetChanged();
                            }
                        }
                        new MessageToast(context, Message).show(Toast.LENGTH_SHORT);

                    } else {
                        String dialog_title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, dialog_title, Message, true).show();
                    }

                }
            });
            drop_bill.dropBill(payBill, dropAllPeriod);

        } catch (Exception ex) {
            BaseActivity.stopProgress(BaseActivity.layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }
}
