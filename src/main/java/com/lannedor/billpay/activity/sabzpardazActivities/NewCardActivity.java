/*
 * Screen for entering a bank card's number, display name and expiry month and year. It adds a new
 * card, or edits a stored one when the intent carries a "bankCardId" extra. ui_init wires the
 * views: text watchers keep the digits-only card_number and the card_name current, and a
 * bottom-sheet picker supplies selectedMonth and selectedYear. Each change re-runs
 * checkContinueEnabling to switch the continue button, and in edit mode onResume fills the fields
 * from the stored card, relying on updatMood and the views that ui_init sets. The continue button
 * and the Done key both go through nextAction, which shows field errors and, once a 16-digit
 * number and an expiry are present, saves through addNewBankCard and closes the screen.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.db.BankCard;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEventListener;
import com.lannedor.billpay.material_components.DateSelectComponent;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Date;
import java.util.Locale;

public class NewCardActivity extends BaseActivity {

    protected WizzardButtonView btn_continue;
    protected MaterialTextField cardNameMaterial;
    protected MaterialTextField cardNumberMaterial;
    protected MaterialSelectField cardExpiredMaterial;

    LinearLayout pagePadding;

    ScrollView scrollView;

    /**
     * True when the launching intent carries a "bankCardId" extra; set in ui_init and read by
     * onResume, the action bar title and addNewBankCard.
     */
    boolean updatMood = false;

    /**
     * The stored card being edited, loaded once in onResume; it stays null in add mode or when no
     * card matches the id.
     */
    BankCard thisBankCard;

    /**
     * Chosen expiry month and year; 0 in either means no expiry is chosen yet, which keeps the
     * continue button disabled and makes nextAction report an error.
     */
    int selectedMonth = 0;
    int selectedYear = 0;

    DateSelectComponent dateSelectComponent;
    /**
     * card_number holds the number field's text with dashes removed; card_name is the typed name,
     * or the BankCard.getAutoBank result for card_number when the name field is empty.
     */
    protected String card_number, card_name;

    int index = 0;
    Character lastChar = null;
    private static final char space = '-';
    View bg;
    BottomSheetBehavior bottomSheetBehavior;
    View date_bottomSheetLayout;
    ImageView back;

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
        if (updatMood && thisBankCard == null) {
            // A missing extra gives -1 as the id.
            thisBankCard = BankCard.get(getIntent().getIntExtra("bankCardId", -1));

            if (thisBankCard != null) {
                // Setting this text runs cardNumberWatcher, whose afterTextChanged strips any
                // dashes and sets card_number and card_name from it.
                cardNumberMaterial.getTextInputEditText().setText(Utils.seprateByNumbersOfCharWithLine(thisBankCard.CardNumber,4));
                cardNameMaterial.getTextInputEditText().setText(thisBankCard.CardTitle);
                cardExpiredMaterial.getTextInputEditText().setText(thisBankCard.CardYear + " / " + thisBankCard.CardMonth);
                dateSelectComponent.setSelectedMonth(Integer.parseInt(thisBankCard.CardMonth));
                dateSelectComponent.setSelectedYear(Integer.parseInt(thisBankCard.CardYear));
                // Setting the expiry text above fired cardNameWatcher before the picker had these
                // values, so the fields are assigned here directly; stored months are zero-padded,
                // so "03" parses to 3.
                selectedMonth = Integer.valueOf(thisBankCard.CardMonth);
                selectedYear = Integer.valueOf(thisBankCard.CardYear);
                dateSelectComponent.setLastYear(Integer.valueOf(thisBankCard.CardYear));
                dateSelectComponent.setLastMonth(Integer.valueOf(thisBankCard.CardMonth));
            }
        }

        // Runs on every resume, so the button matches the fields both after loading and after
        // returning.
        checkContinueEnabling();
    }

    @Override
    public void onStart() {
        // Assigned before super.onStart() so the value is already set while that call runs.
        activityTAG = "NewCardActivity";
        super.onStart();
    }

    @Override
    protected void ui_init() {
        super.ui_init();

        // Only the presence of the extra is checked here; its value is read in onResume.
        if (this.getIntent().hasExtra("bankCardId"))
            updatMood = true;

        setContentView(R.layout.activity_add_card);

        setSelectedSlidingBarItem(null);

        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            // The title reads as an edit or a new card depending on updatMood.
            actionBar.getTitleView().setText(updatMood ? "ویرایش کارت" : "کارت جدید");
        }

        // The side drawer cannot be opened on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        btn_continue = (WizzardButtonView) findViewWithId(R.id.btn_continue);

        cardNameMaterial = (MaterialTextField) findViewById(R.id.card_name_m);

        scrollView = findViewById(R.id.scrollview);

        cardNumberMaterial = (MaterialTextField) findViewById(R.id.card_number_m);
        cardNumberMaterial.setRequired(true);
        cardNumberMaterial.setTextInputEditTextDirectionLeft();
        cardNumberMaterial.getTextInputEditText().requestFocus();

        pagePadding = (LinearLayout) findViewById(R.id.page_padding);

        dateSelectComponent = (DateSelectComponent) findViewById(R.id.date_snak);
        cardExpiredMaterial = (MaterialSelectField) findViewById(R.id.card_expire_date_m);
        cardExpiredMaterial.setRequired(true);
        cardExpiredMaterial.getTextInputEditText().setGravity(Gravity.LEFT);

        dateSelectComponent.minYear = TimeUtil.getNumbersFromDate(new Date()).get(0);

        cardExpiredMaterial.getTextInputEditText().setTypeface(Static.Fonts.getFontEnglish());

        // The keyboard's action key moves on with Next from the number and expiry fields and
        // finishes with Done on the name field, which is handled just below.
        cardNumberMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cardExpiredMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        cardNameMaterial.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        cardNameMaterial.getTextInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the soft keyboard and submits through nextAction; returning true
                // consumes the action, while other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    nextAction();
                    return true;
                }
                return false;
            }
        });

        dateSelectComponent.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After cancelling, the month and year are read back from the picker rather than
                // cleared, and the field shows them, or is emptied when none is set.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                // Focus moves on to the name field once the sheet closes.
                cardNameMaterial.getTextInputEditText().requestFocus();
                dateSelectComponent.cancelSelect(NewCardActivity.this);
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
                cardExpiredMaterial.getTextInputEditText().setText(selectedMonth == 0 || selectedYear == 0 ? "" : selectedYear + " / " + selectedMonth);
            }
        });
        dateSelectComponent.getOk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                cardNameMaterial.getTextInputEditText().requestFocus();
                dateSelectComponent.okSelect(NewCardActivity.this);
                // The month is shown unpadded, so month 3 appears after "/ " as "3", while
                // addNewBankCard stores it as "03"; setting this text also fires cardNameWatcher,
                // which re-reads the picker and updates the continue button.
                cardExpiredMaterial.getTextInputEditText().setText(dateSelectComponent.getSelectedYear() + " / " + dateSelectComponent.getSelectedMonth());
                selectedMonth = dateSelectComponent.getSelectedMonth();
                selectedYear = dateSelectComponent.getSelectedYear();
            }
        });

        bg = (View) findViewById(R.id.bg);

        date_bottomSheetLayout = (View) findViewById(R.id.date_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(date_bottomSheetLayout);
        // The picker sheet starts hidden; the callback shows the dim background bg while the sheet
        // slides and removes it once the sheet is hidden, and tapping bg hides the sheet.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                if (i == BottomSheetBehavior.STATE_HIDDEN)
                    bg.setVisibility(View.GONE);
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                bg.setVisibility(View.VISIBLE);
            }
        });
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        cardExpiredMaterial.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is closed before the picker sheet is toggled open or shut.
                closeKeyboard(NewCardActivity.this);
                MaterialSelectField.toggleBottomSheetComplete(bottomSheetBehavior);

            }
        });

        // Typed input is limited to digits, and the dashes come from cardNumberWatcher's own
        // setText; the 19-character limit fits 16 digits plus 3 dashes.
        cardNumberMaterial.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        cardNumberMaterial.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
        cardNumberMaterial.getTextInputEditText().setTypeface(Static.Fonts.getFontEnglish());

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        // Attached to both the name field and the expiry field, so a change to either re-reads the
        // picker's month and year, recomputes card_name and updates the continue button.
        final TextWatcher cardNameWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any failure while reading the picker is swallowed, leaving the previous month
                // and year in place.
                try {

                    selectedMonth = dateSelectComponent.getSelectedMonth();
                    selectedYear = dateSelectComponent.getSelectedYear();

                } catch (Throwable exc) {
                    // Ignore me, please.
                }

                // An empty name falls back to a name derived from the card number. card_name is
                // also recomputed when the number changes.
                card_name = cardNameMaterial.getTextInputEditText().getText().toString().length() == 0 ? BankCard.getAutoBank(card_number).toString() :
                        cardNameMaterial.getTextInputEditText().getText().toString();

                // The name text turns green when non-empty and gray when empty; when this watcher
                // fires for the expiry field it still colours the name field.
                if (String.valueOf(cardNameMaterial.getTextInputEditText().getText().toString()).length() > 0) {
                    cardNameMaterial.getTextInputEditText().setTextColor(getResources().getColor(R.color.green_text_color));
                } else
                    cardNameMaterial.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));


                checkContinueEnabling();
            }
        };

        // card_number is derived only in afterTextChanged, after onTextChanged may have appended a
        // dash.
        final TextWatcher cardNumberWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                card_number = String.valueOf(cardNumberMaterial.getTextInputEditText().getText().toString().replace("-", ""));
                card_name = cardNameMaterial.getTextInputEditText().getText().toString().length() == 0 ? BankCard.getAutoBank(card_number).toString() :
                        cardNameMaterial.getTextInputEditText().getText().toString();

                // Exactly 16 digits marks the field valid with the green card icon; any other
                // length turns the text gray.
                if (card_number.length() == 16) {
                    cardNumberMaterial.setValid(R.mipmap.card_combine_green, getResources().getColor(R.color.green_text_color));
                } else {
                    cardNumberMaterial.getTextInputEditText().setTextColor(getResources().getColor(R.color.text_color_gray));

                }
                checkContinueEnabling();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v("beforeTextChanged", String.valueOf(s.length()));
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v("onTextChanged", String.valueOf(s.length()));

                // When characters are added (count != 0) and the text reaches 4, 9 or 14
                // characters, a dash is appended and the cursor moved past it: the fourth digit
                // turns "1234" into "1234-", and "1234-5678" becomes "1234-5678-". Deleting has
                // count 0, so no dash is added back. The setText re-enters this watcher at length
                // 5, 10 or 15, which matches none of the positions.
                if ((s.length() == 4 || s.length() == 9 || s.length() == 14) && count != 0) {
                    cardNumberMaterial.getTextInputEditText().setText(s.toString() + "-");
                    cardNumberMaterial.getTextInputEditText().setSelection(s.length() + 1);
                }
            }

        };

        cardNumberMaterial.getTextInputEditText().addTextChangedListener(cardNumberWatcher);

        cardNameMaterial.getTextInputEditText().addTextChangedListener(cardNameWatcher);

        cardExpiredMaterial.getTextInputEditText().addTextChangedListener(cardNameWatcher);

        cardNumberMaterial.getTextInputEditText().setOnFocusChangeListener(cardNumberFocus);

        KeyboardVisibilityEvent.setEventListener(this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isVisible) {
                        // pagePadding is shown only while the soft keyboard is visible.
                        if (isVisible)
                            pagePadding.setVisibility(View.VISIBLE);
                        else
                            pagePadding.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * When the number field loses focus with fewer than 16 digits, it gets an error; either way
     * the view scrolls back to the field.
     */
    private View.OnFocusChangeListener cardNumberFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (cardNumberMaterial.getTextInputEditText().getText().toString().equals("") || cardNumberMaterial.getTextInputEditText().getText().toString().replace("-", "").length() < 16) {
                    cardNumberMaterial.setError("شماره کارت را وارد کنید");
                }

                scrollView.smoothScrollTo(0, cardNumberMaterial.getTop());
            }
        }
    };


    private void nextAction() {
        // The number and expiry checks run independently, so both errors can be shown at once.
        if (cardNumberMaterial.getTextInputEditText().getText().toString().equals("") || cardNumberMaterial.getTextInputEditText().getText().toString().replace("-", "").length() < 16) {
            cardNumberMaterial.setError("شماره کارت را وارد کنید");
            scrollView.smoothScrollTo(0, cardNumberMaterial.getTop());
        }

        if (selectedMonth == 0 || selectedYear == 0) {
            cardExpiredMaterial.setError("تاریخ انقضا را وارد کنید");
            scrollView.smoothScrollTo(0, cardExpiredMaterial.getTop());
        }


        // Saving needs a chosen month and year and a card_number of exactly 16 digits; otherwise
        // only the errors above are shown.
        if (selectedYear != 0 && selectedMonth != 0)
            if (card_number != null && !card_number.equals("") && card_number.length() == 16) {
                addNewBankCard();
            }

    }


    private void disableContinue() {
        btn_continue.setInvalid();
    }

    private void enableContinue() {
        btn_continue.setValid();
    }


    /**
     * In edit mode the loaded card is updated in place. Otherwise, or when the edited card no
     * longer exists, a new card is created only if it does not already exist. Both paths close
     * the screen.
     */
    private void addNewBankCard() {
        if (!updatMood || thisBankCard == null) {
            BankCard bankCard = new BankCard();
            bankCard.CardTitle = card_name;
            bankCard.CardNumber = card_number;
            // The month is stored zero-padded with US digits, so 3 becomes "03"; the year is
            // stored as its plain decimal string.
            bankCard.CardMonth = String.format(Locale.US, "%02d", selectedMonth);
            bankCard.CardYear = String.valueOf(selectedYear);

            BankCard.createIfNotExists(this, bankCard);

        } else {
            thisBankCard.CardTitle = card_name;
            thisBankCard.CardNumber = card_number;
            thisBankCard.CardMonth = String.format(Locale.US, "%02d", selectedMonth);
            // The year digits pass through String.format as a format string with no specifiers, so
            // they come out unchanged.
            thisBankCard.CardYear = String.format(String.valueOf(selectedYear));
            thisBankCard.update();
        }

        finish();
    }

    /**
     * The continue button is enabled only with a non-zero month and year and a 16-digit
     * card_number; every other case disables it.
     */
    private void checkContinueEnabling() {
        if (selectedYear != 0 && selectedMonth != 0)
            if (card_number != null && !card_number.equals("") && card_number.length() == 16) {
                enableContinue();
            } else
                disableContinue();
        else
            disableContinue();

    }

    @Override
    public void onBackPressed() {
        // Back hides the date sheet while it is open, and only leaves the screen once it is hidden.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            // While the sheet is open, the picker plays the slide_down animation as the sheet is
            // hidden.
            Animation slide_down = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            dateSelectComponent.startAnimation(slide_down);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }
}
