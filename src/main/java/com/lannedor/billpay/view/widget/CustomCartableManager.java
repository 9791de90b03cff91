/*
 * Shows one building unit's invoice to its manager: the unit name, the total of all fixed charges
 * and items in rials, the share month and year, and a small tag icon for the payment status. The
 * text fields are filled only for a non-null cartable. The status icon is set on every call.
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

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.SolarDate;

public class CustomCartableManager extends LinearLayout {
	protected TextView title, subTitle;
	TextView date;
	protected ImageView smallIcon;
	RecyclerView mainRecyclerView;

	public CustomCartableManager(Context context) {
		super(context);
		ui_init(0, null);
	}

	public CustomCartableManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		ui_init(0, attrs);

	}

	@SuppressLint("NewApi")
	public CustomCartableManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ui_init(defStyle, attrs);

	}

	private void ui_init(int defStyle, AttributeSet attrs) {

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.CustomHouseView, defStyle, 0);
			a.recycle();
		}

		inflate(getContext(), R.layout.cartable_custom_layout, this);
		if (Build.VERSION.SDK_INT >= 17)
			this.setLayoutDirection(LAYOUT_DIRECTION_LTR);

		title = (TextView) findViewById(R.id.title);
		subTitle = (TextView) findViewById(R.id.sub_title);

		smallIcon = (ImageView) findViewById(R.id.small_icon);
		date = (TextView) findViewById(R.id.date);
	}


	public void setCartable(BuildingCartableManager cartable, ApiCartable.FactorStatus factorStatus){
		if (cartable!=null) {
			// The unit name comes straight from the cartable, with no local unit lookup.
			title.setText("فاکتور واحد "+cartable.getBuildingUnitName());
			// Each string amount is parsed with Long.parseLong, so a non-numeric amount throws.
			// For example, fixes "200000" and "50000" give 250000 before the thousands separator
			// is added.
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
			// getShareMonth must hold a month number such as "7"; a non-numeric value throws
			// NumberFormatException.
			date.setText(SolarDate.getMonthName(Integer.parseInt(cartable.getShareMonth()))+" "
					+cartable.getShareYear());

		}
		// factorStatus must not be null, because equals is called on it. not_paid and paid each
		// get their own tag, and every other status gets the waiting tag.
		if(factorStatus.equals(ApiCartable.FactorStatus.not_paid))smallIcon.setImageResource(R.mipmap.icon_list_item_icon_tag_factor_not_paid);
		else if(factorStatus.equals(ApiCartable.FactorStatus.paid))smallIcon.setImageResource(R.mipmap.icon_list_item_icon_tag_factor_paid);
			else smallIcon.setImageResource(R.mipmap.icon_list_item_icon_tag_factor_wating);

	}

	/**
	 * Returns whatever setMainRecyclerView stored, or null until it has been called.
	 */
	public RecyclerView getMainRecyclerView() {
		return mainRecyclerView;
	}

	public void setMainRecyclerView(RecyclerView mainRecyclerView) {
		this.mainRecyclerView = mainRecyclerView;
	}
}
