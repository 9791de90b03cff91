/*
 * Shows one bank card: ui_init inflates either the normal or the small layout into this
 * LinearLayout and caches its name, number, expiry and icon views, and setCard later fills them
 * from a BankCard. The getters expose those views so screens can restyle them, and getBill looks a
 * card up by id without touching the view.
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
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.utils.Utils;

public class BankCardView extends LinearLayout {


    protected TextView cardName;
    protected TextView cardNumber;
    protected TextView cardExpired;
    protected ImageView cardIcon;

    public BankCardView(Context context) {
        super(context);
        ui_init(0, null);
    }

    public BankCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }


    @SuppressLint("NewApi")
    public BankCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(defStyle, attrs);
    }


    private void ui_init(int defStyle, AttributeSet attrs) {
        // Load attributes

        boolean isSmallMode = false;

        // Of the values read here, only bcv_small_mode affects the view. It picks which
        // layout is inflated.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.BankCardView, defStyle, 0);
            a.getString(R.styleable.BankCardView_bcv_expire_date);
            a.getString(R.styleable.BankCardView_bcv_owner_name);
            a.getString(R.styleable.BankCardView_bcv_card_title);
            a.getInt(R.styleable.BankCardView_bcv_design, 0);
            isSmallMode = a.getBoolean(R.styleable.BankCardView_bcv_small_mode, false);
            a.recycle();
        }

        // The layout is chosen once at construction; bcv_small_mode can't take effect later
        // because no other method inflates again.
        if(isSmallMode)
            inflate(getContext(), R.layout.view_bank_card_small, this);
        else
            inflate(getContext(), R.layout.view_bank_card, this);

        // Forcing LTR from API 17 keeps card number and expiry in left-to-right order under
        // right-to-left locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        cardName = (TextView) findViewById(R.id.card_name);
        cardNumber = (TextView) findViewById(R.id.card_number);
        cardExpired = (TextView) findViewById(R.id.card_expire_date);
        cardIcon = (ImageView) findViewById(R.id.card_icon);
        cardNumber.setTypeface(Static.Fonts.getfontMedium());
        cardExpired.setTypeface(Static.Fonts.getfontMedium());
    }


    /**
     * A null card leaves the views as they were. The expiry shows year, a slash, then month as
     * each value's toString gives it, and the icon comes from the bank that BankCard.getAutoBank
     * derives from the card number, mapped to an image by getAutoRes.
     */
    public void setCard(BankCard card) {
        if(card!=null){
            cardName.setText(card.CardTitle.toString());
            cardNumber.setText(Utils.seprateLargeByNumbersOfChar(card.CardNumber, 4));
            cardExpired.setText(card.CardYear.toString() + "/" + card.CardMonth.toString());
            cardIcon.setImageResource(BankCard.getAutoRes(BankCard.getAutoBank(card.CardNumber)));
        }
    }

    /**
     * String.valueOf on a null id yields the text "null", which is then passed on as the lookup
     * key.
     */
    public BankCard getBill(String billId) {

        return BankCard.get(String.valueOf(billId));
    }

    public TextView getCardName() {
        return cardName;
    }

    public TextView getCardNumber() {
        return cardNumber;
    }

    public TextView getCardExpired() {
        return cardExpired;
    }

    public ImageView getCardIcon() {
        return cardIcon;
    }
}
