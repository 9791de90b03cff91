/*
 * Base dialog that places subclass content inside the frame of a shared layout with a title and a
 * close button. Every constructor runs ui_init, which calls Static.Fonts.load, installs the shared
 * layout, finds the header views, calls the subclass's setObject and sizes the window. The
 * setContentView overloads and findViewById are redirected to the frame, so subclasses fill and
 * search only their own area.
 */
package com.lannedor.billpay.dialog;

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

@SuppressWarnings("unused")
public abstract class BaseDialog extends Dialog {
    protected FrameLayout frame;
    protected ImageView close;
    protected TextView title;

    /**
     * The second argument is ignored.
     */
    public BaseDialog(Context context, Object unused) {
        super(context);
        ui_init();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        ui_init();
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        super(context, cancelable, onCancelListener);
        ui_init();
        setCancelable(cancelable);
    }

    protected void ui_init() {
        Static.Fonts.load(getContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // super is used because this class's setContentView adds into frame, which is still null
        // here.
        super.setContentView(R.layout.dialog_base);
        // Overrides the cancelable constructor argument; the cancelable constructor applies it
        // again afterwards.
        setCancelable(true);
        // super.findViewById searches the whole window rather than frame alone.
        frame = (FrameLayout) super.findViewById(R.id.frame);
        close = (ImageView) super.findViewById(R.id.close);
        title = (TextView) super.findViewById(R.id.title);
        // Runs during construction, before a subclass's constructor body and field initializers,
        // so setObject must not depend on subclass fields.
        setObject();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (Build.VERSION.SDK_INT >= 17)
            super.findViewById(R.id.header).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Width is 94% of the screen width, truncated: 1080 pixels give 1015.
        getWindow().getAttributes().width = (int) (getDeviceMetrics(getContext()).widthPixels * 0.94);
        getWindow().setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.dialog_background));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root layout params from the XML; the next
        // overload supplies match-parent (-1) in both directions.
        setContentView(LayoutInflater.from(getContext()).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Each call replaces earlier content; a null view just empties the frame.
        frame.removeAllViews();
        if (view != null) {
            if (params != null)
                view.setLayoutParams(params);
            frame.addView(view);
        }
    }

    @Override
    public View findViewById(int id) {
        // Before frame is assigned, lookups fall back to the window. Afterwards only frame's
        // subtree is searched, so header views need super.findViewById.
        if (frame == null)
            return super.findViewById(id);
        return frame.findViewById(id);
    }

    public static DisplayMetrics getDeviceMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Takes a String, so calls with a String pick this overload and write to the shared header
     * instead of Dialog's own title.
     */
    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Subclass hook called from ui_init.
     */
    public abstract void setObject();
}
