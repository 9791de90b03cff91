package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lannedor.billpay.R;

import org.robolectric.shadows.ShadowToast;

/** What the screen tests read of the screens: the next screen started, the last message shown. */
final class Screens {

    private Screens() {
    }

    /** The next screen the activity started (a permission request is no screen), or null. */
    static Intent next(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The class name of the next screen the activity started, or null. */
    static String nextName(Activity activity) {
        Intent intent = next(activity);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The text of the last MessageToast shown. */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtMessage)).getText().toString();
    }
}
