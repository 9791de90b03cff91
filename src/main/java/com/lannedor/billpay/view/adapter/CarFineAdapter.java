/*
 * Lists car fines with amount, date, place, description and type, and gives each row one button
 * that ties the fine to a stored pay bill. The fine's bill and pay codes, parsed as longs, are
 * used to look up an existing PayBill. If one is found, the button reads as a view action and
 * opens PayBillViewActivity. Otherwise it reads as an add action and runs CreatePayBill, and the
 * view activity opens once onCreatePayBillComplete hands back the new record. The loading view
 * given to the constructor is passed on to CreatePayBill.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.models.CarFineDetail;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.material_components.ColoredButton;

import java.util.ArrayList;

public class CarFineAdapter extends RecyclerView.Adapter<CarFineAdapter.MyCardHolder> {
    /**
     * The list and the loading view are kept by reference from the constructor.
     */
    ArrayList<CarFineDetail> carFineDetailArrayList;
    Context context;
    View loading;
    public CarFineAdapter(Context context, ArrayList<CarFineDetail> carFineDetailArrayList, View loading) {
        this.context = context;
        this.carFineDetailArrayList = carFineDetailArrayList;
        this.loading = loading;
    }

    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.car_fine_list_row, parent, false);
        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, int position) {
        CarFineDetail carFineDetail = carFineDetailArrayList.get(position);
        // The amount arrives as a string; Long.parseLong throws NumberFormatException if it is
        // empty or not numeric. The parsed value is formatted by addThousandsSeparator and gets a
        // trailing space.
        holder.amount.setText(Utils.addThousandsSeparator(Long.parseLong(carFineDetail.getAmount())) + " ");
        holder.date.setText(carFineDetail.getCreatedTime());
        // City and location share one view, joined by a single space.
        holder.city.setText(carFineDetail.getCity() + " " + carFineDetail.getLocation());
        holder.description.setText(carFineDetail.getDescription());
        holder.type.setText(carFineDetail.getType());

        // The label and icon come from the database state at bind time, so a pay bill created
        // later changes the label only after this row is bound again.
        if (PayBill.get(Long.parseLong(carFineDetail.getBillCode()), Long.parseLong(carFineDetail.getPayCode())) != null){
            holder.add_bill_btn.getTextView().setText(context.getResources().getString(R.string.view_paybill));
            holder.add_bill_btn.getIcon().setImageResource(R.mipmap.icon_dashboard_tik);
        }else{
            holder.add_bill_btn.getTextView().setText(context.getResources().getString(R.string.add_bill));
            holder.add_bill_btn.getIcon().setImageResource(R.mipmap.menu_add_white);
        }
        holder.add_bill_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup runs again at click time instead of reusing the bind result, so a pay
                // bill stored after the bind is still found.
                if (PayBill.get(Long.parseLong(carFineDetail.getBillCode()), Long.parseLong(carFineDetail.getPayCode())) != null){
                    PayBill payBill = PayBill.get(Long.parseLong(carFineDetail.getBillCode()), Long.parseLong(carFineDetail.getPayCode()));
                    Intent i = new Intent(context, PayBillViewActivity.class);
                    // The activity receives the pay bill's id and -1 as the adapter id.
                    i.putExtra("EXTRA_PAYBILLID", payBill.id);
                    i.putExtra("EXTRA_ADAPTER_ID", -1);
                    context.startActivity(i);
                }else {
                    // The new PayBill carries only the two codes parsed from the fine;
                    // CreatePayBill gets it along with this adapter's loading view.
                    PayBill payBill = new PayBill();
                    payBill.billCode = Long.parseLong(carFineDetail.getBillCode());
                    payBill.payCode = Long.parseLong(carFineDetail.getPayCode());
                    // The anonymous instance is not stored; onCreatePayBillComplete is where the
                    // created record comes back.
                    new CreatePayBill(context, payBill, null, null, loading, true) {

                        @Override
                        public void onCreatePayBillComplete(PayBill payBill) {
                            // The context is qualified with CarFineAdapter.this so that it names
                            // the adapter's field and not any member named context inherited by
                            // the CreatePayBill subclass.
                            Intent i = new Intent(CarFineAdapter.this.context, PayBillViewActivity.class);
                            i.putExtra("EXTRA_PAYBILLID", payBill.id);
                            i.putExtra("EXTRA_ADAPTER_ID", -1);
                            CarFineAdapter.this.context.startActivity(i);
                        }
                    };
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return carFineDetailArrayList.size();
    }

    public class MyCardHolder extends RecyclerView.ViewHolder  {
        public TextView date;
        public TextView amount;
        public TextView city;
        public TextView description;
        public TextView type;
        /**
         * ColoredButton exposes its text view and icon, and bind sets both on every row.
         */
        public ColoredButton add_bill_btn;

        public MyCardHolder(View view) {
            super(view);
            amount = (TextView) view.findViewById(R.id.amount);
            date = (TextView) view.findViewById(R.id.date);
            city = (TextView) view.findViewById(R.id.city);
            description = (TextView) view.findViewById(R.id.description);
            type = (TextView) view.findViewById(R.id.type);
            add_bill_btn = view.findViewById(R.id.add_bill_btn);

        }
    }
}
