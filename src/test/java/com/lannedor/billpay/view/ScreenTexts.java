package com.lannedor.billpay.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** What the screen tests do on a screen: read its texts, find a control by its words, tap a list row. */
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

    /**
     * The one shown control under v that a user finds by these words: the text's own view when it
     * takes taps, else its nearest ancestor that does (a tile, a row).
     */
    public static View control(View v, String words) {
        List<View> found = new ArrayList<>();
        controls(v, words, found);
        assertEquals("controls showing \"" + words + "\"", 1, found.size());
        return found.get(0);
    }

    private static void controls(View v, String words, List<View> found) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(words)) {
            View c = v;
            while (c != null && !c.isClickable())
                c = c.getParent() instanceof View ? (View) c.getParent() : null;
            if (c != null)
                found.add(c);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                controls(((ViewGroup) v).getChildAt(i), words, found);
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
}
