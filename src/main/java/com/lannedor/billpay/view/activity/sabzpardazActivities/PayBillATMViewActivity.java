/*
 * Shows a PayBill record in landscape, with a Code 128 barcode built from its bill and pay codes
 * and detail rows for the codes, company title and price. ui_init reads EXTRA_PAYBILLID, loads the
 * record with PayBill.get and passes it to setPayBill, which renders the barcode and fills or
 * clears the rows. The three onGenerateBarcodeRequest overloads form a chain: record, then
 * validated numeric codes, then a zero-padded 26-digit string, then a ZXing bit matrix sized to
 * the display, then a bitmap. The scan callbacks of BarcodeService do nothing here.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.callback.BarcodeScanCompleteListener;
import com.lannedor.billpay.callback.BarcodeService;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.utils.MatrixToImageWriter;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.widget.DetailsView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.oned.Code128Writer;

@SuppressLint("NewApi")
public class PayBillATMViewActivity extends BaseActivity implements BarcodeService {
    public static final String EXTRA_PAYBILLID = "EXTRA_PAYBILLID";
    protected ImageView barcode;
    protected DetailsView txt_billtitle, txt_price, bill_code, pay_code;
    protected PayBill payBill;

    @Override
    public void onStart() {
        activityTAG = "PayBillATMViewActivity";
        super.onStart();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // portrait is cleared before super.onCreate so the base class reads the landscape setting
        // during its own setup.
        portrait = false;
        super.onCreate(savedInstanceState);
        // force this activity to be in landscape mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Set after super.onCreate, so this value replaces whatever the base class set during
        // creation.
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_paybill_atmview);
        setSelectedSlidingBarItem(null);
        setTitle(getString(R.string.barcode_show));

        barcode =  (ImageView) findViewWithId(R.id.barcode);
        txt_billtitle = (DetailsView) findViewWithId(R.id.txt_billtitle);
        txt_price = (DetailsView) findViewWithId(R.id.txt_price);
        bill_code = (DetailsView) findViewWithId(R.id.bill_code);
        pay_code = (DetailsView) findViewWithId(R.id.pay_code);


        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if (getIntent() != null) {
            // A missing extra passes -1 to PayBill.get.
            PayBill payBill = PayBill.get(getIntent().getIntExtra(EXTRA_PAYBILLID, -1));
            setPayBill(payBill);
        }
    }
    @Override
    public void ui_init_actionbar() {
        super.ui_init_actionbar();
        actionBar.getMenuIcon().setVisibility(View.GONE);
    }
    protected void setPayBill(PayBill payBill) {
        this.payBill = payBill;

        // The barcode is built before the null check; a null record yields a null bitmap, which
        // clears the image.
        barcode.setImageBitmap(onGenerateBarcodeRequest(payBill));

        // With no record, all four detail rows are cleared instead of keeping earlier content.
        if (payBill == null){
            bill_code.getContentView().setText(null);
            pay_code.getContentView().setText(null);
            txt_billtitle.getContentView().setText(null);
            txt_price.getContentView().setText(null);
        }else {
            bill_code.getContentView().setText(String.valueOf(payBill.billCode));
            pay_code.getContentView().setText(String.valueOf(payBill.payCode));
            txt_billtitle.getContentView().setText(payBill.getBillCompany().toFarsiString());
            txt_price.getContentView().setText(payBill.getPriceTitle());
        }

    }

    protected PayBill getPayBill(){
        return payBill;
    }

    @Override
    public Bitmap onGenerateBarcodeRequest(PayBill payBill) {
        if (payBill == null)
            return null;
        return onGenerateBarcodeRequest(payBill.billCode, payBill.payCode);
    }


    @Override
    public void onScanBarcodeRequest(BarcodeScanCompleteListener barcodeCompleteRequestTask) {

    }

    @Override
    public void onBarcodeScanComplete(IntentResult intentResult, long billCode, long payCode) {

    }

    @Override
    public Bitmap onGenerateBarcodeRequest(long billCode, long payCode) {
        // Both codes must pass the Bill validity checks, and the pay code is checked against its
        // bill code; otherwise no barcode is produced.
        if (!Bill.isBillCodeValid(billCode) || !Bill.isPayCodeValid(billCode, payCode))
            return null;
        String billCodeStr = String.valueOf(billCode);
        String payCodeStr = String.valueOf(payCode);

        // Each code is left-padded with zeros to 13 digits, so the payload is always 26
        // characters. For example, bill code 1234567 (7 digits) gets 6 zeros and becomes
        // 0000001234567.
        billCodeStr = (Utils.repeat("0", 13 - billCodeStr.length())) + billCodeStr;
        payCodeStr = (Utils.repeat("0", 13 - payCodeStr.length())) + payCodeStr;

        // The next overload always encodes with Code128Writer and CODE_128, whatever string is
        // passed as its second argument.
        return onGenerateBarcodeRequest(billCodeStr + payCodeStr, "Code128");
    }

    @Override
    public Bitmap onGenerateBarcodeRequest(CharSequence charSequence, String Code_128) {
        // A null or empty payload returns null before any display or encoder work.
        if (charSequence == null || charSequence.length() <= 0)
            return null;


        // The full display width and height become the matrix size, so the barcode is drawn to
        // fill the landscape screen.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();


        // If encoding throws a WriterException, the stack trace is printed and null is returned.
        Bitmap bitmap = null;
        try {
            com.google.zxing.Writer mWriter = new Code128Writer();
            com.google.zxing.common.BitMatrix matrix = mWriter.encode(charSequence.toString(), BarcodeFormat.CODE_128, width,
                    height);

            bitmap = MatrixToImageWriter.encodeAsBitmap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

}
