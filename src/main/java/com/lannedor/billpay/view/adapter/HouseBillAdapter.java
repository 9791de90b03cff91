/*
 * Shows a list of Bill records in a RecyclerView, using a row layout supplied by the caller. Each
 * bound row gets the bill's toString() as its title and its BillCode inside a BillDetailsView. It
 * also gets a background and an icon picked by company: water, electricity or gas. The background
 * is chosen through a switch on getBillCompany(), while the icon is chosen by equals checks on the
 * Company field. Both must report the same company for a row to look consistent.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.view.widget.BillDetailsView;

import java.util.List;

public class HouseBillAdapter extends RecyclerView.Adapter<HouseBillAdapter.MyHouseBillHolder> {

    public List<Bill> billList;
    private Context context;
    /**
     * Layout id inflated for each row. It must hold the ids looked up in MyHouseBillHolder,
     * including a BillDetailsView under bill_number.
     */
    int customLayout;

    public HouseBillAdapter(Context context, List<Bill> billList, int customLayout) {
        this.context = context;
        this.billList = billList;
        this.customLayout = customLayout;
    }

    @Override
    public MyHouseBillHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(customLayout, parent, false);
        return new MyHouseBillHolder(view);


    }

    @Override
    public void onBindViewHolder(final MyHouseBillHolder holder, final int position) {

        holder.title.setText(billList.get(position).toString());
        // String.valueOf turns BillCode into text before it goes into the BillDetailsView's
        // content TextView.
        holder.number.getContentView().setText(String.valueOf(billList.get(position).BillCode));

        // There is no default case. A company outside these three leaves the background that the
        // recycled holder had from its previous bind.
        switch (billList.get(position).getBillCompany()) {

            case Water:
                holder.number.setBackgroundResource(R.drawable.ghb_water);
                break;
            case Electricy:
                holder.number.setBackgroundResource(R.drawable.ghb_electricity);
                break;
            case Gas:
                holder.number.setBackgroundResource(R.drawable.ghb_gas);
                break;
        }


        // equals is called on the Company field itself, so Company must be non-null here. Values
        // other than these three leave the icon from the previous bind in place.
        if (billList.get(position).Company.equals(Bill.BillCompany.Water)) {

            holder.icon.setImageResource(R.mipmap.new_icon_water);

        } else if (billList.get(position).Company.equals(Bill.BillCompany.Electricy)) {

            holder.icon.setImageResource(R.mipmap.new_icon_power);

        } else if (billList.get(position).Company.equals(Bill.BillCompany.Gas)) {

            holder.icon.setImageResource(R.mipmap.new_icon_gas);

        }


    }


    @Override
    public int getItemCount() {
        return billList.size();
    }


    /**
     * Holds the row views, found once per inflation. lineView and layout are looked up here but
     * are not changed by this adapter's bind.
     */
    public class MyHouseBillHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public BillDetailsView number;
        public ImageView icon;
        public LinearLayout lineView;
        public RelativeLayout layout;


        public MyHouseBillHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            number = (BillDetailsView) view.findViewById(R.id.bill_number);
            lineView = (LinearLayout) view.findViewById(R.id.line_view);
            layout = (RelativeLayout) view.findViewById(R.id.layout);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        @Override
        public void onClick(View v) {

        }
    }


}
