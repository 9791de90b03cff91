/*
 * Shows a MaterialMessageDialog on a bare activity. It checks that the title and message land in
 * their views, and that the OK button both dismisses the dialog and fires its dismiss listener.
 */
package com.lannedor.billpay.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lannedor.billpay.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialMessageDialogTest {

    @Test
    public void showsItsMessageAndItsButtonClosesIt() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MaterialMessageDialog dialog = new MaterialMessageDialog(activity, "Error", "Try again later", true);
        // An AtomicBoolean lets the lambda record the dismissal.
        AtomicBoolean closed = new AtomicBoolean();
        dialog.setOnDismissListener(d -> closed.set(true));
        dialog.show();
        assertEquals("Try again later", ((TextView) dialog.findViewById(R.id.text_view)).getText().toString());
        // The title is looked up from the window's decor view rather than from the dialog's
        // content.
        assertEquals("Error", ((TextView) dialog.getWindow().getDecorView().findViewById(R.id.title)).getText().toString());
        dialog.okBtn.performClick();
        // Idles the main looper so the dismissal and its listener run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(closed.get());
    }
}
