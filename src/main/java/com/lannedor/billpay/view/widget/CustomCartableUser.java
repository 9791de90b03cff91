/*
 * Shows one invoice to a unit's resident: its title, the summed amount in rials, and the share
 * month and year. setCartable stores the invoice and the full invoice list in fields, recomputes
 * sumAmount from every fixed charge and item, and writes the text. Nothing is written when the
 * invoice is null.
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
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.SolarDate;

import java.util.List;

public class CustomCartableUser extends LinearLayout {
	Context context;
	protected TextView title, subTitle;
	TextView cartableDate;
	protected ImageView houseIcon;
	/**
	 * Replaced on each setCartable call, including with null.
	 */
	private List<BuildingCartableManager> cartableList;
	BuildingCartableManager thisCartable;
	/**
	 * Total of the last invoice shown. It is reset to zero before each recount, so repeated calls
	 * do not accumulate.
	 */
	Long sumAmount=0L;
	public CustomCartableUser(Context context) {
		super(context);
		this.context=context;
		ui_init(0, null);
	}

	public CustomCartableUser(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		ui_init(0, attrs);

	}

	@SuppressLint("NewApi")
	public CustomCartableUser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		ui_init(defStyle, attrs);

	}

	private void ui_init(int defStyle, AttributeSet attrs) {

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.CustomHouseView, defStyle, 0);
			a.recycle();
		}

		inflate(getContext(), R.layout.cartable_custom_user_layout, this);
		if (Build.VERSION.SDK_INT >= 17)
			this.setLayoutDirection(LAYOUT_DIRECTION_LTR);

		title = (TextView) findViewById(R.id.title);
		subTitle = (TextView) findViewById(R.id.sub_title);

		houseIcon = (ImageView) findViewById(R.id.icon);
		cartableDate = (TextView) findViewById(R.id.cartable_date);
	}


	/**
	 * thisCartable and cartableList are replaced even when cartable is null, so they reflect the
	 * latest call.
	 */
	public void setCartable(BuildingCartableManager cartable, ApiCartable.FactorStatus factorStatus, List<BuildingCartableManager> cartables){
		this.thisCartable=cartable;
		this.cartableList = cartables;
		if (thisCartable !=null) {
			title.setText("فاکتور "+this.thisCartable.getTitle());

			sumAmount=0L;
			for (BuildingCartableFixManager fix: thisCartable.getFixes()
					) {
				// Long.parseLong throws on non-numeric amounts. For example, fixes "100" and "300"
				// plus an item "600" give a sumAmount of 1000.
				sumAmount+=Long.parseLong(fix.getAmount());
			}
			for (BuildingCartableFixManager item: thisCartable.getItems()
					) {
				sumAmount+=Long.parseLong(item.getAmount());
			}
			subTitle.setText("مبلغ "+Utils.addThousandsSeparator(sumAmount)+" ریال");
			// The share month string is parsed to an int, for example "11" becomes 11, before the
			// month name lookup.
			cartableDate.setText(SolarDate.getMonthName(Integer.parseInt(thisCartable.getShareMonth()))+" "
					+thisCartable.getShareYear());
		}


	}

}
