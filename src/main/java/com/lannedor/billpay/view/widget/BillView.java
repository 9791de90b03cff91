/*
 * Draws a bill as a card of BillDetailsView rows for bill code, pay code, expiry and price, plus a
 * title, icon and punch images. ui_init inflates R.layout.view_bill, caches the child views and
 * fills them from XML attributes; setBill later refills the same views from a PayBill, so one
 * instance can be reused for many bills. Before any data is shown, ui_init records the layout's
 * bill-code title and expiry text colours, which setBill restores after a bill that changed them.
 * getRemainedDay turns an expiry date into whole days left, and long-pressing the code rows copies
 * their value.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.TimeUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BillView extends LinearLayout {

    ImageView punchLeft;
    ImageView punchRight;
    protected ViewGroup leftBillView;
    protected ViewGroup rightBilView;
    protected View ghbLayoutRight;
    protected RelativeLayout billIconBack;
    protected ImageView billIcon;
    protected TextView billTitle;
    protected TextView billHouseTitle;
    protected BillDetailsView billCode;
    protected BillDetailsView payCode;
    protected BillDetailsView expireDate;
    protected BillDetailsView price;
    /**
     * Set from bv_punch_white in ui_init and by setPunchWhite; true draws both punches white,
     * false both green.
     */
    public boolean punchWhite;
    public boolean punchGray = false;
    ImageView sabzpardazStamp;
    public ImageView buildingAssignIcon;
    ImageView isPayedImage;
    TextView leftDays;
    /**
     * Layout text of the bill-code title, kept so setBill can put it back after a bill with extra
     * info replaced it.
     */
    private CharSequence billCodeTitle;
    /**
     * Expiry content colours as inflated, captured before ui_init may switch them to the undefined
     * colour; setBill restores them for bills with a date.
     */
    private ColorStateList expireDateColors;

    public BillView(Context context) {
        super(context);
        ui_init(0, null);
    }

    public BillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }


    @SuppressLint("NewApi")
    public BillView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ui_init(defStyle, attrs);
    }

    /**
     * Both dates are cut to their day by formatting and re-parsing as dd/MM/yyyy in the default
     * time zone, so times of day don't count. The result is -1 when tillDate lies before today or
     * parsing fails, 0 for today, and otherwise the day count rounded by the leftover hours.
     */
    public static long getRemainedDay(Date tillDate) {
        long diff = -1;
        long min = -1;
        Date startDate = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        Date today = null;
        Date endDate = null;
        try {
            today = sdf.parse(sdf.format(startDate));
            endDate = sdf.parse(sdf.format(tillDate));
            //in milliseconds
            if (today.getTime() <= endDate.getTime()) {
                min = 0;
                diff = endDate.getTime() - today.getTime();
                // Whole days come from dividing the millisecond gap by an hour, then by 24; a
                // leftover above 12 hours adds a day. E.g. a 23-hour gap across a clock change
                // gives 0 days with 23 leftover hours, so 1; a 25-hour gap gives 1 with 1 hour
                // left, so still 1.
                min = diff / (60 * 60 * 1000) / 24;
                if ((diff / (60 * 60 * 1000)) % 24 > 12)
                    min = min + 1;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return min;
    }

    @SuppressLint("WrongViewCast")
    private void ui_init(int defStyle, AttributeSet attrs) {
        // Load attributes

        String _billCode = null, _payCode = null, _expireDate = null, _price = null, _billTitleText = null;
        Integer _billIcon = null;

        // Without attributes every text stays null, _billIcon stays null and the punches are
        // green.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.BillView, defStyle, 0);
            _billCode = a.getString(R.styleable.BillView_bv_bill_code);
            _payCode = a.getString(R.styleable.BillView_bv_pay_code);

            _expireDate = a.getString(R.styleable.BillView_bv_expire_date);

            _price = a.getString(R.styleable.BillView_bv_price);

            // With attributes _billIcon is never null: a missing bv_bill_icon yields 0, which is
            // still passed to setImageResource below; only the attribute-less path keeps the
            // layout's own icon.
            _billIcon = a.getResourceId(R.styleable.BillView_bv_bill_icon, 0);
            _billTitleText = a.getString(R.styleable.BillView_bv_bill_title);
            punchWhite = a.getBoolean(R.styleable.BillView_bv_punch_white, false);
            a.getResourceId(R.styleable.BillView_bv_bill_code_back, 0);
            a.getResourceId(R.styleable.BillView_bv_pay_code_back, 0);
            a.getResourceId(R.styleable.BillView_bv_price_back, 0);
            a.getBoolean(R.styleable.BillView_bv_compact, false);
            a.recycle();
        } else {
            punchWhite = false;
        }



        inflate(getContext(), R.layout.view_bill, this);

        // From API 17 the whole card is forced left-to-right so codes and digits keep their order
        // in right-to-left locales.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(LAYOUT_DIRECTION_LTR);

        punchLeft = (ImageView) findViewById(R.id.punch_left);
        punchRight = (ImageView) findViewById(R.id.punch_right);
        leftBillView = (ViewGroup) findViewById(R.id.bill_left);
        rightBilView = (ViewGroup) findViewById(R.id.bill_right);
        ghbLayoutRight = findViewById(R.id.ghb_layout);
        billIcon = (ImageView) findViewById(R.id.ghb_icon);
        billIconBack = (RelativeLayout) findViewById(R.id.ghb_icon_back);
        billTitle = (TextView) findViewById(R.id.ghb_title);
        billTitle.setTypeface(Static.Fonts.getFontBold());
        billHouseTitle = (TextView) findViewById(R.id.ghb_building_title);
        billCode = (BillDetailsView) findViewById(R.id.bill_code);
        payCode = (BillDetailsView) findViewById(R.id.pay_code);
        expireDate = (BillDetailsView) findViewById(R.id.expire_date);
        price = (BillDetailsView) findViewById(R.id.price);
        leftDays = (TextView) findViewById(R.id.left_days);
        // These two reads must stay before any text or colour is set below, since they capture the
        // layout's defaults for later restoring.
        billCodeTitle = billCode.getTitleView().getText();
        expireDateColors = expireDate.getContentView().getTextColors();


        // The price row shows only its content; its title is blanked and the content drawn in the
        // bold font.
        price.getTitleView().setText("");
        price.getContentView().setTypeface(Static.Fonts.getFontBold());
        isPayedImage = (ImageView) findViewById(R.id.isPayed_id);
        sabzpardazStamp = (ImageView) findViewById(R.id.sabzpardaz_stamp);
        buildingAssignIcon = (ImageView) findViewById(R.id.building_assign_icon);

        if (_billIcon != null)
            billIcon.setImageResource(_billIcon);

        billTitle.setText(_billTitleText);


        billCode.getContentView().setText(_billCode);

        payCode.getContentView().setText(_payCode);

        // A missing bv_expire_date shows R.string.undefineded in the undefined colour instead of
        // an empty row.
        if(_expireDate!=null){
            expireDate.getContentView().setText(_expireDate);
        }else{
            expireDate.getContentView().setText(R.string.undefineded);
            expireDate.getContentView().setTextColor(getResources().getColor(R.color.text_undefined_color));
        }
        price.getContentView().setText(_price);

        // Both punch images get the same colour: for punchWhite false the left test picks green
        // and the negated right test also picks green.
        punchLeft.setImageResource(punchWhite ? R.mipmap.bill_material_punch_white : R.mipmap.bill_material_punch_green);
        punchRight.setImageResource(!punchWhite ? R.mipmap.bill_material_punch_green : R.mipmap.bill_material_punch_white);
    }

    /**
     * Keeps the field and images in step; calling it after setPunchGray returns the punches to
     * white or green.
     */
    public void setPunchWhite(boolean punchWhite) {
        this.punchWhite = punchWhite;
        punchLeft.setImageResource(punchWhite ? R.mipmap.bill_material_punch_white : R.mipmap.bill_material_punch_green);
        punchRight.setImageResource(!punchWhite ? R.mipmap.bill_material_punch_green : R.mipmap.bill_material_punch_white);
    }
    /**
     * Turns both punches gray without changing punchWhite, so a later setPunchWhite replaces the
     * gray.
     */
    public void setPunchGray(boolean punchWhite) {
        punchLeft.setImageResource(R.mipmap.bill_material_punch_gray);
        punchRight.setImageResource(R.mipmap.bill_material_punch_gray);
    }

    /**
     * A null bill leaves all rows untouched, but the long-click listeners below are attached in
     * every case and read whatever text the rows then show.
     */
    public void setBill(PayBill tempBill) {

        if(tempBill != null){
            billIcon.setImageResource(tempBill.getBillViewIconRes());
            billTitle.setText(tempBill.toString());
            billHouseTitle.setText(tempBill.houseToString());
            // Non-empty extra info replaces the bill code: Fine bills label it with car_name,
            // Phone bills with extra_name_phone and any other company with extra_name_mobile.
            if(tempBill.getBill().getExtraInfo()!=null && !tempBill.getBill().getExtraInfo().equals("")){
                if(tempBill.getBillCompany().equals(Bill.BillCompany.Fine))
                    billCode.getTitleView().setText(getResources().getString(R.string.car_name));
                else if(tempBill.getBillCompany().equals(Bill.BillCompany.Phone))
                    billCode.getTitleView().setText(getResources().getString(R.string.extra_name_phone));
                else
                    billCode.getTitleView().setText(getResources().getString(R.string.extra_name_mobile));
                billCode.getContentView().setText(tempBill.getBill().getExtraInfo());
            }else {
                // Restores the layout's title in case an earlier bill on this reused view swapped
                // it; the pattern "#" prints the code without grouping or fraction digits.
                billCode.getTitleView().setText(billCodeTitle);
                billCode.getContentView().setText(new DecimalFormat("#").format(tempBill.billCode));
            }
            payCode.getContentView().setText(new DecimalFormat("#").format(tempBill.payCode));
            if (tempBill.ExpiredTime != null) {
                // The colour is reset first because ui_init or a previous bill without a date may
                // have left the undefined colour on this view.
                expireDate.getContentView().setTextColor(expireDateColors);
                // Three cases from getRemainedDay: above 0 puts the count with fixed text in
                // leftDays and before the date from TimeUtil.getShamsidate; 0 shows a fixed word
                // and a count of 0; -1 (past or unparsable) shows only the date and hides leftDays
                // while keeping its space.
                if (getRemainedDay(tempBill.ExpiredTime) > 0) {
                    leftDays.setVisibility(View.VISIBLE);
                    leftDays.setText(new DecimalFormat("#").format(getRemainedDay(tempBill.ExpiredTime)) + " روز " + "مانده");
                    expireDate.getContentView().setText("(" + new DecimalFormat("#").format(getRemainedDay(tempBill.ExpiredTime)) + " روز) " + TimeUtil.getShamsidate(tempBill.ExpiredTime));
                } else if (getRemainedDay(tempBill.ExpiredTime) == 0) {
                    leftDays.setVisibility(View.VISIBLE);
                    leftDays.setText("امروز");
                    expireDate.getContentView().setText("(" + new DecimalFormat("#").format(getRemainedDay(tempBill.ExpiredTime)) + " روز) " + TimeUtil.getShamsidate(tempBill.ExpiredTime));
                } else {
                    expireDate.getContentView().setText(TimeUtil.getShamsidate(tempBill.ExpiredTime));
                    leftDays.setVisibility(View.INVISIBLE);
                }
            } else {
                leftDays.setVisibility(View.INVISIBLE);
                expireDate.getContentView().setText(R.string.undefineded);
                expireDate.getContentView().setTextColor(getResources().getColor(R.color.text_undefined_color));
            }
            // Worked example: a 6-character price title plus the 5-character suffix (space
            // included) gives a length of 11; span 0..6 is scaled 1.4, span 7..11 is gray and
            // scaled 0.9, and the space at index 6 gets neither.
            String financialValue = tempBill.getPriceTitle();
            financialValue += " ریال";
            SpannableStringBuilder priceWithSmallRiyal = new SpannableStringBuilder(financialValue);

//          set Riyal sign to be color of gray
            priceWithSmallRiyal.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_gray)), tempBill.getPriceTitle().length() + 1, financialValue.length(),Spanned.SPAN_INCLUSIVE_INCLUSIVE);
