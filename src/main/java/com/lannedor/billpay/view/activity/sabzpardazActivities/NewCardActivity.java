/*
 * Activity screen where the user enters a 16-digit card number, an optional title and an expiry
 * month and year, and then saves them as a BankCard. ui_init builds the views and attaches the
 * listeners: text watchers keep card_number, card_name, selectedMonth and selectedYear up to date,
 * and each change calls checkContinueEnabling to set the continue button's state. The expiry is
 * picked in a DateSelectComponent inside a bottom sheet. Its OK and cancel buttons write the
 * expiry text and copy the picked values. nextAction validates the input and then calls
 * addNewBankCard, which saves the card and finishes the activity. When the intent carries
 * "bankCardId", the screen runs in edit mode and onResume fills the fields from the stored card,
 * so the views from ui_init must exist by then.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.material_components.DateSelectComponent;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Date;
import java.util.Locale;

public class NewCardActivity extends BaseActivity {
    /**
     * Becomes visible while the soft keyboard is open and goes away when it closes, driven by the
     * KeyboardVisibilityEvent listener at the end of ui_init.
     */
    LinearLayout pagePadding;


    /**
     * Becomes true in ui_init when the intent has a "bankCardId" extra. onResume and
     * addNewBankCard read it to choose between loading and updating a card or creating a new one.
     */
    boolean updatMood = false;

    protected WizzardButtonView btn_continue;

    protected MaterialTextField cardNameMaterial;
    protected MaterialTextField cardNumberMaterial;
    protected MaterialSelectField cardExpiredMaterial;



    /**
     * A value of 0 means no expiry has been picked, and both checkContinueEnabling and nextAction
     * treat either field at 0 as incomplete. Both are copied from dateSelectComponent on OK, on
     * cancel, and on each text change of the name or expiry field.
     */
    int selectedMonth = 0;
    int selectedYear = 0;

    /**
     * Holds the number with dashes removed. It stays null until the number field first changes,
     * which is why the checks test for null before testing its length.
     */
    protected String card_number;
    protected String card_name;

    ScrollView scrollView;

    /**
     * The bottom sheet holds the date picker. bg is shown while the sheet slides and hidden once
     * the sheet is fully hidden, and tapping bg hides the sheet.
     */
    View date_bottomSheetLayout;
    View bg;
    BottomSheetBehavior bottomSheetBehavior;
    DateSelectComponent dateSelectComponent;

    /**
     * The card being edited, loaded once in onResume. It stays null in add mode, or when the
     * lookup returns null, and addNewBankCard then creates a new card instead.
     */
    BankCard thisBankCard;

    /**
     * When the number field loses focus, it gets an error if it is empty or has fewer than 16
     * digits after the dashes are removed. For example, "6037-9912-3456" has 12 digits and is
     * flagged.
     */
    private View.OnFocusChangeListener cardNumberFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (NewCardActivity.this.cardNumberMaterial.getTextInputEditText().getText().toString().equals("") ||
                        NewCardActivity.this.cardNumberMaterial.getTextInputEditText().getText().toString().replace("-", "").length() < 16) {
                    NewCardActivity.this.cardNumberMaterial.setError("شماره کارت را وارد کنید");
                }

                // The page scrolls back to the number field whenever focus leaves it, whether or
                // not an error was set.
                scrollView.smoothScrollTo(0, cardNumberMaterial.getTop());
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fields are filled from the stored card on the first resume only, so edits survive
        // leaving and returning.
        if(updatMood && thisBankCard == null) {
            // The -1 default is not reached in practice, because updatMood is only true when the
            // extra is present.
            thisBankCard = BankCard.get(getIntent().getIntExtra("bankCardId", -1));
            if(thisBankCard!=null) {
                // Setting this text fires the number watcher, which fills card_number. The
                // grouping size 4 matches the dashed layout that watcher produces.
                cardNumberMaterial.getTextInputEditText().setText(Utils.seprateByNumbersOfCharWithLine(thisBankCard.CardNumber, 4));
                cardNameMaterial.getTextInputEditText().setText(thisBankCard.CardTitle);
                // The expiry text reads year first, as in "1405 / 03", the same format the OK
                // handler writes.
                String date = thisBankCard.CardYear + " / " + thisBankCard.CardMonth;
                cardExpiredMaterial.getTextInputEditText().setText(date);

                // parseInt and valueOf throw NumberFormatException if the stored month or year is
                // not numeric.
                dateSelectComponent.setSelectedMonth(Integer.parseInt(thisBankCard.CardMonth));
                dateSelectComponent.setSelectedYear(Integer.parseInt(thisBankCard.CardYear));
                // setText at 97 already fired the shared watcher, but the picker still held its
                // old values at that point. So the selected fields are set here again from the
                // card.
                selectedMonth= Integer.valueOf(thisBankCard.CardMonth);
                selectedYear = Integer.valueOf((thisBankCard.CardYear));
                dateSelectComponent.setLastYear(Integer.valueOf(thisBankCard.CardYear));
                dateSelectComponent.setLastMonth(Integer.valueOf(thisBankCard.CardMonth));
            }
        }
        // This runs on every resume, so the button also matches a card that was just loaded.
        checkContinueEnabling();
    }

    @Override
    public void onStart() {
        // The tag is assigned before super.onStart() so the value is in place when the base
        // implementation runs.
        activityTAG = "NewCardActivity";
        super.onStart();
    }
    @Override
    protected void ui_init() {
        super.ui_init();
        // Edit mode depends only on whether the extra is present, not on its value.
        if(getIntent().hasExtra("bankCardId"))
            updatMood =true;
        setContentView(R.layout.activity_add_card);
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            // The title picks the edit wording or the new-card wording depending on updatMood.
            actionBar.getTitleView().setText(updatMood ? "ویرایش کارت" : "کارت جدید");
        }


        // The drawer stays locked closed on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        btn_continue = (WizzardButtonView) findViewWithId(R.id.btn_continue);

        cardNameMaterial = (MaterialTextField)findViewById(R.id.card_name_m);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        cardNumberMaterial = (MaterialTextField)findViewById(R.id.card_number_m);

        cardNumberMaterial.setRequired(true);
        cardNumberMaterial.setTextInputEditTextDirectionLeft();
        cardNumberMaterial.getTextInputEditText().requestFocus();
           pagePadding = (LinearLayout)findViewById(R.id.page_padding);
        dateSelectComponent = (DateSelectComponent) findViewById(R.id.date_snak);

        cardExpiredMaterial = (MaterialSelectField)findViewById(R.id.card_expire_date_m);
        cardExpiredMaterial.setRequired(true);
        cardExpiredMaterial.getTextInputEditText().setGravity(Gravity.LEFT);

        // The lowest year the picker offers is the first number TimeUtil extracts from the current
        // date.
        dateSelectComponent.minYear = TimeUtil.getNumbersFromDate(new Date()).get(0);
        cardExpiredMaterial.getTextInputEditText().setTypeface(Static.Fonts.getFontEnglish());

        // The keyboard action moves on with Next from the number and expiry fields and ends with
        // Done on the name field. Done hides the keyboard and runs nextAction, just as the
        // continue button does.
        cardNumberMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cardExpiredMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cardNameMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        final NewCardActivity activity = this;
        cardNameMaterial.getTextInputEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                activity.nextAction();
                return true;
            }
            return false;
        });

        // Cancel hides the sheet, moves focus to the name field and clears the expiry text. It
        // then copies whatever values cancelSelect left in the picker.
        dateSelectComponent.getCancel().setOnClickListener(v -> {

            activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            cardNameMaterial.getTextInputEditText().requestFocus();
            dateSelectComponent.cancelSelect(activity);
            activity.cardExpiredMaterial.getTextInputEditText().setText("");
            selectedMonth = dateSelectComponent.getSelectedMonth();
            selectedYear = dateSelectComponent.getSelectedYear();
        });
        // OK writes "year / month" into the expiry field. That fires the shared watcher, and the
        // picked values are copied here as well.
        dateSelectComponent.getOk().setOnClickListener(v -> {

            activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            cardNameMaterial.getTextInputEditText().requestFocus();
            dateSelectComponent.okSelect(activity);
            String date = dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth();
            activity.cardExpiredMaterial.getTextInputEditText().setText(date);
            selectedMonth = dateSelectComponent.getSelectedMonth();
            selectedYear = dateSelectComponent.getSelectedYear();
        });

        bg = findViewById(R.id.bg);
        date_bottomSheetLayout = findViewById(R.id.date_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(date_bottomSheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);
            }
        });
        bg.setOnClickListener(v -> activity.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));


        // Tapping the expiry field closes the keyboard before toggling the date sheet, so the two
        // don't overlap.
        cardExpiredMaterial.getClickableView().setOnClickListener(v->{
            closeKeyboard(activity);
            MaterialSelectField.toggleBottomSheetComplete(activity.bottomSheetBehavior);
        });
        // The field accepts digits only and at most 19 characters: 16 digits plus the three dashes
        // the number watcher inserts.
        cardNumberMaterial.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        cardNumberMaterial.getTextInputEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(19)});
        cardNumberMaterial.getTextInputEditText().setTypeface(Static.Fonts.getFontEnglish());
        btn_continue.setOnClickListener(view -> {
            activity.nextAction();
        });

       // This watcher is shared by the name and expiry fields, so editing either one refreshes the
       // selected date, the effective title and the button state.
       TextWatcher textWatcher_CardName_Date= new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any Throwable from the picker getters is swallowed, so the title and button
                // updates below still run.
                try {
                    selectedMonth = dateSelectComponent.getSelectedMonth();
                    selectedYear = dateSelectComponent.getSelectedYear();
                }
                catch (Throwable ignored){}
                // An empty name falls back to the bank detected from card_number. The number
                // watcher recomputes it too when the number changes.
                card_name = (cardNameMaterial.getTextInputEditText().getText().toString().length() == 0) ?
                        BankCard.getAutoBank(card_number).toString() :
                        cardNameMaterial.getTextInputEditText().getText().toString();

                // A typed title is shown in green and an empty field in gray.
                if (cardNameMaterial.getTextInputEditText().getText().toString().length() > 0)
                    cardNameMaterial.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                else  cardNameMaterial.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };


       // This watcher formats the number with dashes, keeps card_number and card_name current, and
       // marks the field valid once 16 digits are present.
       TextWatcher textWatcher_CardNumber= new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("beforeTextChanged", String.valueOf(s.length()));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("onTextChanged", String.valueOf(s.length()));

                // Insert a dash after every group of four digits while typing
                if ((s.length() == 4 || s.length() == 9 || s.length() == 14) && count != 0) {
                    cardNumberMaterial.getTextInputEditText().setText(s.toString() + "-");
                    cardNumberMaterial.getTextInputEditText().setSelection(s.length() + 1);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // afterTextChanged also runs for the nested setText, and each time it strips the
                // dashes from whatever text is current.
                card_number = cardNumberMaterial.getTextInputEditText().getText().toString().replace("-","");
                card_name = (cardNameMaterial.getTextInputEditText().getText().toString().length() == 0) ?
                        BankCard.getAutoBank(card_number).toString() :
                        cardNameMaterial.getTextInputEditText().getText().toString();
                // At exactly 16 digits the field shows the green card icon. At any other length
                // only the text color goes back to gray.
                if(card_number.length() == 16)
                    cardNumberMaterial.setValid(R.mipmap.card_combine_green,getResources().getColor(R.color.green_text_color) );
                else  cardNumberMaterial.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));
                checkContinueEnabling();
            }
        };

        cardNumberMaterial.getTextInputEditText().addTextChangedListener(textWatcher_CardNumber);
        cardNameMaterial.getTextInputEditText().addTextChangedListener(textWatcher_CardName_Date);
        cardExpiredMaterial.getTextInputEditText().addTextChangedListener(textWatcher_CardName_Date);
        cardNumberMaterial.getTextInputEditText().setOnFocusChangeListener(cardNumberFocus);
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if (isOpen) {
                activity.pagePadding.setVisibility(View.VISIBLE);
            }
            else {
                activity.pagePadding.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each missing part gets its own error, so both can show at once. When both are missing, the
     * later scroll to the expiry field is the one that applies. Saving uses the same completeness
     * rule as checkContinueEnabling.
     */
    private void nextAction() {
        if (cardNumberMaterial.getTextInputEditText().getText().toString().equals("") ||
                cardNumberMaterial.getTextInputEditText().getText().toString().replace("-", "").length() < 16) {
            cardNumberMaterial.setError("شماره کارت را وارد کنید");
            scrollView.smoothScrollTo(0, cardNumberMaterial.getTop());
        }

        if (selectedMonth == 0 || selectedYear == 0) {
            cardExpiredMaterial.setError("تاریخ انقضا را وارد کنید");
            scrollView.smoothScrollTo(0, cardExpiredMaterial.getTop());
        }

        // The title is never required, because card_name falls back to the auto-detected bank.
        if (selectedYear == 0 || selectedMonth == 0 ||
                card_number == null || card_number.equals("") || card_number.length() != 16) {
            return;
        }

        addNewBankCard();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    private void enableContinue() {
        btn_continue.setValid();
    }

    /**
     * New cards, and an edited card that no longer exists, go through createIfNotExists. Otherwise
     * in edit mode the loaded card is updated in place. The activity closes either way.
     */
    private void addNewBankCard() {
        // A new card is also created when edit mode found no stored card to update.
        if(!updatMood || thisBankCard == null) {
            BankCard card = new BankCard();
            card.CardTitle = card_name;
            card.CardNumber = card_number;
            // Locale.US keeps the digits ASCII and the month is padded to two places, so 3 becomes
            // "03". The year is not padded.
            card.CardMonth = String.format(Locale.US, "%02d", selectedMonth);
            card.CardYear = String.valueOf(selectedYear);

            BankCard.createIfNotExists(this, card);
        }else{
            thisBankCard.CardTitle=card_name;
            thisBankCard.CardNumber=card_number;
            thisBankCard.CardMonth=String.format(Locale.US, "%02d", selectedMonth);
            // The year digits are used as a format string with no arguments, which yields the same
            // digits as at 333.
            thisBankCard.CardYear=String.format(String.valueOf(selectedYear));
            thisBankCard.update();
        }

        finish();
    }

    /**
     * The button is valid only when both date parts are nonzero and card_number has exactly 16
     * characters.
     */
    private void checkContinueEnabling() {
        if (selectedYear == 0 || selectedMonth == 0 ||
                card_number == null || card_number.equals("") || card_number.length() != 16) {
            disableContinue();
        }
        else {
            enableContinue();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open date sheet with a slide-down animation, and only
        // otherwise leaves the screen.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {

            // The slide-down animation plays on the picker view while the sheet is being hidden.
            Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            dateSelectComponent.startAnimation(slide);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        else super.onBackPressed();
    }

}
