/*
 * Shows one saved bank card on a collapsing-toolbar screen and lets the user delete it or open it
 * for editing. onCreate builds the views once through ui_init and then wires the custom action bar
 * in initActionBar. onResume reads the card id from the launching intent, loads the card and fills
 * in its bank icon, title, number and expiry. If no id was given, onResume closes the screen
 * instead. The delete and edit handlers use the bankCard field that onResume loaded, and the
 * activity itself is registered to receive the app bar's scroll offsets.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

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
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class CardViewActivity extends BaseParallexActivity {
    /**
     * Intent extra key holding the card id. onResume reads it, and the edit handler writes it when
     * launching NewCardActivity.
     */
    public static final String BANK_CARD_ID = "bankCardId";

    /**
     * -1 means no card was requested. The field keeps its value across resumes, so a later resume
     * without the extra reuses the earlier id.
     */
    int cardId = -1;
    BankCard bankCard;

    ImageView icon;
    TextView cardName;
    TextView cardNumber;
    TextView cardExpireDate;
    View layoutProgressBar;
    RelativeLayout layoutDisable;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    NestedScrollView  nestedScrollView;
    protected ToolsActionBarView actionBarView;

    protected DrawerLayout mDrawerLayout;
    protected boolean isMain = false;
    protected boolean handleBackKey = true;


    @Override
    public void onStart() {
        this.activityTAG = "CardViewActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isMain = false;
        handleBackKey = false;
        int currentapiVersion = Build.VERSION.SDK_INT;

        ui_init();
        initActionBar();
    }

    protected void ui_init() {
        setContentView(R.layout.activity_card_detail);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        layoutDisable = findViewById(R.id.layoutDisable);
        layoutProgressBar = (View) findViewById(R.id.layoutProgressBar);

        // Tapping the blocking overlay dismisses it through the inherited stopDisable.
        layoutDisable.setOnClickListener(view -> stopDisable());
        icon = findViewById(R.id.icon);
        cardName = findViewById(R.id.card_name);
        cardNumber = findViewById(R.id.card_number);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Forces left-to-right order so the digit groups of a card number stay in sequence
            // under a right-to-left layout.
            cardNumber.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        cardExpireDate = findViewById(R.id.card_expire);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The support action bar is only set up on API 21 and later; on older versions
        // getSupportActionBar is never called here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        // finds the collapsing toolbar
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);

        // sets the text color of the collapsing
        // toolbar while it's expanded.
        collapsingToolbar.setExpandedTitleColor(
                ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar
                .setCollapsedTitleTextColor(
                        ContextCompat.getColor(this,
                                R.color.white));


        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // changes font of the title when the
        // toolbar is expanded.
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());

        actionBarView = findViewById(R.id.toolsActionBar);
        // A zero duration with fillAfter hides the action bar title at once and leaves it
        // transparent until another animation fades it back in.
        startAlphaAnimation(actionBarView.getTxt(), 0, View.INVISIBLE);
        appBarLayout = findViewById(R.id.app_bar);
        nestedScrollView = findViewById(R.id.nested_scroll);
        appBarLayout.addOnOffsetChangedListener(this);

        // The drawer cannot be swiped open. The menu button that would toggle it is also hidden in
        // initActionBar.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    @Override
    public void onResume() {
        super.onResume();

        //Find BankCard ID Extra
        if (getIntent().hasExtra(BANK_CARD_ID))
            cardId = getIntent().getIntExtra(BANK_CARD_ID, -1);
        // Without an id there is nothing to show, so the activity finishes and returns before any
        // card lookup.
        if (cardId == -1) {
            CardViewActivity.this.finish();
            return;
        }

        // Load BankCard
        bankCard = BankCard.get(cardId);

        // The bank is worked out from the card number itself, and that bank then selects the icon
        // resource.
        BankCard.Bank icd = BankCard.getAutoBank(bankCard.CardNumber);
        icon.setImageResource(BankCard.getAutoRes(icd));
        cardName.setText(bankCard.CardTitle);
        cardNumber.setText(Utils.seprateByNumbersOfChar(bankCard.CardNumber, 4));
        // Shown year first with a slash, so a year of 1405 and a month of 6 display as "1405/6".
        cardExpireDate.setText(bankCard.CardYear + "/" + bankCard.CardMonth);
    }

    /**
     * A VISIBLE target picks a fade from 0 to 1 and any other value picks 1 to 0. fillAfter keeps
     * the final alpha after the animation ends, but the view's visibility property itself is never
     * changed.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    private void initActionBar() {
        // Guards against a layout without the toolsActionBar view, in which case no buttons are
        // wired.
        if (actionBarView != null) {

            actionBarView.setTitle("");
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            actionBarView.getAction().setVisibility(View.GONE);
            actionBarView.getMenu().setImageResource(R.mipmap.ic_menu_white_48dp);
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.getBack().setOnClickListener(v -> onBackPressed());
            // Toggles the right-side drawer: it opens the drawer when it is closed and closes it
            // when it is open.
            actionBarView.getMenu().setOnClickListener(v -> {
                if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);

                }
            });

            actionBarView.getDelete().setVisibility(View.VISIBLE);
            actionBarView.getEdit().setVisibility(View.VISIBLE);

            actionBarView.getDelete().setOnClickListener(view -> {
                // The confirmation message formats the card title into the are_you_sure string.
                // Only the confirm callback deletes the card.
                MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(CardViewActivity.this, getResources().getString(R.string.delete),
                        String.format(getResources().getString(R.string.are_you_sure), bankCard.CardTitle),
                        true, dialog -> {
                    if (bankCard != null) {
                        // After the record is deleted the screen closes, because there is no
                        // longer a card to show.
                        bankCard.delete();
                        CardViewActivity.this.finish();
                    }
                });
                materialDeleteDialog.show();
            });


            actionBarView.getEdit().setOnClickListener(EditBankCardClickListener);
        }

    }

    /**
     * Passes the current card's ID under the same extra key. When this screen resumes, onResume
     * reloads the card, so any edits appear.
     */
    private View.OnClickListener EditBankCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(CardViewActivity.this, NewCardActivity.class);
            it.putExtra(BANK_CARD_ID, bankCard.ID);
            startActivity(it);
        }
    };



    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }


}
