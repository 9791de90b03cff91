/*
 * Asks for a payment tracking code and an optional date, both exposed through the public
 * trackingCodeMaterial and trackingDate fields. The date is picked in a bottom sheet that starts
 * hidden. The date field toggles the sheet, and the backdrop view bg shows while the sheet slides
 * and hides once the sheet is hidden. Tapping the backdrop or pressing Back hides the sheet. The
 * sheet's OK writes the date into the field and trackingDate, its Cancel clears both, and the
 * dialog's OK dismisses the dialog before handing it to the accept listener.
 */
package com.lannedor.billpay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

import com.lannedor.billpay.R;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.Dialog.MaterialBaseDialog;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Date;

public class TrackingCodeDialog extends MaterialBaseDialog {

    public interface OnAcceptListener {
        void onAccept(DialogInterface dialog);
    }

    Context context;
    OnAcceptListener acceptListener;
    private MaterialSelectField date;
    View bg;
    View date_bottomSheetLayout;
    public BottomSheetBehavior bottomSheetBehavior;
    public MaterialTextField trackingCodeMaterial;
    /**
     * Stays null until the picker's OK has been pressed; Cancel sets it back to null.
     */
    public Date trackingDate;
    DateSelectComponent dateSelectComponent;

    public TrackingCodeDialog(Context context, boolean cancelable, OnCancelListener listener, OnAcceptListener acceptListener) {
        super(context, cancelable, listener);

        this.context = context;
        this.acceptListener = acceptListener;

        setTitle(getContext().getResources().getString(R.string.payed_info));
    }

    @Override
    public void setObject() {

    }

    @Override
    protected void ui_init() {
        super.ui_init();

        setContentView(R.layout.dialog_get_trackingcode);
        date = findViewById(R.id.date);
        dateSelectComponent = findViewById(R.id.date_snak);
        trackingCodeMaterial = findViewById(R.id.tracking_material);
        // Only the digits 0-9 can be typed into the tracking code.
        trackingCodeMaterial.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        // The date text is left-aligned and, on API 17 and later where setTextDirection exists,
        // laid out left to right, so the "year / month / day" string keeps its order.
        date.getTextInputEditText().setGravity(Gravity.LEFT);
        if (Build.VERSION.SDK_INT >= 17)
            date.getTextInputEditText().setTextDirection(View.TEXT_DIRECTION_LTR);
        // The date may be left empty.
        date.setRequired(false);

        bg = findViewById(R.id.bg);
        // Sets the window height to three quarters of the screen height, e.g. 1600 px gives 1200.
        getWindow().getAttributes().height = (int) (getDeviceMetrics(getContext()).heightPixels * .75);

        date_bottomSheetLayout = findViewById(R.id.date_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(date_bottomSheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Any slide shows the backdrop; only the hidden state removes it, so it stays up
                // while the sheet is expanded or collapsed.
                bg.setVisibility(View.VISIBLE);
            }
        });

        bg.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

        date.getClickableView().setOnClickListener(v -> {
            // Closes any open keyboard before the sheet is toggled.
            BaseActivity.closeKeyboard(context);
            MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehavior);
        });
        okBtn.setOnClickListener(v -> {
            // Dismisses before notifying; the listener gets the dialog, whose public fields hold
            // the code and date.
            dismiss();
            if (acceptListener != null) {
                acceptListener.onAccept(TrackingCodeDialog.this);
            }
        });

        dateSelectComponent.getCancel().setOnClickListener(view -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            dateSelectComponent.cancelSelect(context);

            // Cancel clears the shown text and the stored date.
            date.getTextInputEditText().setText("");
            trackingDate = null;
        });

        dateSelectComponent.getOk().setOnClickListener(view -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            dateSelectComponent.okSelect(context);

            // The field shows the picker's month as given, while TimeUtil.getDate receives it one
            // lower, e.g. month 7 goes in as 6.
            date.getTextInputEditText().setText("" + dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth() + " / " + dateSelectComponent.getSelectedDay());
            trackingDate = TimeUtil.getDate(dateSelectComponent.getSelectedYear(), dateSelectComponent.getSelectedMonth() - 1, dateSelectComponent.getSelectedDay()).getTime();
        });
    }

    @Override
    public void onBackPressed() {
        // Back hides an open date sheet with a slide-down instead of closing the dialog.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            Animation slideDown = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.slide_down);
            dateSelectComponent.startAnimation(slideDown);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            // With the sheet already hidden, Back falls through to the base behaviour.
            super.onBackPressed();
        }
    }
}
