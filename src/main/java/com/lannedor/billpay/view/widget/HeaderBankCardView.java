/*
 * A header row that shows a saved bank card's title and the icon of its bank, inflated from a
 * layout. The constructors call ui_init, which reads the BankCardView attributes without using
 * them, inflates the layout, forces left-to-right direction on API 17 and later, and finds the
 * name, icon and container views. setCard then fills those views from a BankCard. getBill looks a
 * card up through BankCard.get and does not touch the view.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BankCard;

public class HeaderBankCardView extends LinearLayout {

    protected ImageView cardIcon;
    protected TextView cardName;
    LinearLayout cardNameLayout ;

    public HeaderBankCardView(Context context) {
        super(context);
        ui_init(0, null);
    }

    public HeaderBankCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }

    @SuppressLint("NewApi")
    public HeaderBankCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(defStyleAttr, attrs);
    }


    private void ui_init(int defStyleAttr, AttributeSet attrs) {

        if (attrs != null) {
            // The values are read and dropped, so the card content comes only from setCard.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BankCardView, defStyleAttr, 0);

            ta.getString(R.styleable.BankCardView_bcv_expire_date);
            ta.getString(R.styleable.BankCardView_bcv_owner_name);
            ta.getString(R.styleable.BankCardView_bcv_card_number);
            ta.getString(R.styleable.BankCardView_bcv_card_title);
            ta.getInt(R.styleable.BankCardView_bcv_design, 0);

            ta.recycle();
        }

        inflate(getContext(), R.layout.header_view_card, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


        cardName = (TextView) findViewById(R.id.card_name);
        cardIcon = (ImageView) findViewById(R.id.card_icon);
        cardNameLayout = findViewById(R.id.layout);

    }
    /**
     * A null card keeps the previous content. CardTitle must be non-null because toString is
     * called on it. The icon takes two steps: the card number maps to a bank, and the bank maps to
     * a drawable resource.
     */
    public void setCard(BankCard card)
    {
        if (card != null )
        {
            cardName.setText(card.CardTitle.toString());
            cardIcon.setImageResource(BankCard.getAutoRes(BankCard.getAutoBank(card.CardNumber)));

        }
    }

    /**
     * The argument goes through String.valueOf(Object), so a null id is looked up as the text
     * "null".
     */
    public BankCard getBill(String id) {
        return BankCard.get(String.valueOf(id));
    }

    public TextView getCardName() {
        return cardName;
    }

    public ImageView getCardIcon() {
        return cardIcon;
    }

    public LinearLayout getCardNameLayout() {
        return cardNameLayout;
    }
}