//          set financial value to be large
            priceWithSmallRiyal.setSpan(new RelativeSizeSpan(1.4f), 0, tempBill.getPriceTitle().length(), 0);
//          set Riyal sign to be smaller size
            priceWithSmallRiyal.setSpan(new RelativeSizeSpan(0.9f), tempBill.getPriceTitle().length() + 1, financialValue.length(), 0);

            price.getContentView().setText(priceWithSmallRiyal);

            if (tempBill.isPayed())
                isPayedImage.setVisibility(View.VISIBLE);
            else
                isPayedImage.setVisibility(View.GONE);
            if (tempBill.AddWay != null && tempBill.AddWay.equals(PayBill.AddWays.sabzpardaz))
                sabzpardazStamp.setVisibility(VISIBLE);
            else
                sabzpardazStamp.setVisibility(GONE);
        }


        // Each setBill call replaces these listeners. The clip label is the row title and the text
        // is the row content after Utils.arabicToDecimal, both read at long-press time so they
        // match what is displayed; returning true consumes the long press.
        billCode.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyToClipBoard(getContext(), billCode.getTitleView().getText().toString(), Utils.arabicToDecimal(billCode.getContentView().getText().toString()));
                return true;
            }
        });
        payCode.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyToClipBoard(getContext(), payCode.getTitleView().getText().toString(), Utils.arabicToDecimal(payCode.getContentView().getText().toString()));
                return true;
            }
        });

    }

    /**
     * Long.valueOf throws NumberFormatException for ids that aren't plain decimal numbers, null
     * included.
     */
    public PayBill getBill(String billId, String payId) {

        return PayBill.get(Long.valueOf(billId), Long.valueOf(payId));
    }

    public RelativeLayout getBillIconBack() {
        return billIconBack;
    }

    public ImageView getBillIcon() {
        return billIcon;
    }

    /**
     * t applies to the titles and row texts, in bold style on the two titles, but the price
     * content always stays in Static.Fonts.getFontBold; paint flags are ORed into the existing
     * ones.
     */
    public void setTypeface(Typeface t) {
        billTitle.setTypeface(t, Typeface.BOLD);
        billHouseTitle.setTypeface(t, Typeface.BOLD);
        billCode.getTitleView().setTypeface(t);
        payCode.getTitleView().setTypeface(t);
        expireDate.getTitleView().setTypeface(t);
        price.getTitleView().setTypeface(t);
        billCode.getContentView().setTypeface(t);
        payCode.getContentView().setTypeface(t);
        expireDate.getContentView().setTypeface(t);
        price.getContentView().setTypeface(Static.Fonts.getFontBold());
        billTitle.setPaintFlags(billTitle.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        billHouseTitle.setPaintFlags(billHouseTitle.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }

    public TextView getBillHouseTitle() {
        return billHouseTitle;
    }

    public TextView getBillTitle() {
        return billTitle;
    }

    public ImageView getIsPayedImage() {
        return isPayedImage;
    }

    public BillDetailsView getBillCode() {
        return billCode;
    }

    public BillDetailsView getPayCode() {
        return payCode;
    }

    public BillDetailsView getExpireDate() {
        return expireDate;
    }

    public BillDetailsView getPrice() {
        return price;
    }

    public ImageView getBuildingAssignIcon() {
        return buildingAssignIcon;
    }

    /**
     * Replaces the primary clip with a plain-text clip carrying the given label; the context only
     * serves to reach the clipboard service.
     */
    public static void copyToClipBoard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }
}
