/*
 * Shows one invoice card with a title, category, month, expiry date, a total price in rials and a
 * paid marker, all inflated from a layout into this LinearLayout. Each constructor calls ui_init,
 * which reads the punch colour attribute, inflates the layout, looks up the child views, blanks
 * their text and picks the punch image, so the child views exist before any setter runs. setFactor
 * fills the card from a BuildingCartableManager and sums its fix and item amounts into the price.
 * setGroupFactor fills it from a GroupCartable, uses that object's amount as it is, and takes the
 * paid state from a separate status argument. setPunchWhite and setTypeface restyle the card after
 * construction.
 */
package com.lannedor.billpay.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.timeDate.SolarDate;
import com.lannedor.billpay.utils.timeDate.TimeUtil;

import java.text.DecimalFormat;

public class FactorView  extends LinearLayout {

    protected TextView factorTile;
    protected BillDetailsView factor_category, factor_month, factor_expire_date, factor_price;
    ImageView isPayedImg;
    TextView leftDays;
    /**
     * True selects the white punch image and false the green one. It defaults to false when built
     * from XML without the attribute, and to true when built in code.
     */
    public boolean punchWhite;
    ImageView punch_right;


    public FactorView(Context context) {
        super(context);
        ui_init(0, null);
    }

    public FactorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ui_init(0, attrs);
    }

    @SuppressLint("NewApi")
    public FactorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ui_init(defStyleAttr, attrs);
    }

    /**
     * Attributes are read before inflating because the punch image depends on punchWhite. On API
     * 17 and later the card is forced left-to-right so it does not mirror under a right-to-left
     * locale.
     */
    @SuppressLint("WrongViewCast")
    private void ui_init(int defStyleAttr, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FactorView, defStyleAttr, 0);

            punchWhite = ta.getBoolean(R.styleable.FactorView_fv_punch_white, false);
            ta.recycle();
        }
        else
        {
            // Instances built in code have no attribute set, so they get the white punch.
            punchWhite = true;
        }

        inflate(getContext(), R.layout.view_factor, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);


        factorTile = (TextView) findViewById(R.id.title);
        factor_category = (BillDetailsView) findViewById(R.id.factor_category);
        factor_month = (BillDetailsView) findViewById(R.id.factor_month);
        factor_expire_date = (BillDetailsView) findViewById(R.id.factor_expire_date);
        factor_price = (BillDetailsView) findViewById(R.id.factor_price);
        // The price row shows no title, only the formatted amount set later.
        factor_price.getTitleView().setText("");
        isPayedImg = (ImageView) findViewById(R.id.isPayed_id);
        leftDays = (TextView) findViewById(R.id.left_days);

        factorTile.setText("");
        factor_category.getContentView().setText("");
        factor_month.getContentView().setText("");
        factor_expire_date.getContentView().setText("");
        factor_price.getContentView().setText("");

        factor_price.getContentView().setTypeface(Static.Fonts.getFontBold());
        punch_right = (ImageView) findViewById(R.id.punch_right);
        punch_right.setImageResource(punchWhite ? R.mipmap.bill_material_punch_white_factor : R.mipmap.bill_material_punch_green_factor);
    }

    public void setPunchWhite(boolean punchWhite) {
        this.punchWhite = punchWhite;
        punch_right.setImageResource(punchWhite ? R.mipmap.bill_material_punch_white_factor : R.mipmap.bill_material_punch_green_factor);
    }

    /**
     * A null manager leaves the card untouched. getShareMonth must hold numeric text because
     * Integer.parseInt reads it, and every non-null fix or item amount must parse as a long.
     * Otherwise a NumberFormatException escapes. getPayment_status must be non-null for the paid
     * check at the end.
     */
    public void setFactor(BuildingCartableManager buildingCartableManager) {
        Long sumAllCost = Long.valueOf(0);
        if (buildingCartableManager != null) {
            factor_category.getContentView().setText(buildingCartableManager.getTitle());
            factorTile.setText(String.valueOf(buildingCartableManager.getBuildingUnitName()));
            factor_month.getContentView().setText(SolarDate.getMonthName(Integer.parseInt(buildingCartableManager.getShareMonth())) + " " + buildingCartableManager.getShareYear());
            if (buildingCartableManager.getExpireDate() != null) {
                // A positive day count shows the number followed by the Persian days-left suffix,
                // for example 3 gives "3" and the suffix. Zero shows the today label, and a past
                // date hides the label. The expiry date is shown in the Shamsi calendar in all
                // three cases.
                if (BillView.getRemainedDay(buildingCartableManager.getExpireDate()) > 0) {
                    leftDays.setVisibility(VISIBLE);
                    leftDays.setText((new DecimalFormat("#").format(BillView.getRemainedDay(buildingCartableManager.getExpireDate())) + " روز مانده"));
                    factor_expire_date.getContentView().setText(TimeUtil.getShamsidate(buildingCartableManager.getExpireDate()));

                } else if (BillView.getRemainedDay(buildingCartableManager.getExpireDate()) == 0) {
                    leftDays.setVisibility(VISIBLE);
                    leftDays.setText("امروز");
                    factor_expire_date.getContentView().setText(TimeUtil.getShamsidate(buildingCartableManager.getExpireDate()));

                } else {
                    factor_expire_date.getContentView().setText(TimeUtil.getShamsidate(buildingCartableManager.getExpireDate()));
                    leftDays.setVisibility(INVISIBLE);
                }
            } else {
                leftDays.setVisibility(INVISIBLE);
                factor_expire_date.getContentView().setText(R.string.undefineded);
                // This is the only branch that sets the date's text colour. No other branch sets
                // it back, so a reused view keeps the undefined colour.
                factor_expire_date.getContentView().setTextColor(getResources().getColor(R.color.text_undefined_color));
            }


            // Fixes and items are added into one total, and null lists and null amounts are
            // skipped. For example, fixes of 100000 and 50000 plus one item of 25000 give 175000.
            if (buildingCartableManager.getFixes() != null)
                for (BuildingCartableFixManager fix : buildingCartableManager.getFixes()) {
                    if (fix.getAmount() != null) {
                        sumAllCost += Long.parseLong(fix.getAmount());
                    }
                }

            if (buildingCartableManager.getItems() != null)
                for (BuildingCartableFixManager item : buildingCartableManager.getItems()) {
                    if (item.getAmount() != null) {
                        sumAllCost += Long.parseLong(item.getAmount());
                    }
                }

            // One space joins the amount and the rial suffix, so the suffix starts at the
            // separated amount's length plus one. For a separated amount of seven characters, the
            // amount span covers 0 to 7 and the suffix spans 8 to the end, skipping the space.
            String ss = Utils.addThousandsSeparator(sumAllCost) + " ریال";
            SpannableStringBuilder sb = new SpannableStringBuilder(ss);

            ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.text_color_gray));

            // Gray color for the currency suffix
            sb.setSpan(fcs, Utils.addThousandsSeparator(sumAllCost).length() + 1, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // Enlarge the amount
            RelativeSizeSpan rss = new RelativeSizeSpan(1.4F);
            // The amount is drawn 1.4 times larger, while the grey suffix shrinks to 0.9 times.
            sb.setSpan(rss, 0, Utils.addThousandsSeparator(sumAllCost).length(), 0);

            RelativeSizeSpan rssReal = new RelativeSizeSpan(0.9f);
            sb.setSpan(rssReal, Utils.addThousandsSeparator(sumAllCost).length() + 1, ss.length(), 0);
            factor_price.getContentView().setText(sb);
        }
        // The paid icon is visible only for the paied status and is GONE for every other status.
        if (buildingCartableManager != null)
            isPayedImg.setVisibility(buildingCartableManager.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied) ? VISIBLE : GONE);
    }


    /**
     * Unlike setFactor, this method titles the card with the month and year instead of a unit
     * name, parses the amount from one string and shows no days-left label. The paid icon follows
     * paymentStatus, which must be non-null. A null cartable leaves everything unchanged,
     * including the paid icon.
     */
    public void setGroupFactor(GroupCartable buildingCartableManager, ApiCartable.FactorStatus paymentStatus) {
        if (buildingCartableManager != null) {
            factor_category.getContentView().setText(buildingCartableManager.getGroupTitle());
            factorTile.setText(SolarDate.getMonthName(Integer.parseInt(buildingCartableManager.getShareMonth())) + " " + buildingCartableManager.getShareYear());
            if (buildingCartableManager.getExpireDate() != null) {
                    factor_expire_date.getContentView().setText(TimeUtil.getShamsidate(buildingCartableManager.getExpireDate()));
            } else {
                factor_expire_date.getContentView().setText(R.string.undefineded);
            }


            // getAmount must parse as a long. The amount is enlarged 1.6 times, and the suffix
            // gets no grey or size span.
            String ss = Utils.addThousandsSeparator(Long.parseLong(buildingCartableManager.getAmount())) + " ریال";
            SpannableStringBuilder sb = new SpannableStringBuilder(ss);

            // Enlarge the amount
            RelativeSizeSpan rss = new RelativeSizeSpan(1.6F);
            sb.setSpan(rss, 0, Utils.addThousandsSeparator(Long.parseLong(buildingCartableManager.getAmount())).length(), 0);
            factor_price.getContentView().setText(sb);

            isPayedImg.setVisibility(paymentStatus.equals(ApiCartable.FactorStatus.paid) ? VISIBLE : GONE);
        }
    }

    /**
     * The typeface applies to the card title and to the title views of the four detail rows.
     * Content views keep their fonts, so the price stays bold.
     */
    public void setTypeface(Typeface typeface) {
        factorTile.setTypeface(typeface);
        factor_month.getTitleView().setTypeface(typeface);
        factor_expire_date.getTitleView().setTypeface(typeface);
        factor_price.getTitleView().setTypeface(typeface);
        factor_category.getTitleView().setTypeface(typeface);
    }


}
