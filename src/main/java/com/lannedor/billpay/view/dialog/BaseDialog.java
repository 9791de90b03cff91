/*
 * Provides a dialog frame with a header (title and close button) and a content area. Subclass
 * layouts are placed in that content area. Every constructor runs ui_init, which installs
 * dialog_base, takes references to the frame, close and title views, and calls the subclass hook
 * setObject. The overridden setContentView and findViewById then work only inside the frame. As a
 * result, subclass layouts replace only the content area, and subclass view lookups search only
 * that area.
 */
package com.lannedor.billpay.view.dialog;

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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

public abstract class BaseDialog extends Dialog {
    protected FrameLayout frame;
    protected ImageView close;
    protected TextView title;


    /**
     * The data argument is not used.
     */
    public BaseDialog(Context context, Object data) {
        super(context);
        ui_init();
    }

    protected void ui_init() {
        Static.Fonts.load(getContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Uses the Dialog method directly, because the overridden setContentView would put the
        // layout into frame, which is still null at this point.
        super.setContentView(R.layout.dialog_base);

        // Runs after the Dialog constructor applied its cancelable argument; the cancelable
        // constructor applies that argument again afterwards.
        setCancelable(true);
        // These lookups use super because frame, and the header views with it, are not yet known
        // to the overridden findViewById.
        frame = super.findViewById(R.id.frame);
        close = super.findViewById(R.id.close);
        title = super.findViewById(R.id.title);

        // setObject runs during construction, before a subclass constructor body or its field
        // initializers have run.
        setObject();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.findViewById(R.id.header).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is 94% of the display width, truncated: a 1080-pixel display gives 1015.
        params.width = (int) (getDeviceMetrics(getContext()).widthPixels * 0.94);

        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dialog_background));
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        ui_init();
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        ui_init();
        setCancelable(cancelable);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with no parent, so setContentView(View) gives it MATCH_PARENT
        // layout params before adding it.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Any earlier content is cleared first, so each call replaces the content area. A null
        // view leaves the content area empty.
        frame.removeAllViews();

        if (view != null) {
            if (params != null) {
                view.setLayoutParams(params);
            }

            frame.addView(view);
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Before frame is assigned, lookups reach the whole dialog. After that, only views inside
        // the content area are found, not the header.
        if(frame==null) return super.findViewById(id);

        return frame.findViewById(id);
    }

    public static DisplayMetrics getDeviceMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }


    public abstract void setObject();

    /**
     * This overloads rather than overrides Dialog.setTitle(CharSequence) and writes to the header
     * title view. It requires ui_init to have run.
     */
    public void setTitle(String text) {
        title.setText(text);
    }
}
