/*
 * Shows a bank card as its number split into groups of four, along with an icon for the bank
 * worked out from that number. ui_init inflates the card layout left to right and looks up the
 * views. setCard then fills them, and the getters return the inner views.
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
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.utils.Utils;

public class CustomBankCardView extends LinearLayout {
	protected TextView cardNumber;
	protected ImageView cardIcon;
	LinearLayout cardNameLayout;

	public CustomBankCardView(Context context) {
		super(context);
		ui_init(0, null);
	}

	public CustomBankCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ui_init(0, attrs);
	}

	@SuppressLint("NewApi")
	public CustomBankCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ui_init(defStyle, attrs);
	}

	private void ui_init(int defStyle, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.BankCardView, defStyle, 0);

			a.getString(R.styleable.BankCardView_bcv_expire_date);
			a.getString(R.styleable.BankCardView_bcv_owner_name);
			a.getString(R.styleable.BankCardView_bcv_card_number);
			a.getString(R.styleable.BankCardView_bcv_card_title);
			a.getInt(R.styleable.BankCardView_bcv_design, 0);

			a.recycle();
		}

		inflate(getContext(), R.layout.custom_view_card, this);
		// Forced left to right from API 17 up, so the digit groups read in order under a
		// right-to-left locale.
		if (Build.VERSION.SDK_INT >= 17)
			this.setLayoutDirection(LAYOUT_DIRECTION_LTR);

		cardNumber = (TextView) findViewById(R.id.card_number);
		cardIcon = (ImageView) findViewById(R.id.card_icon);
		cardNameLayout = (LinearLayout) findViewById(R.id.layout);

	}

	public void setCard(BankCard card) {
		// A null card leaves whatever the views showed before unchanged.
		if (card != null) {
			// For example, a sixteen-digit number becomes four groups of four characters.
			cardNumber.setText(Utils.seprateByNumbersOfChar(card.CardNumber, 4));
			// The bank is inferred from the card number itself and then mapped to its icon
			// resource.
			cardIcon.setImageResource(BankCard.getAutoRes(BankCard.getAutoBank(card.CardNumber)));
		}
	}



	/**
	 * Looks a card up through BankCard.get. String.valueOf turns a null number into the text
	 * "null".
	 */
	public BankCard getBill(String number) {
		return BankCard.get(String.valueOf(number));
	}


	public TextView getCardNumber() {
		return cardNumber;
	}

	public ImageView getCardIcon() {
		return cardIcon;
	}

	public LinearLayout getCardNameLayout() {
		return cardNameLayout;
	}

}
