/*
 * Shows a payment confirmation for a bill or a fixed amount, with a swipeable card picker, a CVV2
 * field and a dynamic password field. Each constructor stores the context, builds every view
 * through ui_init and then fills in the price, name and icon. The dynamic password button sends
 * CVV2, expiry and card number for the selected card and then locks itself for a 120 second
 * countdown. While the dialog is started it listens on EventBus for SMS events, which can fill the
 * password and press OK. The OK button copies both fields into trackingCodeNumber and cvv2Str and
 * then calls the OnAcceptListener.
 */
package com.lannedor.billpay.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.encryption.AES_encription.BaseRequest;
import com.lannedor.billpay.eventbus.SmsReceivedEvent;
import com.lannedor.billpay.models.ResponseBaseError;
import com.lannedor.billpay.utils.DynamicPassUtil;
import com.lannedor.billpay.utils.UIUtil;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.adapter.SlidingCardAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.material_components.ColoredButton;
import com.lannedor.billpay.view.widget.CustomPageTransformer;
import com.lannedor.billpay.view.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DynamicPasswordDialog extends Dialog {

    /**
     * Card on the pager page now shown. It starts as the last card in BankCard.all() and is
     * updated by onPageSelected; getDynamicPassword reads it.
     */
    BankCard selectedBankCard;
    Context context;
    public View dialog_layoutProgressBar;
    protected Button btnOk;
    protected TextView priceText;
    /**
     * Password field text copied at OK click, so a listener reads the value as it was when OK was
     * pressed.
     */
    String trackingCodeNumber;
    String cvv2Str;
    /**
     * Amount taken from either constructor. It is only stored here; the displayed text is
     * formatted separately.
     */
    long targetPrice;
    ImageView icon;
    CustomViewPager pager;
    TextView targetName;
    OnAcceptListener acceptListener;
    SlidingCardAdapter adapter;
    List<BankCard> bankCardList;
    /**
     * One dot per pager page, in reverse order: dotsImg[dotsCount - 1 - position] marks page
     * position.
     */
    private ImageView[] dotsImg;
    ImageView arrowLeft, arrowRight;
    int dotsCount;
    LinearLayout dotsLayout;
    ColoredButton dynamicPassword;
    CheckBox readDynamicPass;
    View nameLayout;
    protected EditText passwordEdittext, cvv2Editttext;


    /**
     * Builds no views and sets no fields; only the base Dialog is created.
     */
    public DynamicPasswordDialog(Context context) {
        super(context);
    }

    public DynamicPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * this.context must be set before ui_init, because ui_init reads it for the device width and
     * the card adapter. The listener can be assigned after ui_init because the OK handler reads
     * the field only when clicked.
     */
    public DynamicPasswordDialog(PayBill payBill, Context context, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener acceptListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        ui_init();
        this.acceptListener = acceptListener;
        targetPrice = payBill.getPrice();
        priceText.setText(Utils.addThousandsSeparator(payBill.getPrice()));
        targetName.setText(payBill.toString());
        icon.setImageResource(payBill.getBill().getBillColoredIconRes());
        // Only this constructor moves the dialog to 24 dp from the top. The amount-only
        // constructor keeps the 110 px offset set in ui_init.
        setDialogMargins();
    }

    private void setDialogMargins() {
        if (getWindow() == null) {
            return;
        }
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Lets a touch outside the window dismiss this bill variant.
        this.setCanceledOnTouchOutside(true);
        params.y = (int) UIUtil.convertDpToPx(context, 24);
        getWindow().setAttributes(params);
    }

    /**
     * Variant for a plain amount and caller-supplied name, shown with a fixed icon.
     */
    public DynamicPasswordDialog(Long price, Context context, boolean cancelable, OnCancelListener cancelListener, OnAcceptListener acceptListener, String name) {
        super(context, cancelable, cancelListener);
        this.context = context;
        ui_init();
        this.acceptListener = acceptListener;
        targetPrice = price;
        priceText.setText(Utils.addThousandsSeparator(price));
        targetName.setText(name);
        icon.setImageResource(R.mipmap.mmenu_icon_apartment_cartable);
    }

    protected void ui_init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dynamic_password);

        // Width is 94% of the screen, truncated; a 1080 px wide device gives 1015 px. The value
        // takes effect with the setAttributes call below.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        int width = BaseDialog.getDeviceMetrics(context).widthPixels;
        windowParams.width = (int) (width * 0.94);
        // Keeps the keyboard open so the user can type CVV2 at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        getWindow().setBackgroundDrawableResource(R.color.mytransparent);

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setTypeface(Static.Fonts.getfontMedium());
        priceText = (TextView) findViewById(R.id.price);
        priceText.setTypeface(Static.Fonts.getfontMedium());

        dotsLayout = (LinearLayout) findViewById(R.id.slider_dots);
        arrowLeft = (ImageView) findViewById(R.id.popup_arrow_left);
        arrowRight = (ImageView) findViewById(R.id.popup_arrow_right);
        dynamicPassword = findViewById(R.id.dynamicPassword);
        readDynamicPass = findViewById(R.id.readDynamicPass);


        dialog_layoutProgressBar = findViewById(R.id.dialog_layoutProgressBar);


        passwordEdittext = findViewById(R.id.edittext);
        passwordEdittext.setTypeface(Static.Fonts.getFontEnglish());
        // Restricts both fields to the ten digits, so no sign, space or separator can be typed.
        passwordEdittext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        cvv2Editttext = findViewById(R.id.edittext_cvv2);
        cvv2Editttext.setTypeface(Static.Fonts.getFontEnglish());
        cvv2Editttext.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // CVV2 gets focus first because the password button refuses to send without it.
        cvv2Editttext.requestFocus();

        nameLayout = findViewById(R.id.name_layout);
        targetName = (TextView) findViewById(R.id.paybill_name);
        icon = (ImageView) findViewById(R.id.paybill_icon);
        targetName.setSelected(true);


        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Offset of 110 px from the top, centered horizontally. setDialogMargins may replace it
        // afterwards.
        wmlp.y = 110;
        getWindow().setAttributes(wmlp);

        pager = (CustomViewPager) findViewById(R.id.pager);
        // Must run after the arrows, dots layout and pager are found, since it wires all of them.
        buildSliderCarsViews(context);

        btnOk.setTypeface(Static.Fonts.getfontMedium());
        btnOk.setTextSize(18);
        // The try block swallows any failure reading the fields, so the listener is still called,
        // with the previous values left in place.
        btnOk.setOnClickListener(view -> {
            try {
                trackingCodeNumber = passwordEdittext.getText().toString();
                cvv2Str = cvv2Editttext.getText().toString();
            } catch (Throwable ignored) {

            }
            if (acceptListener != null)
                acceptListener.onAccept(DynamicPasswordDialog.this);
        });
        setupDynamicPasswordButton();
        setupCheckBox();

    }

    private void setupDynamicPasswordButton() {
        dynamicPassword.setOnClickListener(v -> {
            // An empty CVV2 only shows a toast; no request is made and the button stays enabled.
            if (cvv2Editttext.getText().toString().isEmpty()) {
                new MessageToast(getContext(), context.getString(R.string.enter_cvv2)).show(Toast.LENGTH_SHORT);
                return;
            }
            // Disabling the button and showing "..." blocks repeat requests. Every path in
            // getDynamicPassword re-enables it.
            dynamicPassword.setEnabled(false);
            dynamicPassword.getTextView().setText("...");
            getDynamicPassword();
        });
    }

    /**
     * Minutes wrap at 60, so hours are dropped. For example, 119 gives m = 1 and s = 59, shown as
     * "01:59".
     */
    private String convertSecondsToMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        return String.format("%02d:%02d", m, s);
    }

    private void setupCheckBox() {
        // Restores the saved auto-fill choice. The default is unchecked.
        if (Pref.get(context, "auto_fill_pass", false))
            readDynamicPass.setChecked(true);
        else
            readDynamicPass.setChecked(false);

        readDynamicPass.setOnCheckedChangeListener((compoundButton, b) -> {
            // Reading the password from incoming SMS needs the SMS permissions
            if (b && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context instanceof Activity) {
                // Request code 200 goes with the permission request. The preference is saved right
                // after it, whatever the user answers.
                final String[] PERMISSIONS = {android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS};
                ((Activity) context).requestPermissions(PERMISSIONS, 200);
            }
            Pref.set(context, "auto_fill_pass", b);
        });
    }

    private void getDynamicPassword() {
        // When forceOnline returns true, no request is sent and the button is reset to its normal
        // label.
        if (ApiAccess.forceOnline(context, 0, true)) {
            dynamicPassword.getTextView().setText(context.getString(R.string.dynamic_password));
            dynamicPassword.setEnabled(true);
            return;
        }

        BankCard bankCard = getSelectedBankCard();

        BaseRequest.Builder builder = new BaseRequest.Builder();
        builder.cvv2(cvv2Editttext.getText().toString());
        // Expire date is sent as two-digit year followed by month
        builder.expireDate(bankCard.CardYear.substring(2, 4) + bankCard.CardMonth);
        BaseRequest baseRequest = new BaseRequest(builder);

        Call<Object> callbackCall = RetrofitClient.getApiService(context).getDynamicPassword(bankCard.CardNumber, baseRequest.getEauth());
        callbackCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

                if (response.isSuccessful()) {
                    // Counts down 120000 ms and ticks every 1000 ms. Each tick shows the remaining
                    // whole seconds as mm:ss, so 119000 ms shows "01:59".
                    CountDownTimer countDownTimer = new CountDownTimer(1000 * 120, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            dynamicPassword.getTextView().setText(convertSecondsToMmSs(millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            // The button stays disabled for the whole countdown and is re-enabled
                            // only here.
                            dynamicPassword.getTextView().setText(context.getString(R.string.dynamic_password));
                            dynamicPassword.setEnabled(true);
                        }
                    };
                    countDownTimer.start();
                } else {
                    dynamicPassword.getTextView().setText(context.getString(R.string.dynamic_password));
                    dynamicPassword.setEnabled(true);
                    if (response.errorBody() != null) {
                        try {
                            // Shows the server's error message when the body parses as
                            // ResponseBaseError. Any parse exception falls back to the generic
                            // retry toast.
                            ResponseBaseError error = CustomGson.getGson().fromJson(response.errorBody().charStream(), ResponseBaseError.class);
                            new MessageToast(context, error.getError()).show(Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                        }
                    } else {
                        new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network failure resets the button immediately, with no countdown.
                new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                dynamicPassword.getTextView().setText(context.getString(R.string.dynamic_password));
                dynamicPassword.setEnabled(true);
            }
        });
    }

    private void buildSliderCarsViews(Context context) {
        bankCardList = new ArrayList<>();
        bankCardList = BankCard.all();

        // Needs at least one saved card. The last card is preselected, and the pager opens on the
        // same index so both agree.
        this.selectedBankCard = bankCardList.get(this.bankCardList.size() - 1);

        pager.setPageTransformer(true, new CustomPageTransformer(arrowLeft, arrowRight, pager, this.bankCardList.size() - 1));

        // The cast works only if BankCard.all() returns an ArrayList.
        adapter = new SlidingCardAdapter(context, (ArrayList<BankCard>) this.bankCardList);

        pager.setAdapter(adapter);
        pager.setCurrentItem(this.bankCardList.size() - 1, true);


        dotsCount = adapter.getCount();
        dotsImg = new ImageView[dotsCount];

        dotsLayout.removeAllViews();

        for (int i = 0; i < dotsCount; i++) {
            dotsImg[i] = new ImageView(context);
            dotsImg[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            params.setMargins(8, 0, 8, 0);

            dotsLayout.addView(dotsImg[i], params);
        }
        // The reversed index marks the dot of the opening page. With 3 cards, the pager opens on
        // page 2 and dot 0 is lit.
        dotsImg[dotsCount - 1 - pager.getCurrentItem()].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot_blue));

        arrowLeft.setOnClickListener(view -> {
            int tab = pager.getCurrentItem();
            // Stepping back from page 1 to page 0 hides the left arrow. On page 0 a click only
            // reselects page 0.
            if (tab > 0) {
                tab--;
                pager.setCurrentItem(tab);
                if (tab == 0) {
                    arrowLeft.setVisibility(View.INVISIBLE);
                }
            } else if (tab == 0) {
                pager.setCurrentItem(tab);
            }
        });

        arrowRight.setOnClickListener(view -> {
            int tab = pager.getCurrentItem();
            // Mirror of the left arrow: reaching the last page hides the right arrow.
            if (tab < bankCardList.size() - 1) {
                tab++;
                pager.setCurrentItem(tab);
                if (tab == bankCardList.size() - 1) {
                    arrowRight.setVisibility(View.INVISIBLE);
                }
            } else if (tab == bankCardList.size() - 1) {
                pager.setCurrentItem(tab);
            }
        });

        pager.addOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps selectedBankCard in step with swipes and arrow clicks, so the request uses
                // the visible card.
                DynamicPasswordDialog.this.selectedBankCard = bankCardList.get(position);
                // Dots are laid out in reverse order of the pages
                for (int i = 0; i < dotsCount; i++) {
                    // Clears every dot, then lights the one mapped to the new page. With 3 cards,
                    // position 0 lights dot 2.
                    dotsImg[dotsCount - 1 - i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_active_dot));
                }
                dotsImg[dotsCount - 1 - position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.active_dot_blue));
            }
        });
        // With a single card, the dots row is removed from the layout.
        if (BankCard.all().size() == 1)
            dotsLayout.setVisibility(View.GONE);

    }

    /**
     * Returns the card whose page was last selected, or the last card if none was selected.
     */
    public BankCard getSelectedBankCard() {
        return selectedBankCard;
    }

    public interface OnAcceptListener {
        public void onAccept(DialogInterface dialog);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Subscribes only while the dialog is started. Paired with the unregister in onStop, so
        // SMS events reach only a visible dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    // Fills the dynamic password from a received SMS and submits when CVV2 is already entered
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSmsReceivedEvent(SmsReceivedEvent event) {
        Log.e("asdasd", "SmsReceivedEvent");
        if (readDynamicPass != null && readDynamicPass.isChecked()) {
            // Fills the field only when the auto-fill box is checked. performClick goes through
            // the OK handler, so both fields are copied before the accept listener runs.
            passwordEdittext.setText(DynamicPassUtil.getDynamicPass(event.getMessage()));
            Log.e("asdasd", "code received");
            if (!cvv2Editttext.getText().toString().isEmpty()) {
                btnOk.performClick();
            }
        }
    }
}
