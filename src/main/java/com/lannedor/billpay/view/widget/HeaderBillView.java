/*
 * A header card for a bill payment, with an icon on a tinted background, a bold title, and three
 * detail rows for bill code, pay code and price. ui_init reads optional initial texts and
 * background resources from the BillView attributes, inflates the layout left-to-right on API 17
 * and later, sets small text sizes on the rows and applies what it read. setBill later overwrites
 * all of it from a PayBill. setTypeface restyles titles and contents but keeps the price content
 * on the app's bold font, and getBill looks up a stored PayBill by its two codes without changing
 * the view.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.PayBill;

import java.text.DecimalFormat;

public class HeaderBillView extends LinearLayout {

    protected ViewGroup rightBilView, leftBillView;
    protected ImageView billIcon;
    protected RelativeLayout billIconBack;
    protected TextView billTitle;
    protected BillDetailsView billCode, payCode, price;

    public HeaderBillView(Context context) {
        super(context);
        ui_init(0, null);
    }

    public HeaderBillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }

    @SuppressLint("NewApi")
    public HeaderBillView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(defStyleAttr, attrs);
    }


    private void ui_init(int defStyleAttr, AttributeSet attrs) {

        // The boxed Integers stay null when there are no attributes, so the steps below then skip
        // the icon and backgrounds. When attributes are present, a missing resource comes back as
        // 0.
        String code = null, priceText = null, paycode = null, title = null;
        Integer id = null, billCodeBack = null, payCodeBack = null, priceBack = null;

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BillView, defStyleAttr, 0);

            code = ta.getString(R.styleable.BillView_bv_bill_code);
            paycode = ta.getString(R.styleable.BillView_bv_pay_code);
            priceText = ta.getString(R.styleable.BillView_bv_price);
            id = ta.getResourceId(R.styleable.BillView_bv_bill_icon, 0);
            title = ta.getString(R.styleable.BillView_bv_bill_title);
            billCodeBack = ta.getResourceId(R.styleable.BillView_bv_bill_code_back, 0);
            payCodeBack = ta.getResourceId(R.styleable.BillView_bv_pay_code_back, 0);
            priceBack = ta.getResourceId(R.styleable.BillView_bv_price_back, 0);

            // The compact flag is read and discarded.
            ta.getBoolean(R.styleable.BillView_bv_compact, false);

            ta.recycle();
        }

        inflate(getContext(), R.layout.header_view_bill, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);



        rightBilView = (ViewGroup) findViewById(R.id.bill_right);
        billIcon = (ImageView) findViewById(R.id.ghb_icon);
        billIconBack = (RelativeLayout) findViewById(R.id.ghb_icon_back);
        billTitle = (TextView) findViewById(R.id.ghb_title);
        billTitle.setTypeface(Static.Fonts.getFontBold());
        billCode = (BillDetailsView) findViewById(R.id.bill_code);
        payCode = (BillDetailsView) findViewById(R.id.pay_code);
        price = (BillDetailsView) findViewById(R.id.price);

        price.getContentView().setTypeface(Static.Fonts.getFontBold());

        // setTextSize(float) takes scaled pixels. The price content starts larger at 12, and
        // setBill raises it to 16.
        billCode.getTitleView().setTextSize(8);
        billCode.getContentView().setTextSize(8);

        payCode.getTitleView().setTextSize(8);
        payCode.getContentView().setTextSize(8);

        price.getTitleView().setTextSize(8);
        price.getContentView().setTextSize(12);


        if (id != null)
            billIcon.setImageResource(id);

        // When an attribute is missing, these texts are null, and a TextView shows null as empty
        // text.
        billTitle.setText(title);

        if (billCodeBack != null)
            billCode.setBackgroundResource(billCodeBack);
        if (payCodeBack != null)
            payCode.setBackgroundResource(payCodeBack);
        if (priceBack != null)
            price.setBackgroundResource(priceBack);

        billCode.getContentView().setText(code);
        payCode.getContentView().setText(paycode);
        price.getContentView().setText(priceText);

    }

    /**
     * A null bill leaves the view as it is. The bill code row takes the top drawable, and the pay
     * code and price rows both take the middle one. The codes use pattern "#", so they print as
     * plain digits with no grouping or fraction; for example, 1234567 prints as 1234567.
     */
    public void setBill(PayBill payBill) {
        if (payBill != null) {
            billIcon.setImageResource(payBill.getBillViewIconRes());
            billIconBack.setBackgroundResource(payBill.getBillViewIconBackground());

            billTitle.setText(payBill.toString());

            billCode.setBackgroundResource(payBill.getBillViewDrawableTop());
            payCode.setBackgroundResource(payBill.getBillViewDrawableMiddle());

            price.setBackgroundResource(payBill.getBillViewDrawableMiddle());

            billCode.getContentView().setText(new DecimalFormat("#").format(payBill.billCode));
            payCode.getContentView().setText(new DecimalFormat("#").format(payBill.payCode));

            price.getContentView().setText(payBill.getPriceTitle());
            price.getContentView().setTextSize(16);
        }
    }

    /**
     * Both codes must be numeric text, because Long.valueOf throws NumberFormatException for other
     * text and for null.
     */
    public PayBill getBill(String billCode, String payCode) {
        return PayBill.get(Long.valueOf(billCode), Long.valueOf(payCode));
    }

    public RelativeLayout getBillIconBack() {
        return billIconBack;
    }

    public ImageView getBillIcon() {
        return billIcon;
    }

    /**
     * The title gets the given family in bold, and the code rows get it for both title and
     * content. The price content is reset to the app's bold font. The paint flags turn on subpixel
     * positioning, anti-aliasing and kerning for the title.
     */
    public void setTypeface(Typeface typeface) {
        billTitle.setTypeface(typeface, Typeface.BOLD);
        billCode.getTitleView().setTypeface(typeface);
        payCode.getTitleView().setTypeface(typeface);
        price.getTitleView().setTypeface(typeface);

        billCode.getContentView().setTypeface(typeface);
        payCode.getContentView().setTypeface(typeface);
        price.getContentView().setTypeface(Static.Fonts.getFontBold());

        billTitle.setPaintFlags(billTitle.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }

    public TextView getBillTitle() {
        return billTitle;
    }

    public BillDetailsView getBillCode() {
        return billCode;
    }

    public BillDetailsView getPayCode() {
        return payCode;
    }

    public BillDetailsView getPrice() {
        return price;
    }
}
