/*
 * Shows one PayBill as a landscape Code 128 barcode, together with its bill code, pay code,
 * company title and price. ui_init reads the record id from EXTRA_PAYBILLID and passes the record
 * to setPayBill. setPayBill fills the detail views and gets the bitmap through this class's three
 * BarcodeService overloads. The PayBill overload hands the code pair on; the pair overload
 * validates the codes and builds a 26-digit text; the text overload renders it at the display's
 * size. A null bill clears every field, and a null bill, invalid codes or an encoding error leave
 * the image empty. The scanning callbacks of the interface do nothing here.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.BarcodeScanCompleteListener;
import com.lannedor.billpay.BarcodeService;
import com.lannedor.billpay.R;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.utils.MatrixToImageWriter;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.widget.DetailsView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.oned.Code128Writer;

@SuppressLint("NewApi")
public class PayBillATMViewActivity extends BaseActivity
        implements BarcodeService {

    public static final String EXTRA_PAYBILLID = "EXTRA_PAYBILLID";

    protected ImageView barcode;
    protected DetailsView bill_code;
    protected DetailsView pay_code;
    protected DetailsView txt_billtitle;
    protected DetailsView txt_price;
    protected PayBill payBill;

    @Override
    public void onStart() {
        activityTAG = PayBillATMViewActivity.class.getSimpleName();
        super.onStart();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // portrait is set before super.onCreate, so it is already false while the base class
        // creates the activity.
        portrait = false;
        super.onCreate(savedInstanceState);
        // Landscape gives the long, thin Code 128 image the display's full width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        this.setContentView(R.layout.activity_paybill_atmview);

        setSelectedSlidingBarItem(null);
        setTitle(getString(R.string.barcode_show));

        barcode = (ImageView) findViewWithId(R.id.barcode);
        txt_billtitle = (DetailsView) findViewWithId(R.id.txt_billtitle);
        txt_price = (DetailsView) findViewWithId(R.id.txt_price);
        bill_code = (DetailsView) findViewWithId(R.id.bill_code);
        pay_code = (DetailsView) findViewWithId(R.id.pay_code);

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if (this.getIntent() != null) {
            // When the extra is missing, -1 is what gets passed to PayBill.get.
            setPayBill(PayBill.get(this.getIntent().getIntExtra(EXTRA_PAYBILLID, -1)));
        }

    }

    @Override
    public void ui_init_actionbar() {
        super.ui_init_actionbar();
        actionBar.getMenuIcon().setVisibility(View.GONE);
    }

    protected void setPayBill(PayBill payBill) {
        this.payBill = payBill;
        // The bitmap is set before the null check, so a null bill also sets a null bitmap and
        // empties the image.
        barcode.setImageBitmap(onGenerateBarcodeRequest(payBill));

        if (payBill == null) {
            bill_code.getContentView().setText(null);
            pay_code.getContentView().setText(null);
            txt_billtitle.getContentView().setText(null);
            txt_price.getContentView().setText(null);
            return;
        }

        // The codes are shown as plain decimals, without the zero padding used in the barcode
        // text.
        bill_code.getContentView().setText(String.valueOf(payBill.billCode));
        pay_code.getContentView().setText(String.valueOf(payBill.payCode));
        txt_billtitle.getContentView().setText(payBill.getBillCompany().toFarsiString());
        txt_price.getContentView().setText(payBill.getPriceTitle());
    }

    protected PayBill getPayBill() {
        return payBill;
    }

    @Override
    public Bitmap onGenerateBarcodeRequest(PayBill payBill) {
        if (payBill == null)
            return null;
        // Falls through to the code-pair overload, where the validation happens.
        return onGenerateBarcodeRequest(payBill.billCode, payBill.payCode);
    }

    @Override
    public Bitmap onGenerateBarcodeRequest(long billCode, long payCode) {
        // The pay code is validated together with its bill code, and either failure means no
        // barcode.
        if (!Bill.isBillCodeValid(billCode) || !Bill.isPayCodeValid(billCode, payCode))
            return null;

        String bc = String.valueOf(billCode);
        String pc = String.valueOf(payCode);

        // Each code is left-padded with zeros to 13 digits. For example, bill code 1234567 becomes
        // "0000001234567" and pay code 98765 becomes "0000000098765", joined into one 26-character
        // string.
        String barcodeText = Utils.repeat("0", 13 - bc.length()) + bc //bill code
                + Utils.repeat("0", 13 - pc.length()) + pc; //pay code

        // This overload always encodes with Code128Writer, whatever name is passed as
        // barcodeFormat.
        return onGenerateBarcodeRequest(barcodeText, "Code128");
    }

    @Override
    public Bitmap onGenerateBarcodeRequest(CharSequence barcodeText, String barcodeFormat) {
        if (barcodeText == null || barcodeText.length() <= 0) {
            return null;
        }

        // Get screen size for the barcode:
        Display display = getWindowManager().getDefaultDisplay();
        // The display's pixel size is the size requested for the bit matrix, so the barcode is
        // scaled to fill the screen.
        final int width = display.getWidth();
        final int height = display.getHeight();

        // Create bitmap of the barcode text:
        final Bitmap bitmap;
        try {
            // A WriterException from the encoder is logged and turned into a null bitmap.
            BitMatrix result = new Code128Writer().encode(barcodeText.toString(), BarcodeFormat.CODE_128, width, height);
            bitmap = MatrixToImageWriter.encodeAsBitmap(result);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    @Override
    public void onScanBarcodeRequest(BarcodeScanCompleteListener listener) {
        //no implementation
    }

    @Override
    public void onBarcodeScanComplete(IntentResult result,
                                      long billCode, long payCode) {
        //no implementation
    }

}
