/*
 * Shows the details of one stored bank card on a collapsing-toolbar screen and offers edit and
 * delete actions for it. onCreate builds the views through ui_init and then wires the bar buttons
 * in initActionBar. The card is read only in onResume, from the integer id the launching intent
 * carries under BANK_CARD_ID, so the shown data is reloaded whenever the screen returns to the
 * front, such as after editing. Delete removes the card after a confirmation and closes the
 * screen, while edit passes the same id on to NewCardActivity.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.db.BankCard;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class CardViewActivity extends BaseParallexActivity {

    /**
     * Intent extra key for the card's integer id; the same key is used when launching
     * NewCardActivity, so both screens must agree on it.
     */
    public static final String BANK_CARD_ID = "bankCardId";
    RelativeLayout layoutDisable;
    protected ToolsActionBarView actionBarView;
    View layoutProgressBar;
    protected DrawerLayout mDrawerLayout;
    BankCard bankCard;
    /**
     * -1 means no card id was supplied; onResume finishes the activity in that case.
     */
    int cardId = -1;
    protected boolean isMain = false;
    protected boolean handleBackKey = true;
    NestedScrollView nestedScrollView;
    ImageView icon;

    @Override
    public void onStart() {
        // Assigned before calling super.onStart so the tag is already set when the superclass's
        // onStart runs.
        activityTAG = "CardViewActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
        // Order matters: initActionBar reads actionBarView, which ui_init looks up only after
        // setContentView.
        ui_init();
        initActionBar();
    }

    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;

    TextView cardName;
    TextView cardNumber;
    TextView cardExpireDate;

    protected void ui_init() {

        setContentView(R.layout.activity_card_detail);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        layoutDisable = (RelativeLayout) findViewById(R.id.layoutDisable);
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        // Tapping the disabling overlay dismisses it through stopDisable.
        layoutDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopDisable();
            }
        });

        icon=(ImageView)findViewById(R.id.icon);
        cardName=(TextView)findViewById(R.id.card_name);
        cardNumber=(TextView)findViewById(R.id.card_number);

        // The card number is forced left-to-right so its digit groups keep their order inside a
        // right-to-left layout; setTextDirection needs API 17.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            cardNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
        }

        cardExpireDate=(TextView)findViewById(R.id.card_expire);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toolbar becomes the support action bar only on API 21 and above; on older versions
        // setSupportActionBar is skipped entirely.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title keeps the title invisible until the bar collapses, where it
        // is drawn white and right-aligned.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);
        // Zero duration makes the fade-out immediate, and fill-after keeps the bar text at alpha 0
        // until another animation replaces it.
        startAlphaAnimation(actionBarView.getTxt(), 0, View.INVISIBLE);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        nestedScrollView=(NestedScrollView)findViewById(R.id.nested_scroll);
        // Passing this requires the superclass to implement AppBarLayout.OnOffsetChangedListener;
        // it receives every collapse offset change.
        appBarLayout.addOnOffsetChangedListener(this);

        // The drawer is locked closed, so it cannot be swiped open on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the extra is missing, cardId keeps its previous value.
        if (getIntent().hasExtra(BANK_CARD_ID)) {
            cardId = getIntent().getIntExtra(BANK_CARD_ID, -1);
        }
        // Without an id there is nothing to show; the return keeps the code below from touching
        // bankCard.
        if (cardId == -1) {
            finish();
            return;
        }
        bankCard = BankCard.get(cardId);
        // The icon comes from the bank that getAutoBank detects from the card number, mapped to a
        // drawable by getAutoRes.
        icon.setImageResource(BankCard.getAutoRes(
                BankCard.getAutoBank(bankCard.CardNumber)
        ));

        cardName.setText(bankCard.CardTitle);
        // Digits are grouped every 4 characters, so a 16-digit number appears as four blocks of
        // four.
        cardNumber.setText(Utils.seprateByNumbersOfChar(bankCard.CardNumber, 4));
        // Expiry is shown year first, joined to the month by a slash.
        cardExpireDate.setText(bankCard.CardYear + "/" + bankCard.CardMonth);

    }


    /**
     * Fades a view in when visibility is VISIBLE and out for any other value. It changes only the
     * drawn alpha and never calls setVisibility; fill-after keeps the final alpha once the
     * animation ends.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Sets up the custom bar for a detail screen: empty title, action and menu hidden, back,
     * delete and edit active. Nothing is configured if the layout has no toolsActionBar.
     */
    private void initActionBar() {
        if (actionBarView != null) {
            actionBarView.setTitle("");
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            actionBarView.getAction().setVisibility(View.GONE);
            actionBarView.getMenu().setImageResource(R.mipmap.ic_menu_white_48dp);
            actionBarView.getMenu().setVisibility(View.GONE);

            actionBarView.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            actionBarView.getMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the drawer that opens from the right edge.
                    if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    } else {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);
                    }
                }
            });

            actionBarView.getDelete().setVisibility(View.VISIBLE);
            actionBarView.getEdit().setVisibility(View.VISIBLE);

            actionBarView.getDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation, with the card title formatted into the are_you_sure
                    // string.
                    new MaterialDeleteDialog(CardViewActivity.this
                            , getResources().getString(R.string.delete)
                            , String.format(getResources().getString(R.string.are_you_sure), bankCard.CardTitle)
                            , true
                            , new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialogInterface) {
                            // bankCard is assigned only in onResume, so this check covers a dialog
                            // accepted before any card was loaded; after deleting, the screen
                            // closes because it has nothing left to show.
                            if (bankCard != null) {
                                bankCard.delete();
                                CardViewActivity.this.finish();
                            }
                        }
                    }).show();
                }
            });

            actionBarView.getEdit().setOnClickListener(EditBankCardClickListener);
        }
    }


    /**
     * Opens NewCardActivity with this card's ID under BANK_CARD_ID; when the user comes back,
     * onResume reloads the card so the edits show.
     */
    private View.OnClickListener EditBankCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CardViewActivity.this, NewCardActivity.class);
            intent.putExtra(BANK_CARD_ID, bankCard.ID);
            startActivity(intent);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
