/*
 * Shows one building unit's invoice in the creditor list: the unit's title, the summed amount in
 * rials, and the share month and year. The unit title comes from a local MergedUnit lookup by the
 * invoice's building unit id. The amount is the sum of every fixed charge and every item.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.SolarDate;

public class CustomCartableCreditorManager extends LinearLayout {

	protected TextView title, subTitle;
	TextView date;
	protected ImageView houseIcon;


	public CustomCartableCreditorManager(Context context) {
		super(context);
		ui_init(0, null);
	}

	public CustomCartableCreditorManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ui_init(0, attrs);

	}

	@SuppressLint("NewApi")
	public CustomCartableCreditorManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ui_init(defStyle, attrs);

	}

	private void ui_init(int defStyle, AttributeSet attrs) {

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.CustomHouseView, defStyle, 0);
			a.recycle();
		}

		inflate(getContext(), R.layout.cartable_creditor_custom_layout, this);
		if (Build.VERSION.SDK_INT >= 17)
			this.setLayoutDirection(LAYOUT_DIRECTION_LTR);

		title = (TextView) findViewById(R.id.title);
		subTitle = (TextView) findViewById(R.id.sub_title);

		houseIcon = (ImageView) findViewById(R.id.icon);
		date = (TextView) findViewById(R.id.date);
	}


	/**
	 * A null cartable leaves the views unchanged. MergedUnit.get must find the unit, because its
	 * title is read directly.
	 */
	public void setCartable(BuildingCartableManager cartable, ApiCartable.FactorStatus factorStatus){
		if (cartable!=null) {
			MergedUnit mergedUnit=MergedUnit.get(cartable.getBuildingUnitId());
			title.setText("فاکتور واحد "+mergedUnit.title);
			// Amounts arrive as strings, and Long.parseLong throws NumberFormatException on any
			// that is empty or not numeric. For example, fixes "1500" and "2500" plus an item
			// "1000" give 5000.
			Long sum=0L;
			for (BuildingCartableFixManager fix:cartable.getFixes()
					) {
				sum+=Long.parseLong(fix.getAmount());
			}
			for (BuildingCartableFixManager item:cartable.getItems()
					) {
				sum+=Long.parseLong(item.getAmount());
			}
			subTitle.setText("مبلغ "+Utils.addThousandsSeparator(sum)+" ریال");
			// The month string is parsed to an int, for example "3" becomes 3, and turned into its
			// Solar month name followed by the year.
			date.setText(SolarDate.getMonthName(Integer.parseInt(cartable.getShareMonth()))+" "
					+cartable.getShareYear());

		}
	}

}
