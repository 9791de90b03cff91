/*
 * Lists bills that have a last pay, in a layout the caller chooses, showing each bill's title,
 * bill code and colored icon along with the last pay's price and state. The constructor removes
 * every bill whose getLast() is null from the passed list itself, so the caller's list shrinks as
 * well. The state's text color depends on the state, and falls back to the layout's own color
 * captured when the holder is built. Tapping a row opens PayBillViewActivity for the last pay's
 * id.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.widget.BillDetailsView;

import java.util.Iterator;
import java.util.List;

public class CustomBillAdapter extends RecyclerView.Adapter<CustomBillAdapter.MyHouseBillHolder> {
    public List<Bill> billList;
    private Context context;
    /**
     * A layout resource inflated for every row; it must contain the title, icon, bill_code, price,
     * pay_state and bill_relative ids the holder looks up.
     */
    int customLayout;

    public CustomBillAdapter(Context context, List<Bill> billList, int customLayout) {
        this.context =  context;
        this.billList = billList;
        // drop bills without a last pay
        final Iterator<Bill> it = this.billList.iterator();
        while (it.hasNext()) {
            final Bill bill = it.next();
            if (bill.getLast() == null) {
                it.remove();
            }
        }
        this.customLayout = customLayout;
    }
    @Override
    public MyHouseBillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(customLayout, parent, false);
        return new MyHouseBillHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyHouseBillHolder holder, final int position) {
        // The bill's toString supplies the title.
        holder.title.setText(billList.get(position).toString());
        holder.billNumber.getContentView().setText(String.valueOf(billList.get(position).BillCode));

        holder.icon.setImageResource(billList.get(position).getBillColoredIconRes());
        holder.billPrice.setBackgroundResource(billList.get(position).getBillViewDrawableTop());

        // Any exception thrown below is printed and swallowed, and the row keeps whatever had been
        // set on it before the throw.
        try {
            // price and state come from the bill's last pay
            if (billList.get(position).getLast()!=null){
                holder.billPrice.getContentView().setText(String.valueOf(billList.get(position).getLast().getPriceTitle()));
                holder.state.getContentView().setText(billList.get(position).getLast().State.toString());
                // NoPayed and Expire share one color and Payed gets green. Any other state gets
                // the layout's default text color.
                if (billList.get(position).getLast().State.equals(Bill.BillState.NoPayed)|billList.get(position).getLast().State.equals(Bill.BillState.Expire)){
                    holder.state.getContentView().setTextColor(context.getResources().getColor(R.color.text_undefined_color));
                }else if (billList.get(position).getLast().State.equals(Bill.BillState.Payed)){
                    holder.state.getContentView().setTextColor(context.getResources().getColor(R.color.green_text_color));
                }else {
                    // Restores the layout's color, because a recycled holder may still carry green
                    // or the undefined color from an earlier bill.
                    holder.state.getContentView().setTextColor(holder.defaultStateColor);
                }
                holder.bill_relative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PayBillViewActivity.class);
                        // The bill is read from billList at click time using the bound position,
                        // so its last pay is fetched when the row is tapped.
                        intent.putExtra("EXTRA_PAYBILLID", billList.get(position).getLast().id);
                        intent.putExtra("EXTRA_ADAPTER_ID", -1);
                        context.startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return billList.size();
    }

    public class MyHouseBillHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;
        public BillDetailsView billNumber;
        public BillDetailsView billPrice;
        public BillDetailsView state;
        public RelativeLayout bill_relative;
        /**
         * Captured before any bind changes the color, so it holds the layout's original
         * ColorStateList.
         */
        private ColorStateList defaultStateColor;

        public MyHouseBillHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            billNumber =(BillDetailsView) view.findViewById(R.id.bill_code);
            billPrice =(BillDetailsView) view.findViewById(R.id.price);
            state =(BillDetailsView) view.findViewById(R.id.pay_state);
            // This must run after state has been found; reading state before it is assigned would
            // throw a NullPointerException.
            defaultStateColor = state.getContentView().getTextColors();
            bill_relative = (RelativeLayout) view.findViewById(R.id.bill_relative);

        }

        @Override
        public void onClick(View view) {

        }
    }
}
