/*
 * Renders one saved bill as a row: its title, code, colored icon and a badge for the state of its
 * latest payment, plus a list of its payment records. ui_init inflates the layout and finds the
 * views, and setBill does the rest. It styles the badge by state, loads the bill's payment records
 * and sorts them by period year, newest first. It then hands them to a new CustomPayBillAdapter in
 * the RecyclerView.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.adapter.CustomPayBillAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomBill extends LinearLayout {
	public TextView title,
			billNumber,
			last_paybill_state;
	RelativeLayout bill_relative;
	public ImageView icon,
			bottomArrow;
	public LinearLayout collapse_layout;
	RecyclerView payBillRecycle;
	CustomPayBillAdapter customBillAdapter;

	List<PayBill> allPayBills;

	public CustomBill(Context context) {
		super(context);
		ui_init(0, null);
	}

	public CustomBill(Context context, AttributeSet attrs) {
		super(context, attrs);
		ui_init(0, attrs);
	}

	@SuppressLint("NewApi")
	public CustomBill(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ui_init(defStyle, attrs);
	}

	private void ui_init(int defStyle, AttributeSet attrs) {

		inflate(getContext(), R.layout.view_bill_manage, this);
		if (Build.VERSION.SDK_INT >= 17)
			this.setLayoutDirection(LAYOUT_DIRECTION_LTR);

		title = (TextView) findViewById(R.id.title);
		icon = (ImageView) findViewById(R.id.icon);
		billNumber = (TextView) findViewById(R.id.bill_code);
		last_paybill_state = (TextView) findViewById(R.id.last_paybill_state);
		bottomArrow = (ImageView) findViewById(R.id.arrow);
		payBillRecycle = (RecyclerView) findViewById(R.id.pay_bill_recycle);
		collapse_layout = (LinearLayout) findViewById(R.id.collapse_layout);
		bill_relative = (RelativeLayout) findViewById(R.id.bill_relative);

	}

	/**
	 * Each call builds a new list and adapter, so calling it again for another bill fully replaces
	 * the shown records.
	 */
	public void setBill(Bill bill, boolean isEditable, final CustomSnackBar snackBar) {
		allPayBills  =new ArrayList<>();
		title.setText(bill.toString());
		// The bill code is prefixed with a fixed Persian label.
		billNumber.setText("شناسه " + String.valueOf(bill.BillCode));

		// With no latest payment, the badge keeps the text and colors from the layout or from an
		// earlier call.
		if (bill.getLast() != null) {
			last_paybill_state.setText(bill.getLast().State.toString());
			// Payed maps to green, NoPayed and Expire map to red, and any other state maps to
			// gray.
			if (bill.getLast().State.equals(Bill.BillState.Payed)) {
				last_paybill_state.setTextColor(getResources().getColor(R.color.green_text_color));
				last_paybill_state.setBackgroundResource(R.drawable.green_background);
			} else if (bill.getLast().State.equals(Bill.BillState.NoPayed) || bill.getLast().State.equals(Bill.BillState.Expire)) {
				last_paybill_state.setTextColor(getResources().getColor(R.color.red_text_color));
				last_paybill_state.setBackgroundResource(R.drawable.red_background);
			} else {
				last_paybill_state.setTextColor(getResources().getColor(R.color.text_color_gray));
				last_paybill_state.setBackgroundResource(R.drawable.gray_background);
			}
			// Postponed bills are drawn at half opacity. Every other state sets full opacity,
			// which undoes any earlier dimming.
			bill_relative.setAlpha(bill.getLast().State.equals(Bill.BillState.Postponed) ? 0.5f : 1.0f);
		}

		icon.setImageResource(bill.getBillColoredIconRes());

		allPayBills.clear();
		allPayBills.addAll(PayBill.get(bill.BillCode));

		// newest period year first
		Collections.sort(allPayBills, new Comparator<PayBill>() {
			@Override
			public int compare(PayBill o1, PayBill o2) {
				// The arguments are swapped to sort in descending order, so 1402 comes before
				// 1401. The comparison is on text, so it matches numeric order only when the years
				// have the same number of digits.
				return o2.getPeriodYear().compareToIgnoreCase(o1.getPeriodYear());
			}
		});



		// The list is sorted before the adapter is built, so the first bind already shows the
		// final order.
		customBillAdapter = new CustomPayBillAdapter(getContext(), allPayBills, isEditable, snackBar, null, null);

		payBillRecycle.setLayoutManager(new LinearLayoutManager(getContext()));
		payBillRecycle.setItemAnimator(new DefaultItemAnimator());
		payBillRecycle.setHasFixedSize(true);
		payBillRecycle.setAdapter(customBillAdapter);


	}

}
