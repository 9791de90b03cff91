/*
 * Screen showing the details of one stored bill payment record. ui_init inflates the layout, binds
 * the twelve DetailsView rows, gives each the default text colour and sets up the action bar.
 * onResume reads the record id from the EXTRA_PAYBILLID extra, loads it with PayBill.get and hands
 * it to setPayBill, which fills every row. What is shown depends on whether the bill is paid: a
 * paid bill shows its payment date and how it was paid, while an unpaid one shows its deadline and
 * hides the payment-way row.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.widget.DetailsView;

import java.sql.SQLException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BillDetailViewDialog extends BaseActivity {

    DetailsView billCode;
    DetailsView province;
    DetailsView payCode;
    DetailsView payTime;
    DetailsView debit;
    DetailsView payedWay;
    DetailsView thisPeriod;
    DetailsView price;
    DetailsView house;
    DetailsView period;
    DetailsView type;
    DetailsView status;
    int payBillId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();

        // The layout must be set before the findViewById calls below, or they return null.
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

        // Default colour only; setPayBill later recolours status, payTime, debit, house and period
        // as the data requires.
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

        // The action bar may be absent; when present, its back arrow just runs onBackPressed.
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.setTitle("جزئیات قبض");
            actionBar.getBack().setVisibility(View.VISIBLE);
            actionBar.getBack().setOnClickListener(view -> onBackPressed());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reloads the record from the
        // database. getInt returns 0 when the extra is missing.
        if (getIntent() != null && getIntent().getExtras() != null) {

            payBillId = getIntent().getExtras().getInt("EXTRA_PAYBILLID");

            setPayBill(PayBill.get(payBillId));
        }

    }

    /**
     * Fills all rows from one record; a null record leaves the rows as the layout defines them.
     */
    private void setPayBill(PayBill payBill) {

        if (payBill != null) {
            if (payBill.getBillCompany() != null)
                type.getContentView().setText(Bill.DEF_TITLE[payBill.getBillCompany().ordinal()]);

            // Grey is the fallback for Postponed and ErrorPay, which set no colour of their own.
            status.getContentView().setTextColor(getResources().getColor(R.color.text_color_gray));
            // The return value is discarded; the call only runs for unpaid bills, before State is
            // read below.
            if (!payBill.isPayed()) {
                payBill.isExpired();
            }
            // Payed shows green, NoPayed and Expire show red, and the other states keep the grey
            // set above.
            switch (payBill.State) {
                case Payed:
                    status.getContentView().setText(Bill.BillState.Payed.toString());
                    status.getContentView().setTextColor(getResources().getColor(R.color.green_text_color));
                    break;
                case NoPayed:
                     status.getContentView().setText(Bill.BillState.NoPayed.toString());
                    status.getContentView().setTextColor(getResources().getColor(R.color.red_text_color));
                    break;
                case Postponed:
                     status.getContentView().setText(Bill.BillState.Postponed.toString());
                    break;
                case ErrorPay:
                     status.getContentView().setText(Bill.BillState.ErrorPay.toString());
                    break;
                case Expire:
                     status.getContentView().setText(Bill.BillState.Expire.toString());
                    status.getContentView().setTextColor(getResources().getColor(R.color.red_text_color));
                    break;
            }
            // The province is derived from the bill code; if the database lookup throws, a
            // placeholder is shown instead.
            try {
                province.getContentView().setText(Bill.getProvinceNameFromBillCode(payBill.billCode));
            } catch (SQLException e) {
                province.getContentView().setText("(مشخص نشده)");

            }
            billCode.getContentView().setText(String.valueOf(payBill.billCode));
            payCode.getContentView().setText(String.valueOf(payBill.payCode));
            price.getContentView().setText(payBill.getPriceTitle());


            // On a paid bill, the date row shows when it was paid; otherwise, the else branch
            // shows the deadline.
            if (payBill.isPayed()) {
                payTime.getContentView().setText(payBill.payTime == null ? "(مشخص نشده)" : TimeUtil.getShamsidate(payBill.payTime));
                payTime.getTitleView().setText("تاریخ پرداخت");
                payedWay.setVisibility(View.VISIBLE);
                // A null payWay leaves the row's text as the layout set it. Both mobile bank
                // variants show the same string.
                if (payBill.payWay != null) {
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
                }

                // These backgrounds alternate because the payment-way row is shown here and hidden
                // in the else branch, so the striping stays even either way.
                payedWay.setBackgroundColor(getResources().getColor(R.color.white_back));
                debit.setBackgroundColor(getResources().getColor(R.color.white));
                house.setBackgroundColor(getResources().getColor(R.color.white_back));
                period.setBackgroundColor(getResources().getColor(R.color.white));

            } else {
                payTime.getContentView().setText(payBill.ExpiredTime == null ? "(مشخص نشده)" : TimeUtil.getShamsidate(payBill.ExpiredTime));
                payTime.getTitleView().setText("مهلت پرداخت");

                // A missing deadline is greyed like the other placeholders.
                payTime.getContentView().setTextColor(payBill.ExpiredTime == null ? getResources().getColor(R.color.text_color_gray) : getResources().getColor(R.color.text_color));
                payedWay.setVisibility(View.GONE);
                debit.setBackgroundColor(getResources().getColor(R.color.white_back));
                house.setBackgroundColor(getResources().getColor(R.color.white));
                period.setBackgroundColor(getResources().getColor(R.color.white_back));

            }

            // A Debit of 0 is treated as unknown and shown as a grey placeholder.
            debit.getContentView().setText(payBill.Debit != 0 ? payBill.getDebitTitle() : "(مشخص نشده)");
            debit.getContentView().setTextColor(payBill.Debit!=0?getResources().getColor(R.color.text_color):getResources().getColor(R.color.text_color_gray));

            house.getContentView().setText(payBill.getHouse() == null ? "(متصل نشده)" : payBill.getHouse().title);
            house.getContentView().setTextColor(payBill.getHouse() == null ? getResources().getColor(R.color.text_color_gray) : getResources().getColor(R.color.text_color));


            // PayBill.get with a bill code yields the records for that bill, and the count minus
            // one is the number of other periods. With 3 records it shows "2 مورد"; with one
            // record it shows the placeholder. The query runs again for each use.
            period.getContentView().setText(PayBill.get(payBill.billCode).size() >= 2 ? (PayBill.get(payBill.billCode).size() - 1) + " مورد" : "(افزوده نشده)");
            period.getContentView().setTextColor(PayBill.get(payBill.billCode).size() >= 2 ? getResources().getColor(R.color.text_color) : getResources().getColor(R.color.text_color_gray));

            thisPeriod.getContentView().setText(payBill.getFullPeriod());


        }

    }

    /**
     * Wraps the context with Calligraphy so the custom fonts apply to this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
