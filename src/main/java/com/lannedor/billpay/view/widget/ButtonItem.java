/*
 * A tab-like button showing a title, an icon and an underline view whose look switches between a
 * selected and an unselected state. The title, both icon resources and the starting state come
 * from XML attributes, or are emptied when the view is built in code. ui_init inflates the layout
 * and then calls select or deSelect to apply the starting look. Both of those methods also write
 * the selected flag, so within this class the flag tracks what is shown.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

public class ButtonItem extends RelativeLayout {
	TextView textView;
	ImageView imageView;

	View tabView;

	/**
	 * Written only by ui_init, select and deSelect within this class.
	 */
	boolean selected = false;

	/**
	 * Drawable resource ids: deSelect shows icon and select shows selectedIcon. Both are 0 when
	 * the view is built without attributes.
	 */
	int selectedIcon, icon;
	String title;

	public ButtonItem(Context context) {
		super(context);
		ui_init(null);
	}

	public ButtonItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		ui_init(attrs);
	}

	@SuppressLint("NewApi")
	public ButtonItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ui_init(attrs);
	}

	private void ui_init(AttributeSet attrs) {// ui initializing

		// Missing attributes fall back to the gray and green water icons and an unselected state,
		// while a missing title reads as null.
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.ButtonItem);

			title = a.getString(R.styleable.ButtonItem_bi_title);
			icon = a.getResourceId(R.styleable.ButtonItem_bi_icon,
					R.mipmap.icon_bill_water_gray);
			selectedIcon = a.getResourceId(R.styleable.ButtonItem_bi_selected_icon,
					R.mipmap.new_icon_water);
			selected = a.getBoolean(R.styleable.ButtonItem_bi_selected, false);

			// All values are copied out before recycling, since the TypedArray must not be read
			// after this point.
			a.recycle();
		} else {
			title = "";
			icon = 0;
			selectedIcon = 0;
			selected = false;
		}

		// The views must be inflated and looked up before select or deSelect run, as both touch
		// textView, imageView and tabView.
		inflate(getContext(), R.layout.view_button_item, this);
		textView = (TextView) findViewById(R.id.text_view);
		textView.setTypeface(Static.Fonts.getFont1());

		imageView = (ImageView) findViewById(R.id.image_view);
		tabView = findViewById(R.id.tab_view);

		textView.setText(title);
		if (selected)
			select();
		else
			deSelect();
	}

	public void setTypeface(Typeface typeface) {
		textView.setTypeface(typeface);
		// Extra paint flags are ORed onto the existing ones rather than replacing them, so flags
		// already set are kept.
		textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	}


	public void select() {
		textView.setTextColor(getResources().getColor(R.color.green_text_color));
		imageView.setImageResource(selectedIcon);
		tabView.setVisibility(View.VISIBLE);

		selected = true;
	}

	public void deSelect() {
		textView.setTextColor(getResources().getColor(R.color.text_color_gray));
		imageView.setImageResource(icon);
		// INVISIBLE rather than GONE keeps the tab view's space in the layout, so the button keeps
		// its size when deselected.
		tabView.setVisibility(View.INVISIBLE);

		selected = false;
	}

}
