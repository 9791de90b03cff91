/*
 * Shows one stored message, chosen by an id in the launching Intent: its title, its text, and an
 * image downloaded from its image URL. Tapping the image opens the message URL either in
 * WebViewActivity, passing the URL and title as extras, or through LinkUtils, depending on the
 * message's iswebView flag. The message is loaded in onResume, so it is read again and the image
 * downloaded again each time the screen returns to the foreground.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.db.MessageBox;
import com.lannedor.billpay.tools.ImageTools;
import com.lannedor.billpay.utils.LinkUtils;
import com.lannedor.billpay.widget.PersianJustifiableTextView;

public class NotificationMessageViewActivity extends BaseActivity {

    /**
     * Read with getLong, so callers must store a long. A missing key reads as 0.
     */
    public static String EXTRA_NOTIFICATION_ID = "extra_notification_id";
    /**
     * This key and EXTRA_URL name the extras put on the Intent that starts WebViewActivity.
     */
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_URL = "extra_url";

    MessageBox thisMessage;

    TextView title;
    PersianJustifiableTextView description;
    ImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_notification_view);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getResources().getString(R.string.messages_box));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        title = (TextView) findViewById(R.id.title);
        description = (PersianJustifiableTextView) findViewById(R.id.description);
        imageView = (ImageView) findViewById(R.id.image);

        // thisMessage is read at tap time. It is set only in onResume, and only when the Intent
        // carries extras.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thisMessage.iswebView) {
                    Intent intent = new Intent(NotificationMessageViewActivity.this, WebViewActivity.class);
                    intent.putExtra(EXTRA_URL, thisMessage.getUrl());
                    intent.putExtra(EXTRA_TITLE, thisMessage.getTitle());
                    startActivity(intent);
                } else {
                    LinkUtils.open(getActivity(), thisMessage.getUrl());
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message is looked up by the id extra and its fields are used directly. A new
        // download of its image URL into imageView starts on every resume.
        if (getIntent() != null && getIntent().getExtras() != null) {
            thisMessage = MessageBox.get(getIntent().getExtras().getLong(EXTRA_NOTIFICATION_ID));
            title.setText(thisMessage.getTitle());
            description.setText(thisMessage.getMessage());
            new ImageTools.DownloadImageTask(imageView).execute(thisMessage.getImageUrl());
        }
    }
}
