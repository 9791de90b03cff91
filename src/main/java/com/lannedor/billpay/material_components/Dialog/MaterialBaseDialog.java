/*
 * Provides a base for dialogs that share one frame built from one base layout: a scrollable
 * right-to-left title, a content area and OK/Cancel buttons. Every constructor runs ui_init, which
 * installs the base layout, keeps its views, calls the subclass hook setObject, sizes the window
 * and makes Cancel dismiss. After that, setContentView and findViewById act only inside the
 * content frame, so a subclass layout replaces the frame's children while the header and buttons
 * stay. Subclasses switch the OK button on and off through enableContinue and disableContinue.
 */
package com.lannedor.billpay.material_components.Dialog;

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
import com.lannedor.billpay.widget.scrollableTextView.PersianScrollableTextView;

public abstract class MaterialBaseDialog extends Dialog {
    public static final int MAX_HEIGHT = 250;
    protected PersianScrollableTextView title;
    protected FrameLayout frame;
    public Button okBtn;
    public Button cancelBtn;
    View buttonsLayout;

    /**
     * Uses the context's default dialog theme; like the other constructors it runs ui_init
     * straight after the superclass constructor.
     */
    public MaterialBaseDialog(Context context, Object o) {
        super(context);
        ui_init();
    }

    public MaterialBaseDialog(Context context, int theme) {
        super(context, theme);
        ui_init();
    }

    public MaterialBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        ui_init();
    }

    protected void ui_init() {
        Static.Fonts.load(getContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Calls super here because the overridden setContentView puts views into frame, which is
        // still null at this point.
        super.setContentView(R.layout.dialog_material_base);
        setCancelable(true);
        // Lookups use super.findViewById because, once frame is set, the overridden findViewById
        // searches only the frame, and the title and buttons sit outside it.
        this.frame = (FrameLayout) super.findViewById(R.id.frame);
        this.title = (PersianScrollableTextView) super.findViewById(R.id.title);
        title.setLeftToRight(false);
        title.setScrollable(true);
        this.okBtn = (Button) super.findViewById(R.id.ok_btn);
        this.cancelBtn = (Button) super.findViewById(R.id.cancel_btn);
        this.buttonsLayout = super.findViewById(R.id.buttons_layout);

        // setObject runs inside the superclass constructor, so a subclass's own field initializers
        // have not run yet; frame, title and both buttons are already assigned.
        setObject();

        // setLayoutDirection exists only from API 17, so on older devices the header keeps its
        // default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.findViewById(R.id.header).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is 94% of the display width, e.g. 1080 px gives (int) 1015.2 = 1015 px.
        layoutParams.width = (int) (getDeviceMetrics(getContext()).widthPixels * 0.94);
        getWindow().setBackgroundDrawableResource(R.color.mytransparent);
        // Only Cancel gets a listener here; OK has no click handling until a subclass adds one.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(layoutResID, null);
        setContentView(contentView);
    }

    @Override
    public void setContentView(View contentView) {
        setContentView(contentView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View contentView, ViewGroup.LayoutParams params) {
        // Clearing first makes each call a replacement; a null view just leaves the frame empty,
        // and null params keep the view's own params.
        this.frame.removeAllViews();
        if (contentView != null) {
            if (params != null) {
                contentView.setLayoutParams(params);
            }
            this.frame.addView(contentView);
        }
    }

    @Override
    public View findViewById(int id) {
        if (this.frame == null) {
            return super.findViewById(id);
        } else {
            return this.frame.findViewById(id);
        }
    }

    public static DisplayMetrics getDeviceMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * A String argument selects this overload, which writes to the custom title view, since the
     * window's own title is removed by FEATURE_NO_TITLE.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }

    abstract public void setObject();

    public void enableContinue() {
        this.okBtn.setClickable(true);
        this.okBtn.setEnabled(true);
    }

    /**
     * Both clickable and enabled are cleared, and enableContinue sets both back.
     */
    public void disableContinue() {
        this.okBtn.setClickable(false);
        this.okBtn.setEnabled(false);
    }

    public View getButtonsLayout() {
        return buttonsLayout;
    }


}
