/*
 * Lets a building manager register a payout account (first name, last name and a 26-character IBAN
 * starting with "IR") for a building, then view its status, balance and payment history. ui_init
 * wires the form: one shared TextWatcher keeps the IBAN prefix in place, marks fields valid and
 * toggles the continue button, and the button's click validates the fields and posts them through
 * createNewMerchant. Each onResume calls checkMerchantStatus. For "no_action" it shows the
 * registration layout; for "active" it shows the account layout and chains checkMerchantBalance
 * and getPaymentMerchant. Every server call starts the shared progress view, returns early when
 * ApiAccess.forceOnline yields true, and stops the view in each callback.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.Merchant;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.PaymentMerchant;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.UserFeedbackActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.PaymentMerchantAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.DialogGetSheba;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.WizzardButtonView;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for the building whose id arrives in the "this_building" extra; thisBuilding must be set
 * before onResume, since every server request reads its spBuildingId.
 */
@SuppressLint("ValidFragment")
public class AccountInfoActivity extends BaseActivity {

    TextView tejaratpayBalance, merchantShebaNumber;
    MaterialTextField shebaCombinedView, firstName, lastName;
    WizzardButtonView btn_continue;
    /**
     * Looked up from the intent id and read by the continue click and by the status and balance
     * requests.
     */
    Building thisBuilding;
    MerchantStatus status;
    View noActionLayout, completeLayout;
    ScrollView scrollView;
    /**
     * Replaced by a new dialog instance on every click of the edit-IBAN button.
     */
    DialogGetSheba dialog;
    RecyclerView recycleview_payment_merchant;
    WidgetLayout manager_account, manager_account_list;

    /**
     * Constant names match the server's status strings and are stored through name() under the
     * "merchant_status" preference key.
     */
    public enum MerchantStatus {
        no_action, active
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // In this overload the flags are set after super; the single-argument overload, which
        // Android calls unless the activity is declared to persist across reboots, sets them
        // before it.
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The flags are cleared before super.onCreate, so any BaseActivity code that runs inside
        // that call already reads false.
        isMain = false;
        handleBackKey = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_account_information);

        setSelectedSlidingBarItem(null);

        // A missing building id falls back to -1, and a lookup that yields null closes the screen.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (thisBuilding == null)
            finish();

        // Only the value "complete" changes status; any other value leaves the field as it was.
        if (getIntent() != null && getIntent().hasExtra("status")) {
            String status = getIntent().getExtras().getString("status");
            switch (status) {
                case "complete":
                    this.status = MerchantStatus.active;
                    break;
            }
        }

        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.admin_account_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        // The drawer is locked shut, matching the hidden menu icon above, so it cannot be swiped
        // open on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        noActionLayout = findViewById(R.id.no_action_status_layout);
        completeLayout = findViewById(R.id.complete_status_layout);

        scrollView = findViewById(R.id.scrollview);
        btn_continue = findViewById(R.id.btn_continue);
        // The button starts invalid; checkContinueEnabling is what later turns it valid.
        disableContinue();

