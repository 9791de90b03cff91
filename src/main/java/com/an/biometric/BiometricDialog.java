package com.an.biometric;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedor.billpay.R;

/**
 * The design bottom sheet dialog, it shows "sensor" icon and message
 */
public class BiometricDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private BiometricCallback biometricCallback;
    private TextView itemStatus;
    private Button btnCancel;
    ImageView imgFinger;

    public BiometricDialog(Context context) {
        super(context);
        // Keep the application context rather than the activity; it is only used for resources, so
        // the dialog does not hold the activity alive. The activity context still goes to super.
        this.context = context.getApplicationContext();
        setDialogView();
    }

    /**
     * This constructor is used when you want to initialize the dialog.
     * Sets the biometric callback which is used to transfer the result back to the
     * calling application.
     *
     * @param context           context of the calling activity
     * @param biometricCallback callback to transfer result
     */
    public BiometricDialog(Context context, BiometricCallback biometricCallback) {
        // Only this constructor applies CustomDialogTheme; the single-argument one uses the
        // default dialog theme.
        super(context,R.style.CustomDialogTheme);
        this.context = context.getApplicationContext();
        this.biometricCallback = biometricCallback;
        setDialogView();
    }

    /**
     * Sets the initial view for the dialog.
     */
    private void setDialogView() {
        setContentView(getLayoutInflater().inflate(R.layout.view_bottom_sheet, null));
        // Views are looked up only after setContentView; before it, findViewById returns null.
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        itemStatus = (TextView) findViewById(R.id.item_status);
        imgFinger = (ImageView) findViewById(R.id.img_fingerprint);
    }

    @Override
    public void onClick(View view) {
        // Cancelling shows the cancelled status first, then dismisses, and only then informs the
        // callback.
        updateStatus(context.getResources().getString(R.string.biometric_cancelled), R.drawable.fingerprint_icon_orange, context.getResources().getColor(R.color.text_color));
        this.dismiss();
        // The single-argument constructor leaves no callback set
        if (biometricCallback != null) {
            biometricCallback.onAuthenticationCancelled();
        }
    }

    /**
     * Update the status of the sensor with a message
     *
     * @param status message to be displayed
     */
    public void updateStatus(String status) {
        itemStatus.setText(status);
    }

    /**
     * Change the message description of the sensor, the icon and the text color
     *
     * @param status  Message
     * @param iconRes icon resource
     * @param colorId color value
     */
    public void updateStatus(String status, int iconRes, int colorId) {
        itemStatus.setText(status);
        // colorId must be a resolved color value, as onClick passes from getColor, not an R.color
        // id.
        itemStatus.setTextColor(colorId);
        imgFinger.setImageResource(iconRes);
    }

    /**
     * Change the text on the button (the Button itself is not exposed)
     *
     * @param buttonText Change the Button Text
     */
    public void setButtonText(String buttonText) {
        btnCancel.setText(buttonText);
    }


}
