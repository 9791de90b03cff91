/*
 * Lets the user pick a bill category (water, power, gas, phone, mci or tax), type a numeric
 * identifier and ask the server about that bill. ui_init wires the views and may take the starting
 * category from a stored PayBill. selectButton and buttonsClickListener keep the six ButtonItems,
 * radio group, helper text and history list in step with selectedType. nextAction validates the
 * field, calls inquiryBillFromServer and records the identifier in InquiryBillHistory. A good
 * reply opens CarFinesActivity for tax, or builds a PayBill offered in a ClipboardBillDialog,
 * which can save it or start a payment whose result returns through onActivityResult.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.InquiryBillHistory;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.network.ApiBill;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.eventbus.RefreshDashboardEvent;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.PardakhtUtil;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.adapter.InquiryBillAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.ClipboardBillDialog;
import com.lannedor.billpay.view.dialog.IquiryLoadingDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.ButtonItem;
import com.lannedor.billpay.view.widget.WizzardButtonView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends BaseActivity and uses fields it does not declare (actionBar, mDrawerLayout,
 * layoutProgressBar, activityTAG, isMain, handleBackKey), so those come from the base class.
 */
public class InquiryBillActivity extends BaseActivity {

    /**
     * Info panel that is shown for water, power and gas and hidden for phone, mci and tax.
     */
    View inquiry_bill_info;
    /**
     * The six category buttons; every selection branch calls select on one of them and deSelect on
     * the other five.
     */
    ButtonItem buttonItemWater, buttonItemElec, buttonItemGas, buttonItemMci, buttonItemPhone, buttonItemFine;
    /**
     * Single input for the bill identifier or mobile number; its key listener accepts digits only.
     */
    MaterialTextField materialTextField;
    protected WizzardButtonView btn_continue;
    RadioButton radioButtonMid, radioButtonFinal;
    /**
     * Shown only for phone and mci, the two categories whose request takes the radio choice into
     * account.
     */
    RadioGroup radioGroup;
    /**
     * Drives the helper text, hint, history list, validation rule and request type. It stays mci
     * unless the launching intent maps a stored bill to another category.
     */
    InquiryBillHistory.Type selectedType = InquiryBillHistory.Type.mci;
    /**
     * Sent to the server as the cardType flag. The two radio buttons keep it in sync. Water, power
     * and gas force it to false, while phone and mci read it back from the mid radio button.
     */
    boolean isMid = true;
    RecyclerView historyRecycler;
    /**
     * Replaced as a whole by setupHistoryAdapter. The row click lambda reads this field when the
     * click happens, so it indexes the list most recently loaded.
     */
    List<InquiryBillHistory> historyList = new ArrayList<>();
    InquiryBillAdapter inquiryBillAdapter;
    /**
     * Kept as a field so onActivityResult can hand request code 1 back to the payment that was
     * started.
     */
    PardakhtUtil pardakhtUtil;
    /**
     * Held so onBackPressed can close this dialog before leaving the screen.
     */
    ClipboardBillDialog clipboardBillDialog;

    @Override
    public void onStart() {
        // The tag is assigned before delegating to super.onStart(), so it is already set during
        // that call.
        activityTAG = "InquiryBillActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags are inherited and are set only after super.onCreate has returned.
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_inquiry_bill);

