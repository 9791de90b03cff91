/*
 * Builds a dialog shell whose window holds a shared base layout with a header title, a content
 * frame and ok/cancel buttons; subclasses supply their body. Each constructor runs ui_init, which
 * inflates the base layout, binds its views, calls the subclass hook setObject, widens the window
 * and wires the cancel button. After ui_init has bound the frame, the overridden setContentView
 * and findViewById both target the frame instead of the whole window. Base views are therefore
 * reached through the public fields, not through findViewById.
 */
package com.lannedor.billpay.view.material_components.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.view.widget.scrollableTextView.PersianScrollableTextView;

/**
 * Subclasses must implement setObject, which runs inside every constructor.
 */
public abstract class MaterialBaseDialog extends Dialog {
    /**
     * Public so callers can attach their own listeners; only cancelBtn gets a listener here.
     */
    public Button okBtn, cancelBtn;
    protected PersianScrollableTextView title;
    protected FrameLayout frame;

    public static final int MAX_HEIGHT = 250;
    View buttonsLayout;

    public MaterialBaseDialog(Context context, Object object) {
        super(context);
        ui_init();
    }

    /**
     * Uses super.setContentView and super.findViewById throughout, because the overrides below
     * would send both calls to the frame, which is still null at this point.
     */
    protected void ui_init() {
        Static.Fonts.load(getContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.dialog_material_base);
        setCancelable(true);

        frame = (FrameLayout) super.findViewById(R.id.frame);
        title = (PersianScrollableTextView) super.findViewById(R.id.title);
        title.setLeftToRight(false);
        title.setScrollable(true);
        okBtn = (Button) super.findViewById(R.id.ok_btn);
        cancelBtn = (Button) super.findViewById(R.id.cancel_btn);
        buttonsLayout = (View) super.findViewById(R.id.buttons_layout);

//        performing additional action for subclass
        setObject();

        if (Build.VERSION.SDK_INT >= 17)
            super.findViewById(R.id.header).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window width is 94% of the screen width, truncated; for example 1080 px gives
        // 1015.2, cast to 1015.
        lp.width = (int) (0.94 * getDeviceMetrics(getContext()).widthPixels);

        getWindow().setBackgroundDrawableResource(R.color.mytransparent);

        // cancel() fires any OnCancelListener given to the three-argument constructor; dismiss()
        // then closes the dialog.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                dismiss();
            }
        });
    }

    /**
     * Called during superclass construction, before the subclass's own field initializers and
     * constructor body run, so it must not rely on subclass fields being set.
     */
    public abstract void setObject();

    public MaterialBaseDialog(Context context, int theme) {
        super(context, theme);
        ui_init();
    }

    public MaterialBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        ui_init();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with a null parent, so the root's XML layout params are dropped and the
        // single-view overload sets MATCH_PARENT on both axes.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View content) {
        setContentView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces whatever the frame held; a null view just empties the frame, and null params keep
     * the view's existing layout params.
     */
    @Override
    public void setContentView(View content, ViewGroup.LayoutParams params) {
// Overridden to put the content into the dialog's frame

        frame.removeAllViews();
        if (content != null) {
            if (params != null) {
                content.setLayoutParams(params);
            }
            frame.addView(content);
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Before ui_init binds frame this searches the whole window; afterwards only the content
        // frame is searched, so header and button ids return null here.
        return frame == null ? super.findViewById(id) : frame.findViewById(id);
    }

    public static DisplayMetrics getDeviceMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    /**
     * Sets both flags so the ok button neither looks active nor takes clicks; disableContinue
     * below reverses both.
     */
    public void enableContinue() {
        okBtn.setClickable(true);
        okBtn.setEnabled(true);
    }

    public void disableContinue() {
        okBtn.setClickable(false);
        okBtn.setEnabled(false);
    }

    public View getButtonsLayout() {
        return buttonsLayout;
    }
}
