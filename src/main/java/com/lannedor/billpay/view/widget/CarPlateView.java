/*
 * Displays a plate in a fixed left-to-right layout with two text fields. setCar copies a plate's
 * car number and country-number text into those fields.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.models.CarPlateDetail;

public class CarPlateView extends LinearLayout {
	TextView carNumber, countryNumber;

	public CarPlateView(Context context) {
		super(context);
		ui_init(0, null);
	}

	public CarPlateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ui_init(0, attrs);
	}

	@SuppressLint("NewApi")
	public CarPlateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ui_init(defStyle, attrs);
	}

	@SuppressLint("WrongViewCast")
	private void ui_init(int defStyle, AttributeSet attrs) {

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.CarPlateView, defStyle, 0);

			a.recycle();
		}

		inflate(getContext(), R.layout.view_car_plate, this);
		// setLayoutDirection exists only from API 17. Forcing LTR keeps the two plate parts in the
		// same order even under a right-to-left locale.
		if (Build.VERSION.SDK_INT >= 17)
			this.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		carNumber = (TextView) findViewById(R.id.car_number);

		countryNumber = (TextView) findViewById(R.id.country_number);
	}

	/**
	 * The plate must not be null. The method only sets text, so calling it again shows another
	 * plate.
	 */
	public void setCar(CarPlateDetail carPlate) {
		carNumber.setText(carPlate.getCarNumber());
		countryNumber.setText(carPlate.getCountyNumber());
	}
}
