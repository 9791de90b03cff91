/*
 * Shows payable bills as horizontally swiped pages, each a bill card that opens a bill view screen
 * when tapped. The pager asks getCount and getPageWidth for layout, calls instantiateItem to
 * inflate a page and add it to the container, and calls destroyItem to remove it. The inflated
 * root view is returned as the page key, so isViewFromObject compares by equality. The punchWhite
 * flag given at construction is applied to every card.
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
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.widget.BillView;
import com.lannedor.billpay.view.widget.CustomPagerAdapter;

import java.util.ArrayList;

public class SlidingBillsAdapter extends CustomPagerAdapter {

    /**
     * Reassigned on every instantiateItem call, so it points at the card of the page inflated most
     * recently, which need not be the one on screen.
     */
    public BillView billView;
    boolean punchWhite;
    private Context context;
    private ArrayList<PayBill> payBills;
    private LayoutInflater inflater;

    public SlidingBillsAdapter(Context context, ArrayList<PayBill> payBills, boolean punchWhite) {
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
        // Returning null means the pager keeps no state for this adapter when it is saved and
        // restored.
        return null;
    }

    @Override
    public float getPageWidth(int position) {
        // With two or more bills each page takes 89% of the pager width, so the next card peeks in
        // at the edge; a single bill falls back to the parent's width.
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
        billView.getPayCode().setVisibility(View.GONE);
        // A buildingId of -1 hides the building icon; any other id shows it.
        billView.getBuildingAssignIcon().setVisibility(payBills.get(position).buildingId == -1 ? View.GONE : View.VISIBLE);
        billView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PayBillViewActivity.class);
                // The bill travels to the view screen by its id only, with -1 passed as the
                // adapter id extra.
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
