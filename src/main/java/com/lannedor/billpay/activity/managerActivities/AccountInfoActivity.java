/*
 * Screen where a building manager registers and checks the payout merchant account for one
 * building. ui_init builds a form with first name, last name and an "IR"-prefixed sheba field,
 * links its validation to the continue button and reads the building id from the "this_building"
 * intent extra. On each resume the screen asks the server for the merchant status. "no_action"
 * shows the no-action layout, while "active" shows the registered sheba and then loads the balance
 * and the list of payments. Each server call starts the progress, skips the request if
 * ApiAccess.forceOnline returns true, and stops the progress in its async result callback.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.UserFeedbackActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.PaymentMerchantAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.Merchant;
import com.lannedor.billpay.dialog.DialogGetSheba;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.material_components.WidgetLayout;
import com.lannedor.billpay.models.PaymentMerchant;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiAccountInfo;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.WizzardButtonView;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AccountInfoActivity extends BaseActivity  {
    WidgetLayout manager_account;
    RecyclerView recycleview_payment_merchant;
    WidgetLayout manager_account_list;
    View noActionLayout;
    View completeLayout;
    MaterialTextField firstName;
    MaterialTextField lastName;
    /**
     * One input holds the whole sheba, including its "IR" prefix.
     */
    MaterialTextField shebaCombinedView;
    TextView merchantShebaNumber;
    WizzardButtonView btn_continue;
    ScrollView scrollView;
    Building thisBuilding;
    /**
     * Filled by checkMerchantBalance with the styled balance text.
     */
    TextView tejaratpayBalance;
    /**
     * Keeps the most recent sheba-edit dialog, opened from the manager_account right button.
     */
    DialogGetSheba dialog;


    /**
     * Constant names match the status strings the server returns, and name() of each one is what
     * gets stored under the "merchant_status" preference.
     */
    public enum MerchantStatus {
        no_action, active
    }

    /**
     * Set to active when the intent's "status" extra is "complete" or after registration succeeds;
     * in every other case it stays null.
     */
    MerchantStatus status;


    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both onCreate overloads clear isMain and handleBackKey, because the system calls the
        // two-argument form only for activities in persistable mode.
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        isMain = false;
        handleBackKey = false;

    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_account_information);
        setSelectedSlidingBarItem(null);

        // A missing extra gives id -1. If Building.get returns null, finish() is requested, but
        // finish() does not leave this method, so the rest of the setup still runs.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));

        if (thisBuilding == null)
            finish();

        // Only the value "complete" changes status; any other value leaves it unchanged.
        if (getIntent() != null && getIntent().hasExtra("status")) {
            String b = getIntent().getExtras().getString("status");
            switch (b) {
                case "complete":
                    status = MerchantStatus.active;
                    break;
            }
        }
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.admin_account_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        noActionLayout = (RelativeLayout) findViewById(R.id.no_action_status_layout);

        completeLayout = findViewById(R.id.complete_status_layout);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);
        // The button starts with the invalid look, and checkContinueEnabling switches it once all
        // three fields pass.
        disableContinue();

        shebaCombinedView = (MaterialTextField) findViewById(R.id.sheba);

        firstName = (MaterialTextField) findViewById(R.id.first_name);
        lastName = (MaterialTextField) findViewById(R.id.last_name);
        merchantShebaNumber = (TextView) findViewById(R.id.merchant_sheba_number);
        merchantShebaNumber.setTypeface(Static.Fonts.getFontEnglish());
        manager_account = (WidgetLayout) findViewById(R.id.manager_account);
        manager_account.getTitleView().setVisibility(View.GONE);
        manager_account.getMenuIcon().setVisibility(View.GONE);

        manager_account_list = (WidgetLayout) findViewById(R.id.manager_account_list);
        manager_account_list.setTitle(getResources().getString(R.string.account_list));
        manager_account_list.getActionBar().setVisibility(View.GONE);





        tejaratpayBalance = (TextView) findViewById(R.id.tejaratpay_balance);


        // Typed input is limited to digits and to 26 characters in total. The field starts with a
        // literal "IR" set in code, which leaves room for exactly 24 digits, the shape
        // isValidSheba expects.
        shebaCombinedView.setRequired(true);
        shebaCombinedView.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        shebaCombinedView.getTextInputEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(26)
        });
        shebaCombinedView.getTextInputEditText().setTypeface(Static.Fonts.getFontEnglish());
        // textWatcher is a field initializer, so it already exists when ui_init attaches it to the
        // three inputs.
        shebaCombinedView.getTextInputEditText().addTextChangedListener(textWatcher);
        shebaCombinedView.getTextInputEditText().setText("IR");
        // Moves the cursor to the end, after "IR", so typed digits are appended.
        Selection.setSelection(shebaCombinedView.getTextInputEditText().getText(), shebaCombinedView.getTextInputEditText().getText().length());

        recycleview_payment_merchant = (RecyclerView) findViewById(R.id.recycleview_payment_merchant);
        recycleview_payment_merchant.setLayoutManager(new LinearLayoutManager(getActivity()));

        recycleview_payment_merchant.setItemAnimator(new DefaultItemAnimator());
        recycleview_payment_merchant.setHasFixedSize(true);


        firstName.setRequired(true);
        firstName.getTextInputEditText().addTextChangedListener(textWatcher);
        lastName.setRequired(true);
        lastName.getTextInputEditText().addTextChangedListener(textWatcher);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order and stop at the first failure, which gets its
                // error text and is scrolled into view. The handler validates everything again
                // itself instead of relying on the button's look.
                if (firstName.getTextInputEditText().getText().length() == 0) {
                    firstName.setError(getString(R.string.name_error));
                    scrollView.smoothScrollTo(0, firstName.getTop());
                } else if (lastName.getTextInputEditText().getText().length() == 0) {
                    lastName.setError(getString(R.string.last_name_error));
                    scrollView.smoothScrollTo(0, lastName.getTop());
                } else if (shebaCombinedView.getTextInputEditText().getText().length() == 0) {
                    shebaCombinedView.setError(getString(R.string.sheba_error));
                    scrollView.smoothScrollTo(0, shebaCombinedView.getTop());
                } else if (!isValidSheba(shebaCombinedView.getTextInputEditText().getText().toString())) {
                    shebaCombinedView.setError(getString(R.string.sheba_error1));
                    scrollView.smoothScrollTo(0, shebaCombinedView.getTop());

                } else {
                    Merchant merchant = new Merchant();
                    merchant.setFirsName(firstName.getTextInputEditText().getText().toString());
                    merchant.setLastName(lastName.getTextInputEditText().getText().toString());
                    // The sheba is sent as typed, with its "IR" prefix.
                    merchant.setShebaNumber(shebaCombinedView.getTextInputEditText().getText().toString());
                    createNewMerchant(getContext(), thisBuilding, merchant);
                }
            }
        });

        manager_account.getButtonLeft().setVisibility(View.VISIBLE);
        manager_account.getButtonLeft().setTransparent();
        manager_account.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_account.getButtonLeft().getTextView().setText(getResources().getString(R.string.checkout_report));
        manager_account.getButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the feedback screen with the checkout request text already filled in.
                Intent intent = new Intent(getContext(), UserFeedbackActivity.class);
                intent.putExtra("requested_message", getResources().getString(R.string.checkout_request));
                startActivity(intent);
            }
        });

        manager_account.getButtonRight().setVisibility(View.VISIBLE);
        manager_account.getButtonRight().setTransparent();
        manager_account.getButtonRight().getIcon().setImageResource(R.mipmap.icon_edit_box);
        manager_account.getButtonRight().getTextView().setText(getResources().getString(R.string.edit_sheba));
        manager_account.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is created on each tap and replaces the one held in dialog.
                dialog = new DialogGetSheba(getContext().getResources().getString(R.string.enter_new_sheba), getContext(), true);
                dialog.show();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the layouts, balance and payment list
        // refresh when the user returns from another screen.
        checkMerchantStatus(getContext(), thisBuilding);
    }

    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One watcher serves all three inputs, so every field is checked again on any edit.
            if (isValidSheba(shebaCombinedView.getTextInputEditText().getText().toString()))
                shebaCombinedView.setValid(R.mipmap.form_field_icon_blue_sheba_active, getResources().getColor(R.color.text_color_blue_valid));
            if (firstName.getTextInputEditText().getText().length() > 0)
                firstName.setValid(R.mipmap.form_field_icon_blue_name_active, getResources().getColor(R.color.text_color_blue_valid));
            if (lastName.getTextInputEditText().getText().length() > 0)
                lastName.setValid(R.mipmap.form_field_icon_blue_name_active, getResources().getColor(R.color.text_color_blue_valid));
            checkContinueEnabling();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Calling setText here fires the watcher again. That nested call sees text starting
            // with "IR" and does nothing, so the recursion stops after one level. The whole field
            // is reset, so deleting the "R" in "IR1234" leaves just "IR".
            if (!shebaCombinedView.getTextInputEditText().getText().toString().startsWith("IR")) {
                // Restore the "IR" prefix when the user deletes it
                shebaCombinedView.getTextInputEditText().setText("IR");
                Selection.setSelection(shebaCombinedView.getTextInputEditText().getText(), shebaCombinedView.getTextInputEditText().getText().length());
            }
        }

    };

    /**
     * Standard IBAN mod-97 check for a 26-character sheba. The first two characters are dropped
     * and replaced by "IR", and the other 24 must all be digits. The country code and two check
     * digits then move to the end, and the letters become numbers (I=18, R=27). For "IR12"
     * followed by 22 digits d, the number checked is d followed by 182712, and the sheba passes
     * only if that number leaves remainder 1 when divided by 97.
     */
    public static boolean isValidSheba(String sheba) {
        if (sheba.length() == 26) {
            final String iban = sheba.substring(2);
            if (iban.matches("\\d+")) {
                final String mainString = "IR" + iban;
                final String STR1 = mainString.substring(4, mainString.length());
                final String CH = mainString.substring(0, 4);
                String sheba2Check = STR1 + CH;
                sheba2Check = sheba2Check.replace("I", "18");
                sheba2Check = sheba2Check.replace("R", "27");
                // The rearranged value has 28 digits, beyond the range of long, so BigInteger is
                // needed.
                final BigInteger checkNum = new BigInteger(sheba2Check);
                if (checkNum.mod(new BigInteger("97")).toString().equals("1"))
                    return true;
            }
        }
        return false;
    }

    private void enableContinue() {
        // Only this path calls setEnabled(true); disableContinue changes just the look, through
        // setInvalid.
        btn_continue.setEnabled(true);
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    private void checkContinueEnabling() {
        // The same three conditions as the click handler, checked on every text change.
        if (firstName.getTextInputEditText().getText().length() > 0
                && lastName.getTextInputEditText().getText().length() > 0
                && isValidSheba(shebaCombinedView.getTextInputEditText().getText().toString()))
            enableContinue();
        else disableContinue();
    }


    /**
     * Registers a new merchant for the building.
     */
    private void createNewMerchant(Context context, Building building, Merchant merchant) {
        // On success the screen closes and the response's data.sp_merchant_id is stored on the
        // local merchant object. A failed result code shows the server's message in an error
        // dialog. A parse error is only printed, so the progress stops but the screen stays open
        // with no message.
        startProgress(layoutProgressBar);
        try {
            // When forceOnline returns true the request is skipped and the progress that was just
            // started is stopped again.
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiAccountInfo api = new ApiAccountInfo(context);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int customRequestCode, String Message, Object dataResult) {
                    // The progress is stopped first, so it ends whatever the result code is.
                    stopProgress(layoutProgressBar);

                    if (customRequestCode == ApiAccess.ResultCode_Success) {
                        try {
                            byte[] d = (byte[]) dataResult;
                            String byte2String = new String(d, "UTF-8");
                            JSONObject JO = new JSONObject(byte2String);
                            JSONObject data = (JSONObject) JO.get("data");
                            merchant.setSpMerchantId(data.getString("sp_merchant_id"));
                            status = MerchantStatus.active;
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    } else {
                        String title = context.getResources().getString(R.string.error);
                        final MaterialMessageDialog mmd = new MaterialMessageDialog(context, title, Message, true);
                        mmd.show();

                    }
                }
            });
            api.createNewMerchant(building, merchant);

        } catch (Exception e) {
            // Only exceptions raised while building or sending the request reach this catch, and
            // they show the try-again toast.
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }


    /**
     * Reads the status from results.status. Any value other than "no_action" or "active", and any
     * failed result code, leaves both layouts as they were.
     */
    private void checkMerchantStatus(Context context, Building building) {
        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiAccountInfo api = new ApiAccountInfo(context);

            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int customRequestCode, String Message, Object dataResult) {
                    stopProgress(layoutProgressBar);
                    if (customRequestCode == ApiAccess.ResultCode_Success) {
                        try {
                            byte[] d = (byte[]) dataResult;
                            String byte2String = new String(d, "UTF-8");
                            JSONObject JO = new JSONObject(byte2String);
                            JSONObject json = (JSONObject) JO.get("results");
                            String stringStatus = json.getString("status");

                            switch (stringStatus) {
                                case "no_action":
                                    noActionLayout.setVisibility(View.VISIBLE);
                                    completeLayout.setVisibility(View.GONE);
                                    // The status is also saved under "merchant_status", so it is
                                    // kept after this screen closes.
                                    Pref.set(context, "merchant_status", MerchantStatus.no_action.name());

                                    break;


                                case "active":
                                    // checkMerchantBalance and getpaymentMerchant each start their
                                    // own progress and request, so an active status sets off two
                                    // more requests.
                                    checkMerchantBalance(context, building);
                                    noActionLayout.setVisibility(View.GONE);
                                    completeLayout.setVisibility(View.VISIBLE);
                                    // results.data is read with getString and parsed again, which
                                    // works whether the server nests an object there or a JSON
                                    // string.
                                    JSONObject data = new JSONObject(json.getString("data"));
                                    merchantShebaNumber.setText(String.format(getResources().getString(R.string.sheba_number), data.getString("shaba_number")));
                                    Pref.set(context, "merchant_status", MerchantStatus.active.name());
                                    getpaymentMerchant(AccountInfoActivity.this);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            api.checkMerchantStatus(building);

        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }


    private void checkMerchantBalance(Context context, Building building) {
        startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiAccountInfo api = new ApiAccountInfo(context);

            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int customRequestCode, String Message, Object dataResult) {
                    stopProgress(layoutProgressBar);
                    if (customRequestCode == ApiAccess.ResultCode_Success) {
                        try {
                            byte[] d = (byte[]) dataResult;
                            String byte2String = new String(d, "UTF-8");
                            JSONObject JO = new JSONObject(byte2String);
                            JSONObject json = (JSONObject) JO.get("data");
                            String balance = json.getString("balance");
                            String convertBalance;
                            // org.json's getString turns a JSON null into the text "null", hence
                            // the string comparison. In that case a fixed fallback label is shown
                            // instead of a number.
                            if (balance != null && !balance.equals("null")) {
                                convertBalance = Utils.addThousandsSeparator(Long.parseLong(balance));
                            } else {
                                convertBalance = "نامشخص";
                            }

                            // Currency suffix
                            String toman = " ریال";
                            final SpannableStringBuilder sb = new SpannableStringBuilder(convertBalance + toman);
                            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.green_text_color));
                            // Only the amount, from index 0 to convertBalance.length(), is shown
                            // twice as large and in green, and the currency suffix after it keeps
                            // the normal style. For a 9-character amount text the spans cover
                            // indices 0 to 8, and the suffix starts at 9.
                            sb.setSpan(new RelativeSizeSpan(2f), 0, convertBalance.length(), 0); // set size
                            sb.setSpan(foregroundColorSpan, 0, convertBalance.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            tejaratpayBalance.setText(sb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            api.checkMerchantBalance(building);

        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    public void getpaymentMerchant(Context context) {
        startProgress(layoutProgressBar);
        try {
            // This request passes false as the third forceOnline argument, unlike the other three
            // requests.
            if (ApiAccess.forceOnline(context, 0, false)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiAccountInfo api = new ApiAccountInfo(context);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int customRequestCode, String Message, final Object dataResult) {
                    stopProgress(layoutProgressBar);

                    if (customRequestCode == ApiAccess.ResultCode_Success) {
                        final ArrayList<PaymentMerchant> paymentMerchants = new ArrayList<>();
                        try {
                            byte[] bytes = (byte[]) dataResult;
                            String byte2String = new String(bytes, "UTF-8");
                            JSONObject JO = new JSONObject(byte2String);
                            // Each element of the data array becomes one PaymentMerchant with its
                            // id, amount, payment date and ref code.
                            JSONArray data = (JSONArray) JO.get("data");

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonobject = data.getJSONObject(i);
                                PaymentMerchant paymentMerchant = new PaymentMerchant();
                                paymentMerchant.setId(jsonobject.getLong("id"));
                                paymentMerchant.setAmount(jsonobject.getString("amount"));
                                // Dates are parsed as "yyyy-MM-dd HH:mm:ss" with an English
                                // locale, so parsing does not depend on the device locale. A date
                                // that fails to parse is printed and left unset, and the payment
                                // is still listed.
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                Date startDate;
                                try {
                                    startDate = new Date();
                                    startDate = df.parse(jsonobject.getString("payment_date"));
                                    paymentMerchant.setPaymentDate(startDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                paymentMerchant.setRefCode(jsonobject.getString("ref_code"));
                                paymentMerchants.add(paymentMerchant);
                            }
                            // A new adapter is created for each response and replaces the list's
                            // earlier contents.
                            PaymentMerchantAdapter adapter = new PaymentMerchantAdapter(getActivity(), paymentMerchants);
                            recycleview_payment_merchant.setAdapter(adapter);
                            // The list widget is shown only when at least one payment came back. A
                            // JSON error before this line leaves the earlier adapter and
                            // visibility in place.
                            manager_account_list.setVisibility(paymentMerchants.size() > 0 ? View.VISIBLE : View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            api.getUserPaymentMerchant();
        } catch (Exception e) {
            // A setup failure here only stops the progress, without the try-again toast the other
            // requests show.
            stopProgress(layoutProgressBar);
        }
    }

}
