/*
 * Shows one stored message, looked up by the id passed in the intent extras, with its title, text
 * and image. Tapping the image opens the message URL, chosen by the message's iswebView flag:
 * either in WebViewActivity, passing the URL and title through EXTRA_URL and EXTRA_TITLE, or
 * through LinkUtils.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.MessageBox;
import com.lannedor.billpay.utils.LinkUtils;
import com.lannedor.billpay.view.widget.PersianJustifiableTextView;
import com.bumptech.glide.Glide;

public class NotificationMessageViewActivity extends BaseActivity {
    /**
     * Intent key for the long id of the MessageBox entry that onResume reads.
     */
    public static String EXTRA_NOTIFICATION_ID = "extra_notification_id";
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_TITLE = "extra_title";
    MessageBox thisMessage;
    TextView title;
    PersianJustifiableTextView description;
    ImageView imageView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isMain = false;
        this.handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_notification_view);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getResources().getString(R.string.messages_box));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        title = (TextView) findViewById(R.id.title);
        description = (PersianJustifiableTextView) findViewById(R.id.description);
        imageView = (ImageView) findViewById(R.id.image);
        NotificationMessageViewActivity activity = this;
        // thisMessage is set only in onResume, so this handler relies on the message having been
        // loaded there.
        imageView.setOnClickListener(view -> {


            if (activity.thisMessage.iswebView) {
                Intent tosWebView = new Intent(activity, WebViewActivity.class);
                tosWebView.putExtra(NotificationMessageViewActivity.EXTRA_URL, thisMessage.getUrl());
                tosWebView.putExtra(NotificationMessageViewActivity.EXTRA_TITLE, thisMessage.getTitle());
                startActivity(tosWebView);
            } else {
                LinkUtils.open(getActivity(), thisMessage.getUrl());
            }
        });
    }

    public void onResume() {

        super.onResume();
        // The message is reloaded on every resume; without extras nothing is loaded and the views
        // keep their layout defaults.
        if (getIntent() != null && getIntent().getExtras() != null) {
            this.thisMessage = MessageBox.get(getIntent().getExtras().getLong(EXTRA_NOTIFICATION_ID));
            title.setText(thisMessage.getTitle());
            description.setText(thisMessage.getMessage());

            // Glide loads the image URL into the view asynchronously, tied to this activity's
            // lifecycle.
            Glide.with(this).load(thisMessage.getImageUrl()).into(imageView);
        }
    }
}
