package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.eventbus.RefreshBillsEvent;
import com.lannedor.billpay.utils.PardakhtUtil;

import org.greenrobot.eventbus.EventBus;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Opened by the pay action of a bill notification (SmsUtil.sendNotification): pays the bill named
 * by the "EXTRA_PAYBILLID" extra, as the pay button of PayBillViewActivity does, and closes when
 * the payment is done or cancelled.
 */
public class NotificationDialogActivity extends AppCompatActivity {

    View layoutProgressBar;
    PardakhtUtil pardakhtUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_dialog);
        layoutProgressBar = findViewById(R.id.layoutProgressBar);

        PayBill payBill = PayBill.get(getIntent().getIntExtra("EXTRA_PAYBILLID", -1));
        // The bill may have been deleted since the notification was posted.
        if (payBill == null) {
            finish();
            return;
        }
        pardakhtUtil = new PardakhtUtil(this, payBill, PayBill.billPaymentType.CardShetabi, layoutProgressBar) {
            @Override
            public void payComplete(PayBill payBill, boolean READONLY) {
                EventBus.getDefault().post(new RefreshBillsEvent());
                finish();
            }

            @Override
            public void payCancel() {
                finish();
            }
        };
        // A bill left in ErrorPay is not paid here: PardakhtUtil has opened its detail screen.
        if (payBill.State.equals(Bill.BillState.ErrorPay))
            finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment gateway answers with request code 1, as in PayBillViewActivity.
        if (data != null && requestCode == 1)
            pardakhtUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
