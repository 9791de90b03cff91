package com.lannedor.billpay.view;

import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.data.db.Bill;

import org.robolectric.shadows.ShadowLooper;

/** What the user jobs' tests do on a screen: read its texts, tap a list row, type a printed bill. */
public final class ScreenTexts {

    private ScreenTexts() {
    }

    /** The texts the user sees under a view, in layout order, joined by " | ". */
    public static String of(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            sb.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(of(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** A finger's tap on a list row (the lists here take taps through an item touch listener). */
    public static void tapRow(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper();
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("row " + position, row);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A bill id and payment id as a printed bill carries them, with their control digits. */
    public static final class PrintedBill extends Bill {
        /** type: the bill type digit (1 water, 2 electricity, 3 gas); thousands: the amount. */
        public static String[] of(String prefix, int type, long thousands) {
            String bill = prefix + type;
            bill += calculateControlDigit(bill);
            String pay = thousands + "312";
            pay += calculateControlDigit(pay);
            pay += calculateControlDigit(bill + pay);
            return new String[]{bill, pay};
        }
    }
}
