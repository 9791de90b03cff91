/*
 * Shows a list of Bill rows in a RecyclerView, each drawn by a CustomBill widget that receives the
 * bill, the theme flag and the shared snackbar. Rows alternate between two background resources by
 * position parity. Tapping a row expands or collapses the widget's detail section through
 * BaseActivity helpers and swaps the arrow icon to match.
 */
package com.lannedor.billpay.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.widget.CustomBill;
import com.lannedor.billpay.view.widget.CustomSnackBar;

import java.util.List;

public class BillManagemnetAdapter extends RecyclerView.Adapter<BillManagemnetAdapter.MyCardHolder> {
    public Context context;
    CustomSnackBar customSnackBar;
    public List<Bill> billList;
    /**
     * Background resource ids passed to setBackgroundResource: backColor goes to even positions
     * and clickBackColor to odd ones.
     */
    int backColor;
    int clickBackColor;
    public Bill.BillState[] states = null;
    boolean sabzPardazTheme=true;

    /**
     * The list is kept by reference, so later changes to the caller's list show up here once the
     * adapter is notified.
     */
    public BillManagemnetAdapter (Context context, List<Bill> billList,
                                  int backColor, int clickBackColor, boolean sabzPardazTheme ,   CustomSnackBar customSnackBar) {
        this.context = context;
        this.billList = billList;
        this.backColor = backColor;
        this.clickBackColor = clickBackColor;
        this.sabzPardazTheme=sabzPardazTheme;
        this.customSnackBar=customSnackBar;
    }
    @Override
    public MyCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_list_row, parent, false);
        return new MyCardHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyCardHolder holder, final int position) {
        final Bill bill = billList.get(position);
        // The theme flag and snackbar given to the constructor are passed to every row's widget.
        holder.customBill.setBill(  bill,sabzPardazTheme, customSnackBar);

        // Parity picks the background: positions 0 and 2 get backColor, and positions 1 and 3 get
        // clickBackColor.
        if (position%2==0)
            holder.list_layout.setBackgroundResource(backColor);
        else
            holder.list_layout.setBackgroundResource(clickBackColor);
        // The row's view id becomes its position, so a recycled row takes a new id on every bind.
        holder.list_layout.setId(position);
        // toggle the bill's details on row click
        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only GONE counts as collapsed; VISIBLE or INVISIBLE both lead to the collapse
                // branch.
                if (holder.customBill.collapse_layout.getVisibility()==View.GONE) {
                    BaseActivity.expand(holder.customBill.collapse_layout);
                    holder.customBill.bottomArrow.setImageResource(R.mipmap.arrow_collapse);

                }else{
                    BaseActivity.collapse(holder.customBill.collapse_layout);
                    holder.customBill.bottomArrow.setImageResource(R.mipmap.arrow_expand);
                }
                collapseAll(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return billList.size();
    }

    /**
     * Looks up the row layout and the CustomBill widget once per inflated view, so binds reuse
     * them.
     */
    public class MyCardHolder extends RecyclerView.ViewHolder {

        public LinearLayout list_layout;
        public CustomBill customBill;
        public MyCardHolder(View view) {
            super(view);
            customBill = (CustomBill) view.findViewById(R.id.custom_bill_view);
             list_layout = (LinearLayout)view.findViewById(R.id.list_layout);
        }
    }

    private void collapseAll(int position){
    }
}