        shebaCombinedView = findViewById(R.id.sheba);
        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);

        merchantShebaNumber = findViewById(R.id.merchant_sheba_number);
        merchantShebaNumber.setTypeface(Static.Fonts.getFontEnglish());

        manager_account = findViewById(R.id.manager_account);
        manager_account.getTitleView().setVisibility(View.GONE);
        manager_account.getMenuIcon().setVisibility(View.GONE);

        manager_account_list = findViewById(R.id.manager_account_list);
        manager_account_list.setTitle(getResources().getString(R.string.account_list));
        manager_account_list.getActionBar().setVisibility(View.GONE);

        tejaratpayBalance = findViewById(R.id.tejaratpay_balance);

        shebaCombinedView.setRequired(true);
        // Keys are limited to digits, so the two prefix letters come from setText calls, here and
        // in the watcher; 26 is "IR" plus the 24 digits that isValidSheba requires.
        shebaCombinedView.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        shebaCombinedView.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(26)});
        shebaCombinedView.getTextInputEditText().setTypeface(Static.Fonts.getFontEnglish());
        // The watcher is attached before setText("IR"), so that setText already runs
        // onTextChanged, which reads firstName and lastName; this is why those views are looked up
        // earlier in this method.
        shebaCombinedView.getTextInputEditText().addTextChangedListener(textWatcher);
        shebaCombinedView.getTextInputEditText().setText("IR");
        // The cursor is placed after the prefix so typed digits are appended to it.
        Selection.setSelection(shebaCombinedView.getTextInputEditText().getText(),
                shebaCombinedView.getTextInputEditText().getText().length());
        recycleview_payment_merchant = findViewById(R.id.recycleview_payment_merchant);
        recycleview_payment_merchant.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycleview_payment_merchant.setItemAnimator(new DefaultItemAnimator());
        recycleview_payment_merchant.setHasFixedSize(true);

        firstName.setRequired(true);
        // The same watcher listens on all three fields, so an edit in any of them rechecks every
        // field and the button.
        firstName.getTextInputEditText().addTextChangedListener(textWatcher);

        lastName.setRequired(true);
        lastName.getTextInputEditText().addTextChangedListener(textWatcher);

        // The checks run top to bottom and stop at the first failure, showing that field's error
        // and scrolling to it; only when all of them pass is a Merchant built and sent.
        btn_continue.setOnClickListener(v -> {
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
                merchant.setShebaNumber(shebaCombinedView.getTextInputEditText().getText().toString());
                createNewMerchant(getContext(), thisBuilding, merchant);
            }
        });

        manager_account.getButtonLeft().setVisibility(View.VISIBLE);
        manager_account.getButtonLeft().setTransparent();
        manager_account.getButtonLeft().getIcon().setImageResource(R.mipmap.icon_dashboard_plus);
        manager_account.getButtonLeft().getTextView().setText(getResources().getString(R.string.checkout_report));
        // Opens the feedback screen with a prefilled checkout-request message.
        manager_account.getButtonLeft().setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), UserFeedbackActivity.class);
            intent.putExtra("requested_message", getResources().getString(R.string.checkout_request));
            startActivity(intent);

        });
        manager_account.getButtonRight().setVisibility(View.VISIBLE);
        manager_account.getButtonRight().setTransparent();
        manager_account.getButtonRight().getIcon().setImageResource(R.mipmap.icon_edit_box);
        manager_account.getButtonRight().getTextView().setText(getResources().getString(R.string.edit_sheba));
        manager_account.getButtonRight().setOnClickListener(v -> {
            dialog = new DialogGetSheba(getContext().getResources().getString(R.string.enter_new_sheba), getContext(), true);
            dialog.show();
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so status, balance and payments are reloaded
        // after coming back from the feedback screen or from another app.
        checkMerchantStatus(getContext(), thisBuilding);
    }

    /**
     * Shared by all three fields; it ignores which field changed and rereads all of them.
     */
    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deleting into the prefix resets the whole field to just "IR", which drops any digits
            // already typed. The setText re-enters this watcher, but the new text starts with
            // "IR", so the nested call makes no further reset.
            if (!shebaCombinedView.getTextInputEditText().getText().toString().startsWith("IR")) {
                shebaCombinedView.getTextInputEditText().setText("IR");
                Selection.setSelection(shebaCombinedView.getTextInputEditText().getText(),
                        shebaCombinedView.getTextInputEditText().getText().length());
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A field that passes is restyled as valid; checkContinueEnabling then enables or
            // disables the button from the same three checks.
            if (isValidSheba(shebaCombinedView.getTextInputEditText().getText().toString())) {
                shebaCombinedView.setValid(R.mipmap.form_field_icon_blue_sheba_active,
                        getResources().getColor(R.color.text_color_blue_valid));
            }

            if (firstName.getTextInputEditText().getText().length() > 0) {
                firstName.setValid(R.mipmap.form_field_icon_blue_name_active,
                        getResources().getColor(R.color.text_color_blue_valid));
            }

            if (lastName.getTextInputEditText().getText().length() > 0) {
                lastName.setValid(R.mipmap.form_field_icon_blue_name_active,
                        getResources().getColor(R.color.text_color_blue_valid));
            }

            checkContinueEnabling();
        }
    };


    // IBAN check: move country code and check digits to the end, map letters to numbers, expect remainder 1 mod 97
    public static boolean isValidSheba(String sheba) {
        // The first two characters are not inspected, because the code adds "IR" back itself; the
        // remaining characters must be exactly 24 digits.
        if (sheba.length() != 26) {
            return false;
        }
        String stringElements = sheba.substring(2);
        if (!stringElements.matches("\\d+"))
            return false;
        // Example: for "IR", check digits "12" and 22 further digits D, the rearranged text is D +
        // "IR12". After the letter swap it becomes D + "182712", a 28-digit number, far beyond the
        // range of a long, which is why BigInteger is used.
        String rearranged = "IR".concat(stringElements);
        rearranged = rearranged.substring(4) + rearranged.substring(0, 4);
        String convertDigiTo = rearranged.replace("I", "18").replace("R", "27");
        BigInteger bigInt = new BigInteger(convertDigiTo);
        BigInteger remainder = bigInt.mod(new BigInteger("97"));
        // Comparing the remainder's text with "1" is the same test as remainder equal to one.
        return remainder.toString().equals("1");
    }

    private void enableContinue() {
        btn_continue.setEnabled(true);
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    /**
     * Uses the same conditions as the click handler, so the button turns valid exactly when a
     * click would submit.
     */
    private void checkContinueEnabling() {
        if (firstName.getTextInputEditText().getText().length() > 0
                && lastName.getTextInputEditText().getText().length() > 0
                && isValidSheba(shebaCombinedView.getTextInputEditText().getText().toString()))
            enableContinue();
        else
            disableContinue();
    }

    private void createNewMerchant(Context context, Building building, Merchant merchant) {
        // Progress starts before the connectivity check, so the early return must stop it again.
        startProgress(layoutProgressBar);

        // A true result from forceOnline ends the call here and sends no request.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).createNewMerchant(building.spBuildingId,
                merchant.getShebaNumber(), merchant.getFirsName(), merchant.getLastName())
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        // The service returns an untyped Object, so the body is re-serialized with
                        // Gson and then parsed with org.json. A missing "data" or "sp_merchant_id"
                        // lands in the catch and leaves the screen open with no message.
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                String res = CustomGson.getGson().toJson(response.body());
                                JSONObject resObj = new JSONObject(res);
                                JSONObject dataObj = (JSONObject) resObj.get("data");
                                // The id is stored only on the local Merchant, and finish() then
                                // closes the screen.
                                merchant.setSpMerchantId(String.valueOf(dataObj.getLong("sp_merchant_id")));
                                status = MerchantStatus.active;
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The error text comes from the "msg" field of the error body. An
                            // unreadable body, text that is not JSON, or a missing or non-string
                            // msg all fall back to the try-again string.
                            String _errorMsg = null;
                            try {
                                String _errorBody = response.errorBody().string();
                                JSONObject errObj = new JSONObject(_errorBody);
                                _errorMsg = (String) errObj.get("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                _errorMsg = context.getString(R.string.try_again);
                            }

                            final String title = context.getResources().getString(R.string.error);

                            new MaterialMessageDialog(context, title, _errorMsg, true).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        stopProgress(layoutProgressBar);
                        final String error = context.getString(R.string.try_again);
                        // Network failures show a short toast instead of a dialog.
                        new MessageToast(context, error).show(Toast.LENGTH_SHORT);
                    }
                });
    }

    private void checkMerchantStatus(Context context, Building building) {
        startProgress(layoutProgressBar);

        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).checkBuildingMerchantStatus(building.spBuildingId)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                String res = CustomGson.getGson().toJson(response.body());
                                JSONObject resObj = new JSONObject(res);
                                JSONObject resultsObj = (JSONObject) resObj.get("results");
                                String status = resultsObj.getString("status");
                                // A status other than the two handled leaves both layouts as they
                                // were and stores nothing.
                                switch (status) {
                                    case "no_action":
                                        noActionLayout.setVisibility(View.VISIBLE);
                                        completeLayout.setVisibility(View.GONE);
                                        Pref.set(context, "merchant_status", MerchantStatus.no_action.name());
                                        break;
                                    case "active":
                                        // Starts a separate balance request before the layouts are
                                        // switched. Its progress start and stop interleave with
                                        // this callback's, and getPaymentMerchant below adds a
                                        // third request.
                                        checkMerchantBalance(context, building);

                                        noActionLayout.setVisibility(View.GONE);
                                        completeLayout.setVisibility(View.VISIBLE);
                                        // getString gives the text of a nested "data" object, so
                                        // this parse works whether the server sends data as an
                                        // object or as an encoded string.
                                        JSONObject dataObj = new JSONObject(resultsObj.getString("data"));
                                        // The IBAN from "shaba_number" is inserted into the
                                        // sheba_number format string.
                                        merchantShebaNumber.setText(String.format(getResources().getString(R.string.sheba_number), dataObj.getString("shaba_number")));
                                        Pref.set(context, "merchant_status", MerchantStatus.active.name());

                                        getPaymentMerchant(AccountInfoActivity.this);
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        stopProgress(layoutProgressBar);
                        new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                });
    }

    private void checkMerchantBalance(Context context, Building building) {
        startProgress(layoutProgressBar);

        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).checkBuildingMerchantBalance(building.spBuildingId)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                String res = CustomGson.getGson().toJson(response.body());
                                JSONObject resObj = new JSONObject(res);
                                JSONObject dataObj = (JSONObject) resObj.get("data");
                                // A missing or JSON-null balance yields null, which keeps the
                                // fixed placeholder text as the amount.
                                String balance = dataObj.isNull("balance") ? null : String.valueOf(dataObj.getLong("balance"));

                                String amountStr = "نامشخص";
                                if (balance != null && !balance.equals("null")) {
                                    String rail = Utils.addThousandsSeparator(Long.parseLong(balance));
                                    amountStr = rail;
                                }

                                SpannableStringBuilder tejaratpay_balance = new SpannableStringBuilder(amountStr + " ریال");
                                ForegroundColorSpan greenForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.green_text_color));

                                // The size and colour spans cover only the first
                                // amountStr.length() characters, so the amount is drawn twice as
                                // large and in green while the trailing currency word keeps the
                                // normal style; for example, an amount text of 9 characters gets
                                // spans from 0 to 9.
                                tejaratpay_balance.setSpan(new RelativeSizeSpan(2f), 0, amountStr.length(), 0); // set size
                                tejaratpay_balance.setSpan(greenForegroundColorSpan, 0, amountStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);// set color
                                tejaratpayBalance.setText(tejaratpay_balance);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        stopProgress(layoutProgressBar);
                        new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                });
    }

    /*
    get all payment merchant from server
     */
    public void getPaymentMerchant(final Context context) {
        startProgress(layoutProgressBar);

        // The last forceOnline argument is false here, unlike the other three requests.
        if (ApiAccess.forceOnline(context, 0, false)) {
            stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).getUserPaymentMerchant().
                enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        stopProgress(layoutProgressBar);
                        if (response.isSuccessful() && response.body() != null) {
                            ArrayList<PaymentMerchant> dataPaymentMerchant = new ArrayList<>();
                            try {
                                String res = CustomGson.getGson().toJson(response.body());
                                JSONObject resObj = new JSONObject(res);
                                JSONArray dataArray = (JSONArray) resObj.get("data");

                                // Each entry must have "id", "amount", "payment_date" and
                                // "ref_code". If any of them is missing or of the wrong type, the
                                // whole loop aborts into the outer catch, no adapter is set, and
                                // the list keeps its previous state.
                                for (int k = 0; k < dataArray.length(); k++) {
                                    JSONObject jsonObj = dataArray.getJSONObject(k);

                                    PaymentMerchant paymentMerchant = new PaymentMerchant();
                                    paymentMerchant.setId(jsonObj.getLong("id"));
                                    paymentMerchant.setAmount(String.valueOf(jsonObj.getLong("amount")));
                                    // A date that does not match "yyyy-MM-dd HH:mm:ss" only leaves
                                    // that entry's date unset, and the entry is still added.
                                    // Locale.ENGLISH keeps parsing independent of the device
                                    // language.
                                    try {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                                        paymentMerchant.setPaymentDate(sdf.parse(jsonObj.getString("payment_date")));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    paymentMerchant.setRefCode(jsonObj.getString("ref_code"));
                                    dataPaymentMerchant.add(paymentMerchant);
                                }
                                final PaymentMerchantAdapter paymentMerchantAdapter = new PaymentMerchantAdapter(getActivity(), dataPaymentMerchant);
                                recycleview_payment_merchant.setAdapter(paymentMerchantAdapter);

                                // The list section is hidden when the server returns no payments.
                                manager_account_list.setVisibility(dataPaymentMerchant.size() > 0 ? View.VISIBLE : View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // A failure here only stops the progress view; no message is shown.
                        stopProgress(layoutProgressBar);
                    }
                });
    }
}
