/*
 * Shows a toast whose view is inflated from toast_msg, with the text set in the app font and drawn
 * with antialiasing, kerning and subpixel paint flags. The constructor builds the toast once and
 * saves its default placement. The two show methods set placement and duration and then show it.
 * For LENGTH_INFINITE, the shared reshowToastRunnable is posted on a Handler created when first
 * needed. setDuration, both show methods and hide first remove any pending repost, so at most one
 * repost is queued at a time.
 */
package com.lannedor.billpay.view.custom;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;

/**
 * Shows a custom-layout toast. LENGTH_INFINITE is a sentinel, distinct from Toast.LENGTH_SHORT (0)
 * and LENGTH_LONG (1). When it is passed, the toast is re-shown every second until hide or a call
 * with another duration removes the repost.
 */
public class MessageToast {
    public static final int LENGTH_INFINITE = 10;
    private Handler handler;
    private Toast toast;
    private TextView txtMessage;
    /**
     * Reposts itself after each show, so it keeps running until removeCallbacks is called. It is
     * only posted after handler has been assigned, which every infinite path does first.
     */
    private Runnable reshowToastRunnable = new Runnable() {
        @Override
        public void run() {
            toast.show();
            handler.postDelayed(this, 1000);
        }
    };

    private int defGravity;
    private int defX;
    private int defY;

    public MessageToast(Context context, String message) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_msg, null);
        txtMessage = (TextView) layout.findViewById(R.id.txtMessage);
        txtMessage.setText(message);
        txtMessage.setTypeface(Static.Fonts.getFont1());
        txtMessage.setPaintFlags(txtMessage.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        toast = new Toast(context);
        defGravity = toast.getGravity();
        defX = toast.getXOffset();
        // The saved vertical offset is 100 pixels beyond the platform default. show(int) always
        // restores these saved values, whatever show(x, y, duration) last set.
        defY = toast.getYOffset() + 100;

        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
    }

    public MessageToast setMessage(String message) {
        txtMessage.setText(message);
        return this;
    }

    public void setDuration(int duration) {
        // Only schedules reposts and never calls show itself, so an infinite toast set this way
        // first appears when the runnable fires one second later.
        toast.setDuration(duration == MessageToast.LENGTH_INFINITE ? Toast.LENGTH_SHORT : duration);
        if (duration == MessageToast.LENGTH_INFINITE) {
            if (handler == null)
                handler = new Handler();
            handler.removeCallbacks(reshowToastRunnable);
            handler.postDelayed(reshowToastRunnable, 1000);
        } else if (handler != null)
            handler.removeCallbacks(reshowToastRunnable);
    }

    public void show(int x, int y, int duration) {
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
        toast.setDuration(duration == MessageToast.LENGTH_INFINITE ? Toast.LENGTH_SHORT : duration);
        toast.show();
        if (duration == MessageToast.LENGTH_INFINITE) {
            if (handler == null)
                handler = new Handler();
            handler.removeCallbacks(reshowToastRunnable);
            handler.postDelayed(reshowToastRunnable, 1000);
        } else if (handler != null)
            handler.removeCallbacks(reshowToastRunnable);
    }

    public void show(int duration) {
        toast.setGravity(defGravity, defX, defY);
        toast.setDuration(duration == MessageToast.LENGTH_INFINITE ? Toast.LENGTH_SHORT : duration);
        toast.show();
        if (duration == MessageToast.LENGTH_INFINITE) {
            if (handler == null)
                handler = new Handler();
            handler.removeCallbacks(reshowToastRunnable);
            handler.postDelayed(reshowToastRunnable, 1000);
        } else if (handler != null)
            handler.removeCallbacks(reshowToastRunnable);
    }

    public void hide() {
        if (handler != null)
            handler.removeCallbacks(reshowToastRunnable);
        // Pending reposts are removed before cancel; otherwise the runnable would show the toast
        // again within a second.
        toast.cancel();
    }

}
