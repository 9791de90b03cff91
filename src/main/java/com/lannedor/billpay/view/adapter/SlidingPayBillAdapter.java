/*
 * Pages through payable bills as swipeable cards, each opening a bill detail dialog activity when
 * tapped. Pages are inflated and attached to the container in instantiateItem, detached in
 * destroyItem, and matched to their keys by equality because each key is the inflated root view.
 * The punchWhite flag given at construction is applied to every card.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BillDetailViewDialog;
import com.lannedor.billpay.view.widget.BillView;
import com.lannedor.billpay.view.widget.CustomPagerAdapter;

import java.util.ArrayList;

public class SlidingPayBillAdapter extends CustomPagerAdapter {

    /**
     * Holds the card of whichever page instantiateItem built last; the pager also builds
     * off-screen neighbours, so this is not necessarily the visible card.
     */
    public BillView billView;
    boolean punchWhite;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PayBill> payBills;

    public SlidingPayBillAdapter(Context context, ArrayList<PayBill> payBills, boolean punchWhite) {
        this.context = context;
        this.payBills = payBills;
        this.punchWhite = punchWhite;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // A null return means no adapter state is kept when the pager saves and restores itself.
        return null;
    }

    @Override
    public float getPageWidth(int position) {
        // Several bills shrink each page to 89% of the pager width to reveal the next card; a
        // single bill keeps the parent's width.
        if (payBills.size() > 1)
            return 0.89f;
        return super.getPageWidth(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return payBills.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        View myImageLayout = inflater.inflate(R.layout.item_bill_view, view, false);

        billView = (BillView) myImageLayout.findViewById(R.id.billView);
        billView.setPunchWhite(punchWhite);
        billView.setBill(payBills.get(position));
        // The pay code is hidden on every card, and the building icon shows only when buildingId
        // is not -1.
        billView.getPayCode().setVisibility(View.GONE);
        billView.getBuildingAssignIcon().setVisibility(payBills.get(position).buildingId == -1 ? View.GONE : View.VISIBLE);
        billView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, BillDetailViewDialog.class);
                // The dialog receives the bill by its id, with -1 passed as the adapter id extra.
                intent.putExtra("EXTRA_PAYBILLID", payBills.get(position).id);
                intent.putExtra("EXTRA_ADAPTER_ID", -1);
                context.startActivity(intent);
            }
        });

        view.addView(myImageLayout);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    public BillView getBillView() {
        return billView;
    }

    public void setBillView(BillView billView) {
        this.billView = billView;
    }

}
