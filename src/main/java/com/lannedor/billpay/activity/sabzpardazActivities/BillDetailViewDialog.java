/*
 * Shows a read-only detail screen for one stored payment record, whose id arrives as the int extra
 * "EXTRA_PAYBILLID". ui_init inflates the layout, binds the twelve DetailsView rows, gives their
 * values a base text colour and sets up the action bar. onResume then reads the id, loads the
 * record with PayBill.get and passes it to setPayBill, which fills the rows and recolours some of
 * them. Because setPayBill writes into the views bound in ui_init, that binding has to have run
 * before onResume fills them. The rows are refilled on every resume, so returning to the screen
 * shows the record's current stored state.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.widget.DetailsView;

import java.sql.SQLException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BillDetailViewDialog extends BaseActivity {
    /**
     * Id read in the last onResume; Bundle.getInt gives 0 when the extras exist but lack the key.
     */
    int payBillId;
    DetailsView type;
    DetailsView status;
    DetailsView province;
    DetailsView billCode;
    DetailsView payCode;
    DetailsView price;
    DetailsView payTime;
    DetailsView payedWay;
    DetailsView debit;
    DetailsView house;
    DetailsView period;
    DetailsView thisPeriod;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        isMain = false;

    }

    @Override
    protected void ui_init() {

        super.ui_init();
        // The layout must be inflated before any findViewById below, or every lookup returns null.
        setContentView(R.layout.dialog_bill_detail);

        type = (DetailsView) findViewById(R.id.type);
        status = (DetailsView) findViewById(R.id.status);
        province = (DetailsView) findViewById(R.id.province);
        billCode = (DetailsView) findViewById(R.id.billCode);
        payCode = (DetailsView) findViewById(R.id.payCode);
        price = (DetailsView) findViewById(R.id.price);
        payTime = (DetailsView) findViewById(R.id.payTime);
        payedWay = (DetailsView) findViewById(R.id.payWay);
        debit = (DetailsView) findViewById(R.id.bedehi);
        house = (DetailsView) findViewById(R.id.house);
        period = (DetailsView) findViewById(R.id.periods);
        thisPeriod = (DetailsView) findViewById(R.id.period);

        // Base colour for every value; setPayBill later overrides it for status, payTime (unpaid
        // only), debit, house and period.
        type.getContentView().setTextColor(getResources().getColor(R.color.text_color));
        status.getContentView().setTextColor(getResources().getColor(R.color.text_color));
        province.getContentView().setTextColor(getResources().getColor(R.color.text_color));
        billCode.getContentView().setTextColor(getResources().getColor(R.color.text_color));
        payCode.getContentView().setTextColor(getResources().getColor(R.color.text_color));
        price.getContentView().setTextColor(getResources().getColor(R.color.text_color));
        payTime.getContentView().setTextColor(getResources().getColor(R.color.text_color));
        payedWay.getContentView().setTextColor(getResources().getColor(R.color.text_color));
        debit.getContentView().setTextColor(getResources().getColor(R.color.text_color));
        house.getContentView().setTextColor(getResources().getColor(R.color.text_color));
        period.getContentView().setTextColor(getResources().getColor(R.color.text_color));
        thisPeriod.getContentView().setTextColor(getResources().getColor(R.color.text_color));

        // With no action bar the header setup is skipped; otherwise the menu icon is hidden and
        // the back arrow behaves like the system back key.
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.setTitle("جزئیات قبض");
            actionBar.getBack().setVisibility(View.VISIBLE);
            actionBar.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { onBackPressed(); }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A launch without extras leaves all rows as the layout defines them.
        if (getIntent() != null && getIntent().getExtras() != null) {
             payBillId = getIntent().getExtras().getInt("EXTRA_PAYBILLID");
            setPayBill(PayBill.get(payBillId));
        }

    }

    /**
     * Does nothing for a null record; otherwise each row's text and colour comes from the record's
     * fields, with a placeholder in gray wherever a value is missing.
     */
    private void setPayBill(PayBill payBill) {

        if (payBill != null) {

            // The company enum's ordinal indexes Bill.DEF_TITLE, so that array must follow the
            // enum's declaration order; with no company the row keeps its layout text.
            if (payBill.getBillCompany() != null)
                type.getContentView().setText(Bill.DEF_TITLE[payBill.getBillCompany().ordinal()]);

            // Gray is the default status colour: Expire and NoPayed turn it red, Payed turns it
            // green, and ErrorPay and Postponed stay gray.
            status.getContentView().setTextColor(getResources().getColor(R.color.text_color_gray));
            // isExpired() is called for its effect on the bill state
            if (!payBill.isPayed())
                payBill.isExpired();
            // State is read only after the isExpired call above, so the label reflects any change
            // that call made.
            switch (payBill.State)
            {
                case Expire:
                    status.getContentView().setText(Bill.BillState.Expire.toString());
                    status.getContentView().setTextColor(getResources().getColor(R.color.red_text_color));
                    break;
                case ErrorPay:
                    status.getContentView().setText(Bill.BillState.ErrorPay.toString());
                    break;
                case Postponed:
                    status.getContentView().setText(Bill.BillState.Postponed.toString());
                    break;
                case NoPayed:
                    status.getContentView().setText(Bill.BillState.NoPayed.toString());
                    status.getContentView().setTextColor(getResources().getColor(R.color.red_text_color));
                    break;
                case Payed:
                    status.getContentView().setText(Bill.BillState.Payed.toString());
                    status.getContentView().setTextColor(getResources().getColor(R.color.green_text_color));
                    break;
            }

            // The province comes from a database lookup on the bill code; an SQLException shows
            // the placeholder instead of failing the screen.
            try {
                province.getContentView().setText(Bill.getProvinceNameFromBillCode(payBill.billCode));
            } catch (SQLException e) {
                province.getContentView().setText("(مشخص نشده)");
            }

            billCode.getContentView().setText(String.valueOf(payBill.billCode));
            payCode.getContentView().setText(String.valueOf(payBill.payCode));

            price.getContentView().setText(payBill.getPriceTitle());

            // Paid records show the payment date and the payment-way row; unpaid ones show the
            // deadline and hide that row. The backgrounds of the rows below shift by one between
            // the two cases, so the visible rows keep alternating white_back and white.
            if (payBill.isPayed()) {
                payTime.getContentView().setText((payBill.PayTime == null) ? "(مشخص نشده)" : TimeUtil.getShamsidate(payBill.PayTime));
                payTime.getTitleView().setText("تاریخ پرداخت");
                payedWay.setVisibility(View.VISIBLE);
                // A null payWay leaves the row's text unchanged; both mobile-bank variants show
                // the same string resource.
                if (payBill.payWay != null)
                    switch (payBill.payWay) {
                        case manual:
                            payedWay.getContentView().setText("دستی");
                            break;
                        case online:
                            payedWay.getContentView().setText("سبزپرداز");
                            break;
                        case mobliebank:
                            payedWay.getContentView().setText(getResources().getString(R.string.banket_app_name));
                            break;
                        case mobilebank_external:
                            payedWay.getContentView().setText(getResources().getString(R.string.banket_app_name));
                            break;
                    }

                payedWay.setBackgroundColor(getResources().getColor(R.color.white_back));
                debit.setBackgroundColor(getResources().getColor(R.color.white));
                house.setBackgroundColor(getResources().getColor(R.color.white_back));
                period.setBackgroundColor(getResources().getColor(R.color.white));

            } else {
                payTime.getContentView().setText((payBill.ExpiredTime == null) ? "(مشخص نشده)" : TimeUtil.getShamsidate(payBill.ExpiredTime));
                payTime.getTitleView().setText("مهلت پرداخت");
                // The deadline text is gray when it is missing and uses the normal colour when it
                // is present.
                payTime.getContentView().setTextColor((payBill.ExpiredTime == null) ? getResources().getColor(R.color.text_color_gray) : getResources().getColor(R.color.text_color));
                payedWay.setVisibility(View.GONE);
                debit.setBackgroundColor(getResources().getColor(R.color.white_back));
                house.setBackgroundColor(getResources().getColor(R.color.white));
                period.setBackgroundColor(getResources().getColor(R.color.white_back));
            }

            // A Debit of exactly 0 is treated as unknown and shown as the gray placeholder, not as
            // a zero amount.
            debit.getContentView().setText((payBill.Debit !=0) ? payBill.getDebitTitle() : "(مشخص نشده)");
            debit.getContentView().setTextColor((payBill.Debit !=0) ? getResources().getColor(R.color.text_color) : getResources().getColor(R.color.text_color_gray));
            house.getContentView().setText((payBill.getHouse() == null) ? "(متصل نشده)" : payBill.getHouse().title.toString());
            house.getContentView().setTextColor((payBill.getHouse() == null) ? getResources().getColor(R.color.text_color_gray) : getResources().getColor(R.color.text_color));
            // Counts the other records sharing this bill code: the list from PayBill.get(billCode)
            // includes this one, so 3 records show "2 مورد" and fewer than 2 show the placeholder.
            period.getContentView().setText((PayBill.get(payBill.billCode).size() >= 2) ? String.valueOf(PayBill.get(payBill.billCode).size()-1) + " مورد" : "(افزوده نشده)");
            period.getContentView().setTextColor((PayBill.get(payBill.billCode).size() >= 2) ? getResources().getColor(R.color.text_color) : getResources().getColor(R.color.text_color_gray));
            thisPeriod.getContentView().setText(payBill.getFullPeriod());

        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy makes the library's font settings apply to
        // the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