        if (actionBar != null) {
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.getTitleView().setVisibility(View.VISIBLE);
            SpannableStringBuilder text = new SpannableStringBuilder(getString(R.string.inquiry_bills));
            text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), getString(R.string.inquiry_bills).length(), getString(R.string.inquiry_bills).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.getTitleView().setText(text);
        }
        // The side drawer stays locked shut on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        inquiry_bill_info = findViewById(R.id.inquiry_bill_info);
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        buttonItemWater = findViewById(R.id.button_item_water);
        buttonItemElec = findViewById(R.id.button_item_elec);
        buttonItemGas = findViewById(R.id.button_item_gas);
        buttonItemMci = findViewById(R.id.button_item_mci);
        buttonItemPhone = findViewById(R.id.button_item_phone);
        buttonItemFine = findViewById(R.id.button_item_fine);
        materialTextField = findViewById(R.id.text_filed);
        btn_continue = (WizzardButtonView) findViewWithId(R.id.btn_continue);
        radioButtonMid = findViewById(R.id.radioButton_mid);
        radioButtonFinal = findViewById(R.id.radioButton_final);
        radioGroup = findViewById(R.id.radioGroup);
        historyRecycler = findViewById(R.id.list_history);

        historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        historyRecycler.setItemAnimator(new DefaultItemAnimator());
        historyRecycler.setHasFixedSize(true);

        // With extras, the stored PayBill whose id is in EXTRA_PAYBILLID picks the starting
        // category; getInt yields 0 if that key is missing. A company not listed in the switch
        // leaves selectedType at mci.
        if(getIntent() != null && getIntent().getExtras() != null){
            final int billID = getIntent().getExtras().getInt("EXTRA_PAYBILLID");
            PayBill payBill = PayBill.get(billID);
            switch (payBill.getBillCompany()) {

                case Water:
                    selectedType = InquiryBillHistory.Type.water;
                    break;
                case Electricy:
                    selectedType = InquiryBillHistory.Type.power;
                    break;
                case Gas:
                    selectedType = InquiryBillHistory.Type.gas;
                    break;
                case MCI:
                    selectedType = InquiryBillHistory.Type.mci;
                    break;
                case Fine:
                    selectedType = InquiryBillHistory.Type.tax;
                    break;
                case Phone:
                    selectedType = InquiryBillHistory.Type.phone;
                    break;
            }
        }

        // History is loaded first, then selectButton syncs the buttons, radio group, info panel
        // and helper text for the chosen category.
        setupHistoryAdapter(selectedType);
        selectButton(selectedType);
        SpannableStringBuilder text = new SpannableStringBuilder(selectedType.getRequiredField());
        // spanEnd is how many leading characters of the required-field text turn red: 11 for tax,
        // 12 for mci and gas, 9 otherwise. For power neither test matches, so characters 0 to 8
        // are colored. The same three numbers are repeated in selectButton and the click listener,
        // so a change must be made in all three places.
        int spanEnd = selectedType == InquiryBillHistory.Type.tax ? 11 : (selectedType == InquiryBillHistory.Type.mci || selectedType == InquiryBillHistory.Type.gas) ? 12 : 9;
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, spanEnd,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        materialTextField.setHelperText(text);
        materialTextField.setRequired(true);
        materialTextField.setFocusableInTouchMode(true);
        materialTextField.requestFocus();
        materialTextField.setTextInputEditTextDirectionLeft();
        materialTextField.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        materialTextField.setRequired(true);

        materialTextField.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done action runs the same path as the continue button and consumes the
        // event; other actions fall through.
        materialTextField.getTextInputEditText().setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                nextAction();
                return true;
            }
            return false;
        });

        btn_continue.setOnClickListener(view -> nextAction());

        buttonItemWater.setOnClickListener(buttonsClickListener);
        buttonItemElec.setOnClickListener(buttonsClickListener);
        buttonItemGas.setOnClickListener(buttonsClickListener);
        buttonItemPhone.setOnClickListener(buttonsClickListener);
        buttonItemFine.setOnClickListener(buttonsClickListener);
        buttonItemMci.setOnClickListener(buttonsClickListener);

        radioButtonMid.setOnCheckedChangeListener((buttonView, isChecked) -> isMid = isChecked);

        radioButtonFinal.setOnCheckedChangeListener((buttonView, isChecked) -> isMid = !isChecked);

        // Re-evaluates the continue button on every edit; the before and after hooks do nothing.
        TextWatcher currencyChange = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        materialTextField.getTextInputEditText().addTextChangedListener(currencyChange);
    }

    /**
     * Empty input shows a toast naming the category. For mci the text must be at least 11
     * characters and start with 09: 0912345678 (ten digits) is refused, while 09123456789 is sent.
     * Otherwise the request is started, the identifier is recorded through createIfNotExists
     * straight away, without waiting for the asynchronous reply, and the list is reloaded so the
     * new entry shows.
     */
    private void nextAction(){

        if (materialTextField.getTextInputEditText().getText().length() > 0) {
            if (selectedType.equals(InquiryBillHistory.Type.mci) &&
                    (materialTextField.getTextInputEditText().getText().length() < 11 || !materialTextField.getTextInputEditText().getText().toString().startsWith("09"))) {
                new MessageToast(this, getResources().getString(R.string.error_correct_mobile_number)).show(Toast.LENGTH_SHORT);
            } else {
                // isMid is read at this moment, so any radio change made after picking the
                // category is included.
                inquiryBillFromServer(this, materialTextField.getTextInputEditText().getText().toString(), selectedType.getType(), isMid);
                InquiryBillHistory.createIfNotExists(selectedType, materialTextField.getTextInputEditText().getText().toString());
                setupHistoryAdapter(selectedType);
            }
        } else {
            // The enter_empty_field string is used as a format pattern, with the category title as
            // its argument.
            String message = String.format(getResources().getString(R.string.enter_empty_field), selectedType.getTitle());
            new MessageToast(this, message).show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Handles the six category buttons. It mirrors selectButton but also assigns selectedType and,
     * for phone and mci, reads isMid from the current radio state. After the switch the field is
     * cleared, the helper text replaced and onResume rerun so the hint follows the new category.
     */
    private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts from the previous category's text; each handled id rebuilds it for the new
            // category, so only an unknown id keeps this uncolored fallback.
            SpannableStringBuilder text = new SpannableStringBuilder(selectedType.getRequiredField());
            // History is reset to water first; every other branch then reloads it for its own
            // category, so the water branch depends on this call.
            setupHistoryAdapter(InquiryBillHistory.Type.water);
            switch (v.getId()) {
                case R.id.button_item_water:
                    buttonItemWater.select();
                    buttonItemElec.deSelect();
                    buttonItemGas.deSelect();
                    buttonItemPhone.deSelect();
                    buttonItemMci.deSelect();
                    buttonItemFine.deSelect();
                    selectedType = InquiryBillHistory.Type.water;
                    radioGroup.setVisibility(View.GONE);
                    isMid = false;
                    inquiry_bill_info.setVisibility(View.VISIBLE);
                    text = new SpannableStringBuilder(selectedType.getRequiredField());
                    text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case R.id.button_item_elec:
                    buttonItemElec.select();
                    buttonItemWater.deSelect();
                    buttonItemGas.deSelect();
                    buttonItemPhone.deSelect();
                    buttonItemMci.deSelect();
                    buttonItemFine.deSelect();
                    selectedType = InquiryBillHistory.Type.power;
                    radioGroup.setVisibility(View.GONE);
                    isMid = false;
                    inquiry_bill_info.setVisibility(View.VISIBLE);
                    setupHistoryAdapter(InquiryBillHistory.Type.power);
                    text = new SpannableStringBuilder(selectedType.getRequiredField());
                    text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case R.id.button_item_gas:
                    buttonItemGas.select();
                    buttonItemElec.deSelect();
                    buttonItemWater.deSelect();
                    buttonItemPhone.deSelect();
                    buttonItemMci.deSelect();
                    buttonItemFine.deSelect();
                    selectedType = InquiryBillHistory.Type.gas;
                    radioGroup.setVisibility(View.GONE);
                    isMid = false;
                    inquiry_bill_info.setVisibility(View.VISIBLE);
                    setupHistoryAdapter(InquiryBillHistory.Type.gas);
                    text = new SpannableStringBuilder(selectedType.getRequiredField());
                    text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 12,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case R.id.button_item_phone:
                    buttonItemPhone.select();
                    buttonItemElec.deSelect();
                    buttonItemGas.deSelect();
                    buttonItemWater.deSelect();
                    buttonItemMci.deSelect();
                    buttonItemFine.deSelect();
                    selectedType = InquiryBillHistory.Type.phone;
                    radioGroup.setVisibility(View.VISIBLE);
                    // The group was hidden for the utility categories, which forced isMid to
                    // false, so the checked radio is read back here rather than keeping that
                    // forced value.
                    isMid = radioButtonMid.isChecked();
                    inquiry_bill_info.setVisibility(View.GONE);
                    setupHistoryAdapter(InquiryBillHistory.Type.phone);
                    text = new SpannableStringBuilder(selectedType.getRequiredField());
                    text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case R.id.button_item_mci:
                    buttonItemMci.select();
                    buttonItemElec.deSelect();
                    buttonItemGas.deSelect();
                    buttonItemPhone.deSelect();
                    buttonItemWater.deSelect();
                    buttonItemFine.deSelect();
                    selectedType = InquiryBillHistory.Type.mci;
                    radioGroup.setVisibility(View.VISIBLE);
                    isMid = radioButtonMid.isChecked();
                    inquiry_bill_info.setVisibility(View.GONE);
                    setupHistoryAdapter(InquiryBillHistory.Type.mci);
                    text = new SpannableStringBuilder(selectedType.getRequiredField());
                    text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 12,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case R.id.button_item_fine:
                    buttonItemFine.select();
                    buttonItemMci.deSelect();
                    buttonItemElec.deSelect();
                    buttonItemGas.deSelect();
                    buttonItemPhone.deSelect();
                    buttonItemWater.deSelect();
                    // The tax branch leaves isMid untouched, so whatever the previous category set
                    // is sent as cardType.
                    selectedType = InquiryBillHistory.Type.tax;
                    radioGroup.setVisibility(View.GONE);
                    inquiry_bill_info.setVisibility(View.GONE);
                    setupHistoryAdapter(InquiryBillHistory.Type.tax);
                    text = new SpannableStringBuilder(selectedType.getRequiredField());
                    text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 11,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                default:
                    break;
            }
            // Clearing the text fires the watcher, which disables continue because the field is
            // now empty.
            materialTextField.getTextInputEditText().setText("");
            materialTextField.setHelperText(text);
            // onResume is called directly to reapply the hint for the new category.
            onResume();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The hint follows the current category's title and is reapplied every time the category
        // changes.
        materialTextField.setHint(selectedType.getTitle());

    }

    /**
     * Shows a loading dialog, then sends the identifier, the type's string form and cardType
     * through RetrofitClient. Each callback branch dismisses the dialog first. The data object
     * goes to CarFinesActivity for TAX and to buildPayBill for the other types, and every failure
     * path ends in a MaterialMessageDialog.
     */
    public void inquiryBillFromServer(Context context, String billId, ApiBill.InquiryBillType billType, boolean cardType) {

        final IquiryLoadingDialog dialog = new IquiryLoadingDialog(context, true, null, null);
        dialog.show();
        // When forceOnline returns true, the dialog is closed and no request is queued.
        if (ApiAccess.forceOnline(context, 0, false)) {
            dialog.dismiss();
            return;
        }

        RetrofitClient.getApiService(context).inquiryBill(billId, billType.toString(), cardType).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dialog.dismiss();
                // A successful status with a null body also falls to the error branch, where the
                // missing error body makes the parse fail and the generic text is shown.
                if (response.isSuccessful() && response.body() != null) {

                    JSONObject object = null;
                    try {
                        // The body arrives as a plain Object, so it is serialized back to JSON
                        // with the app's Gson and reparsed for org.json. A missing data object
                        // throws JSONException and leads to the try-again dialog.
                        object = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        JSONObject payBillObject = object.getJSONObject("data");
                        if (!billType.equals(ApiBill.InquiryBillType.TAX)) {
                            buildPayBill(context, payBillObject);
                        } else {
                            buildfinePayBills(payBillObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        new MaterialMessageDialog(context, context.getResources().getString(R.string.inquiry_result), context.getResources().getString(R.string.try_again), true).show();
                    }

                } else {
                    String errorMessage;
                    try {
                        // errorBody is parsed for a msg string. A null body, bad JSON, a missing
                        // key or a non-string value all land in the catch and use the generic
                        // try-again text.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        errorMessage = (String) jObjError.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(R.string.try_again);
                    }

                    // Any exception from building or showing the dialog is only logged, so the
                    // callback itself never throws.
                    try {
                        new MaterialMessageDialog(context, context.getResources().getString(R.string.inquiry_result), errorMessage, true).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                dialog.dismiss();
                try {
                    new MaterialMessageDialog(context, context.getResources().getString(R.string.inquiry_result),
                            context.getResources().getString(R.string.try_again), true).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * bill_id and pay_id must both read as numbers. If either read fails, the JSONException is
     * logged and no dialog appears. The bill is marked as added by inquiry before it is offered in
     * ClipboardBillDialog.
     */
    private void buildPayBill(Context context, JSONObject jsonObject) {
        PayBill payBill = new PayBill();

        try {
            payBill.billCode = jsonObject.getLong("bill_id");
            payBill.payCode = jsonObject.getLong("pay_id");

            payBill.AddWay = PayBill.AddWays.inquiry;
            // deadline_date is optional and is parsed in the English locale as a date, a space,
            // then a time. A parse error is only logged, so the bill has no expiry but the dialog
            // still opens.
            if (jsonObject.has("deadline_date")) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                try {
                    payBill.setExpiredTime(dateFormat.parse(jsonObject.get("deadline_date").toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }


            // Three listeners are passed. The first reruns onResume. The second saves the bill
            // through CreatePayBill, posts RefreshDashboardEvent and opens PayBillViewActivity
            // with EXTRA_UPDATE_BILL. The third starts a payment.
            clipboardBillDialog = new ClipboardBillDialog(context, true, payBill, dialog -> onResume(), dialog -> new CreatePayBill(getContext(), payBill, null, null, layoutProgressBar, true) {
                @Override
                public void onCreatePayBillComplete(PayBill payBill) {
                    Intent intent = new Intent(InquiryBillActivity.this, PayBillViewActivity.class);
                    intent.putExtra("EXTRA_PAYBILLID", payBill.id);
                    intent.putExtra("EXTRA_ADAPTER_ID", -1);
                    intent.putExtra("EXTRA_UPDATE_BILL", true);
                    EventBus.getDefault().post(new RefreshDashboardEvent());
                    InquiryBillActivity.this.startActivity(intent);
                }
            }, dialog -> {
                // Stored in pardakhtUtil so the result delivered to onActivityResult can reach
                // payComplete, which dismisses the dialog in both outcomes and opens the bill with
                // adapter id -1 only on success. Uses the CardShetabi payment type.
                pardakhtUtil = new PardakhtUtil(getActivity(), payBill, PayBill.billPaymentType.CardShetabi, layoutProgressBar) {
                    @Override
                    public void payComplete(PayBill payBill, boolean isComplete) {
                        dialog.dismiss();
                        if (isComplete) {
                            Intent intent;
                            intent = new Intent(InquiryBillActivity.this.getContext(), PayBillViewActivity.class);
                            intent.putExtra("EXTRA_PAYBILLID", payBill.id);
                            intent.putExtra("EXTRA_ADAPTER_ID", -1);
                            InquiryBillActivity.this.getActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void payCancel() {
                    }
                };
            });
            clipboardBillDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            clipboardBillDialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            clipboardBillDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw data object is forwarded as a string under CarFinesActivity.FINE_DETAILS; no fine
     * details are parsed here.
     */
    private void buildfinePayBills(JSONObject jsonObject) {
        Intent intent = new Intent(InquiryBillActivity.this, CarFinesActivity.class);
        intent.putExtra(CarFinesActivity.FINE_DETAILS, jsonObject.toString());
        startActivity(intent);
    }


    /**
     * Builds a new adapter each call instead of updating the old one. A row click copies that
     * entry's title into the field, which fires the text watcher and so revalidates continue.
     */
    private void setupHistoryAdapter(InquiryBillHistory.Type billType) {
        historyList = InquiryBillHistory.get(billType);
        inquiryBillAdapter = new InquiryBillAdapter(this, historyList);
        historyRecycler.setAdapter(inquiryBillAdapter);
        RecyclerItemClickListener.attach(historyRecycler, new RecyclerItemClickListener(getActivity(), (view, position) -> {
            materialTextField.getTextInputEditText().setText(historyList.get(position).title);
        }));

    }

    /**
     * Applies the same rule as nextAction, so continue looks valid only for input nextAction would
     * send. For mci, 0912 stays invalid until 11 characters beginning with 09 are typed.
     */
    private void checkContinueEnabling(){
        if(materialTextField.getTextInputEditText().getText().length() > 0){

            if (selectedType.equals(InquiryBillHistory.Type.mci) &&
                    (materialTextField.getTextInputEditText().getText().length() < 11 ||
                            !materialTextField.getTextInputEditText().getText().toString().startsWith("09"))) {
                disableContinue();
            } else {
                enableContinue();
            }

        }else{
            disableContinue();
        }
    }

    private void enableContinue(){
        btn_continue.setValid();
    }
    private void disableContinue(){
        btn_continue.setInvalid();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open bill dialog; a second press leaves the screen.
        if(clipboardBillDialog != null && clipboardBillDialog.isShowing()){
            clipboardBillDialog.dismiss();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Called once from ui_init for the starting category. Unlike the click listener it does not
     * assign selectedType, and for phone and mci it leaves isMid unchanged. The water branch
     * reloads no history because ui_init has just loaded it.
     */
    private void selectButton(InquiryBillHistory.Type billType) {
        SpannableStringBuilder text = new SpannableStringBuilder(billType.getRequiredField());

        switch (billType) {
            case water:
                buttonItemWater.select();
                buttonItemElec.deSelect();
                buttonItemGas.deSelect();
                buttonItemPhone.deSelect();
                buttonItemMci.deSelect();
                buttonItemFine.deSelect();
                radioGroup.setVisibility(View.GONE);
                isMid = false;
                inquiry_bill_info.setVisibility(View.VISIBLE);
                text = new SpannableStringBuilder(InquiryBillHistory.Type.water.getRequiredField());
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case power:
                buttonItemElec.select();
                buttonItemWater.deSelect();
                buttonItemGas.deSelect();
                buttonItemPhone.deSelect();
                buttonItemMci.deSelect();
                buttonItemFine.deSelect();
                radioGroup.setVisibility(View.GONE);
                isMid = false;
                inquiry_bill_info.setVisibility(View.VISIBLE);
                setupHistoryAdapter(InquiryBillHistory.Type.power);
                text = new SpannableStringBuilder(InquiryBillHistory.Type.power.getRequiredField());
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case gas:
                buttonItemGas.select();
                buttonItemElec.deSelect();
                buttonItemWater.deSelect();
                buttonItemPhone.deSelect();
                buttonItemMci.deSelect();
                buttonItemFine.deSelect();
                radioGroup.setVisibility(View.GONE);
                isMid = false;
                inquiry_bill_info.setVisibility(View.VISIBLE);
                setupHistoryAdapter(InquiryBillHistory.Type.gas);
                text = new SpannableStringBuilder(InquiryBillHistory.Type.gas.getRequiredField());
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 12,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case phone:
                buttonItemPhone.select();
                buttonItemElec.deSelect();
                buttonItemGas.deSelect();
                buttonItemWater.deSelect();
                buttonItemMci.deSelect();
                buttonItemFine.deSelect();
                radioGroup.setVisibility(View.VISIBLE);
                inquiry_bill_info.setVisibility(View.GONE);
                setupHistoryAdapter(InquiryBillHistory.Type.phone);
                text = new SpannableStringBuilder(InquiryBillHistory.Type.phone.getRequiredField());
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case mci:
                buttonItemMci.select();
                buttonItemElec.deSelect();
                buttonItemGas.deSelect();
                buttonItemPhone.deSelect();
                buttonItemWater.deSelect();
                buttonItemFine.deSelect();
                radioGroup.setVisibility(View.VISIBLE);
                inquiry_bill_info.setVisibility(View.GONE);
                setupHistoryAdapter(InquiryBillHistory.Type.mci);
                text = new SpannableStringBuilder(InquiryBillHistory.Type.mci.getRequiredField());
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 12,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case tax:
                buttonItemFine.select();
                buttonItemMci.deSelect();
                buttonItemElec.deSelect();
                buttonItemGas.deSelect();
                buttonItemPhone.deSelect();
                buttonItemWater.deSelect();
                radioGroup.setVisibility(View.GONE);
                inquiry_bill_info.setVisibility(View.GONE);
                setupHistoryAdapter(InquiryBillHistory.Type.tax);
                text = new SpannableStringBuilder(InquiryBillHistory.Type.tax.getRequiredField());
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 11,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
        }
        // Clearing the field fires the watcher, so continue starts out disabled.
        materialTextField.getTextInputEditText().setText("");
        materialTextField.setHelperText(text);
        onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is forwarded, and only once a payment has been started; other codes
        // get nothing beyond the base class handling.
        switch (requestCode) {
            case 1:
                if (pardakhtUtil != null) {
                    pardakhtUtil.onActivityResult(requestCode, resultCode, data);
                }
                break;

        }
    }
}
