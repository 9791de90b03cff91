/*
 * Runs a ZBar camera scanner, splits each decoded barcode into a 13-character bill code and the
 * remaining pay code, and checks both with Bill's validators. The camera starts in onResume with
 * this activity as the result handler and stops in onPause, so scans arrive only while the screen
 * is in front. A scan that passes all three checks goes back to the caller as RESULT_OK with both
 * codes as long extras, and the activity finishes. A failed check only shows a toast. A flashlight
 * toggle is offered when the device reports a camera flash.
 */
package com.lannedor.billpay.view.activity.barcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.view.custom.MessageToast;

import java.util.Locale;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class SimpleScannerActivity extends Activity implements ZBarScannerView.ResultHandler
{

    /**
     * Intent extra keys under which the caller receives the parsed codes as long values.
     */
    public static String
            BILL_CODE = "bill_code",
            PAY_CODE  = "pay_code";

    private ZBarScannerView mScannerView;


    private ImageView switchFlashlightButton;
    /**
     * Mirrors the flash state last set on the scanner, so each tap flips it and swaps the button
     * icon to match.
     */
    boolean   isTorchOn = false;

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        setContentView(R.layout.activity_custom_zbar);
        mScannerView = (ZBarScannerView) findViewById(R.id.scanner_view);

        switchFlashlightButton = (ImageView) findViewById(R.id.switch_flashlight);
        // Hidden when the device lacks the camera flash feature; the click listener below is still
        // attached but cannot be reached.
        if (!hasFlash()) { switchFlashlightButton.setVisibility(View.GONE); }
        switchFlashlightButton.setOnClickListener(v -> switchFlashlight());

    }

    public void switchFlashlight()
    {
        if (!isTorchOn)
        {
            mScannerView.setFlash(true);
            switchFlashlightButton.setImageResource(R.mipmap.flashlight_icon_on);
            isTorchOn = true;
        }
        else
        {
            mScannerView.setFlash(false);
            switchFlashlightButton.setImageResource(R.mipmap.flashlight_icon);
            isTorchOn = false;
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The handler is set before the camera starts, so the first decoded barcode already has a
        // receiver.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result)
    {

        Log.v("Barcode read test", result.getContents());
        Log.v("Barcode read test", result.getBarcodeFormat().getName());

        if (result != null)
        {
            String scanResult = result.getContents();
            String billCodeStr = null;
            String payCodeStr = null;

            // First 13 characters are the bill code, the rest is the pay code
            try
            {
                // Example: the 20-digit scan 12345678901234567890 gives bill code 1234567890123
                // and pay code 4567890. A scan shorter than 13 characters throws here and leaves
                // the bill code string null.
                billCodeStr = scanResult.substring(0, 13);
            }
            catch (Throwable e)
            {
            }

            try
            {
                payCodeStr = scanResult.substring(13, scanResult.length());
            }
            catch (Throwable e)
            {
            }

            // -1 marks a part that could not be read. A null or empty string makes Long.valueOf
            // throw, and so do non-digits; exactly 13 characters, for example, leaves an empty pay
            // code. The default then reaches the validity checks.
            long billCode = -1;
            long payCode = -1;
            try
            {
                billCode = Long.valueOf(billCodeStr);
            }
            catch (Throwable e)
            {
            }

            try
            {
                payCode = Long.valueOf(payCodeStr);
            }
            catch (Throwable e)
            {
            }

            Log.v("Barcode read test", "onActivityResult " + "scanResult " + result);
            Log.v("Barcode read test", "onActivityResult " + "BillCode " + billCode);
            Log.v("Barcode read test", "onActivityResult " + "PayCode " + payCode);

            onBarcodeScanComplete(result, billCode, payCode);

        }
    }

    private void onBarcodeScanComplete(Result scanResult, long billCode, long payCode)
    {

        // Sets the process-wide default locale to Persian ("fa") before any toast is built.
        Locale.setDefault(new Locale("fa"));

        // Checks run in order: the bill code alone, the pay code alone, then the pair together;
        // only the first failure is reported.
        if (!Bill.isBillCodeValid(billCode))
        {
            new MessageToast(this, "شناسه قبض معتبر نمی باشد.").show(Toast.LENGTH_SHORT);

        }
        else if (!Bill.isPayCodeValid(payCode))
        {
            new MessageToast(this, "شناسه پرداخت معتبر نمی باشد.").show(Toast.LENGTH_SHORT);

        }
        else if (!Bill.isPayCodeValid(billCode, payCode))
        {
            new MessageToast(this, "شناسه قبض و شناسه پرداخت مطابقت ندارد.").show(Toast.LENGTH_SHORT);
        }
        else
        {
            // The caller must read both codes with getLongExtra under BILL_CODE and PAY_CODE.
            Intent resultIntent = new Intent();
            resultIntent.putExtra(BILL_CODE, billCode);
            resultIntent.putExtra(PAY_CODE, payCode);
            setResult(RESULT_OK, resultIntent);
            finish();

        }
    }

    private boolean hasFlash()
    {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

}
