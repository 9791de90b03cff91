/*
 * Runs the bill inquiry screen: the user picks one of six bill types, types a digit-only
 * identifier, and the app asks the server for that bill through ApiBill. The chosen type lives in
 * selectedType and the mid/final choice in isMid. Type buttons, radio buttons and an optional
 * intent extra set these fields, and nextAction reads them to validate input, start the request
 * and save the identifier to the per-type history list. A server reply either opens
 * ClipboardBillDialog, from which the bill can be saved or paid, or, for the tax type, is passed
 * as JSON to CarFinesActivity.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.adapter.InquiryBillAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.db.InquiryBillHistory;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.dialog.ClipboardBillDialog;
import com.lannedor.billpay.dialog.IquiryLoadingDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiBill;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.PardakhtUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.ButtonItem;
import com.lannedor.billpay.widget.WizzardButtonView;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout views must exist before any listener fires, because every handler reads the fields
 * that ui_init assigns.
 */
public class InquiryBillActivity extends BaseActivity {
    /**
     * Current bill type, mci until the intent extra or a type button changes it; nextAction,
     * checkContinueEnabling and onResume all read it at call time.
     */
    InquiryBillHistory.Type selectedType = InquiryBillHistory.Type.mci;
    MaterialTextField materialTextField;
    protected WizzardButtonView btn_continue;
    RadioGroup radioGroup;
    RadioButton radioButtonMid;
    RadioButton radioButtonFinal;
    RecyclerView historyRecycler;
    ButtonItem buttonItemWater;
    ButtonItem buttonItemGas;
    ButtonItem buttonItemElec;
    ButtonItem buttonItemPhone;
    ButtonItem buttonItemFine;
    ButtonItem buttonItemMci;
    PardakhtUtil pardakhtUtil;
    ClipboardBillDialog clipboardBillDialog;
    /**
     * Passed to the inquiry request as the mid flag; the radio listeners keep it equal to the mid
     * button's checked state, and water, gas and power force it false.
     */
    boolean isMid = true;
    /**
     * Replaced, not refilled, by setupHistoryAdapter, so the history click handler always indexes
     * the same list the current adapter shows.
     */
    List<InquiryBillHistory> historyList = new ArrayList<>();
    InquiryBillAdapter inquiryBillAdapter;
    View inquiry_bill_info;
    /**
     * Created once and reused so repeated setupHistoryAdapter calls do not stack several click
     * listeners on the recycler.
     */
    RecyclerView.OnItemTouchListener historyTouchListener;

    @Override
    public void onStart() {
        // Assigned before super.onStart() runs, so the base class sees this screen's tag during
        // its own start logic.
        activityTAG = "InquiryBillActivity";
        super.onStart();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

            // The title is the inquiry_bills string, a space, then the test string; only the part
            // after the space is colored yellow.
            SpannableStringBuilder spanTitle = new SpannableStringBuilder(getString(R.string.inquiry_bills) + " " + getString(R.string.test));

            // The span starts past the space and runs for the length of the test string; if
            // inquiry_bills were 10 characters and test 4, the yellow span would cover indexes 11
            // to 15.
            spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), getString(R.string.inquiry_bills).length() + 1, getString(R.string.inquiry_bills).length() + 1 + getString(R.string.test).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.getTitleView().setText(spanTitle);
        }
        // Keeps the side drawer shut on this screen so it cannot be swiped open.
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
        // When another screen starts this one with EXTRA_PAYBILLID, the stored bill's company
        // picks the starting type, e.g. Fine maps to tax and Electricy to power; any other company
        // keeps the mci default.
        if (getIntent() != null && getIntent().getExtras() != null) {
            PayBill bill = PayBill.get(getIntent().getExtras().getInt("EXTRA_PAYBILLID"));
            switch (bill.getBillCompany()) {
                case Fine:
                    selectedType = InquiryBillHistory.Type.tax;
                    break;
                case Gas:
                    selectedType = InquiryBillHistory.Type.gas;
                    break;
                case Water:
                    selectedType = InquiryBillHistory.Type.water;
                    break;
                case Phone:
                    selectedType = InquiryBillHistory.Type.phone;
                    break;
                case MCI:
                    selectedType = InquiryBillHistory.Type.mci;
                    break;
                case Electricy:
                    selectedType = InquiryBillHistory.Type.power;
                    break;
                default:
                    break;
            }
        }
        // Loads history for the starting type; selectButton then reloads it for every type but
        // water, which relies on this call.
        setupHistoryAdapter(selectedType);
        selectButton(selectedType);
        // Runs after selectButton and replaces the helper text it set with the same per-type span.
        // The red span end must not exceed the length of getRequiredField(), or setSpan throws.
        SpannableStringBuilder spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
        // Red span length per type: tax gives 11, mci and gas give 12, water, phone and power give
        // 9, the same values selectButton and the type buttons use.
        int spanEnd = selectedType == InquiryBillHistory.Type.tax ? 11 : (selectedType == InquiryBillHistory.Type.mci || selectedType == InquiryBillHistory.Type.gas) ? 12 : 9;
        spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        materialTextField.setHelperText(spanTitle);
        materialTextField.setRequired(true);
        materialTextField.setFocusableInTouchMode(true);
        materialTextField.requestFocus();
        materialTextField.setTextInputEditTextDirectionLeft();
        // Only the characters 0 to 9 can be typed, so the mobile-number prefix check and the
        // numeric identifier sent to the server see digits alone.
        materialTextField.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        materialTextField.setRequired(true);
        // The keyboard shows a Done key; pressing it runs the same nextAction as the continue
        // button.
        materialTextField.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        materialTextField.getTextInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Returning true consumes Done so the keyboard does not apply its own default
                // action; other actions fall through unhandled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextAction();
                    return true;
                }
                return handled;
            }
        });

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });
        buttonItemWater.setOnClickListener(buttonsClickListener);
        buttonItemElec.setOnClickListener(buttonsClickListener);
        buttonItemGas.setOnClickListener(buttonsClickListener);
        buttonItemPhone.setOnClickListener(buttonsClickListener);
        buttonItemFine.setOnClickListener(buttonsClickListener);
        buttonItemMci.setOnClickListener(buttonsClickListener);
        // Checking one radio button in the group unchecks the other, so both listeners fire and
        // leave isMid equal to whether the mid button is checked.
        radioButtonMid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                isMid = isChecked;
            }
        });
        radioButtonFinal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                isMid = !isChecked;
            }
        });

        // Re-checks the continue button's state on every text change, so it tracks the field as
        // the user types or a history entry is filled in.
        TextWatcher twatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                checkContinueEnabling();
            }
        };
        // The watcher is added only after selectButton has cleared the field, so that first clear
        // does not run checkContinueEnabling.
        materialTextField.getTextInputEditText().addTextChangedListener(twatcher);


    }

    /**
     * Validates the field, then starts the inquiry and records the identifier in history. An empty
     * field shows a toast naming the current type instead.
     */
    private void nextAction() {
        if (materialTextField.getTextInputEditText().getText().length() > 0) {
            // For mci the number needs at least 11 digits and a 09 prefix: 0912345678, 10 digits,
            // is rejected, while 09123456789 passes.
            if (selectedType.equals(InquiryBillHistory.Type.mci) && (materialTextField.getTextInputEditText().getText().length() < 11 || !materialTextField.getTextInputEditText().getText().toString().startsWith("09"))) {
                MessageToast t = new MessageToast(InquiryBillActivity.this, getResources().getString(R.string.error_correct_mobile_number));
                t.show(0);
                return;
            }
            // isMid is sent as is; for water, gas and power it was forced false when that type was
            // chosen.
            inquiryBillFromServer(this, materialTextField.getTextInputEditText().getText().toString(), selectedType.getType(), isMid);
            // History is written right after the request is started and does not depend on the
            // server's answer.
            InquiryBillHistory.createIfNotExists(selectedType, materialTextField.getTextInputEditText().getText().toString());
            // Rebuilds the adapter so a newly added identifier shows at once in the list.
            setupHistoryAdapter(selectedType);
        } else {
            String title = selectedType.getTitle();
            MessageToast t = new MessageToast(InquiryBillActivity.this, String.format(getResources().getString(R.string.enter_empty_field), title));
            t.show(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also called directly by selectButton and the type buttons, so the field hint follows the
        // newly chosen type without a real resume.
        materialTextField.setHint(selectedType.getTitle());
    }

    /**
     * Shows a loading dialog and sends the inquiry; each path below closes that dialog. The isMid
     * parameter hides the field of the same name.
     */
    public void inquiryBillFromServer(final Context context, String billNumber, final ApiBill.InquiryBillType inquiryBillCompany, boolean isMid) {
        final IquiryLoadingDialog dialog = new IquiryLoadingDialog(context, true, null, null);
        dialog.show();
        try {
            // When forceOnline returns true, no request is made and the dialog is simply closed.
            if (!ApiAccess.forceOnline(context, 0, false)) {
                ApiBill apiBill = new ApiBill(context);
                apiBill.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int resultCode, String error, Object data) {
                        dialog.dismiss();
                        if (resultCode == ApiAccess.ResultCode_Success) {
                            try {
                                // A successful reply arrives as UTF-8 bytes; its data object holds
                                // the bill fields that are passed on.
                                JSONObject jObject = new JSONObject(new String((byte[]) data, "UTF-8"));
                                JSONObject jObject2 = jObject.getJSONObject("data");
                                // The tax type goes to the fines screen with the whole data
                                // object; every other type builds a single bill dialog.
                                if (!inquiryBillCompany.equals(ApiBill.InquiryBillType.TAX)) {
                                    buildPayBill(context, jObject2);
                                } else {
                                    buildfinePayBills(jObject2);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not valid JSON or lacks data shows a try-again
                                // message; an encoding failure is only logged.
                                new MaterialMessageDialog(context, context.getResources().getString(R.string.inquiry_result), context.getResources().getString(R.string.try_again), true).show();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // A failed request shows the server's error text under the inquiry
                                // result title.
                                new MaterialMessageDialog(context, context.getResources().getString(R.string.inquiry_result), error, true).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                apiBill.inquiryBill(billNumber, inquiryBillCompany, isMid);
            } else {
                dialog.dismiss();
            }
        } catch (Exception e) {
            dialog.dismiss();
            new MaterialMessageDialog(context, context.getResources().getString(R.string.inquiry_result), context.getResources().getString(R.string.try_again), true).show();
        }
    }

    /**
     * Turns the server's data object into an unsaved PayBill and shows it in ClipboardBillDialog.
     * The dialog offers cancel, accept (save) and pay.
     */
    private void buildPayBill(Context context, JSONObject result) {
        final PayBill payBill = new PayBill();
        try {
            // Both bill_id and pay_id must be present and non-empty; otherwise nothing is shown
            // and the user gets no message.
            if (result.has("bill_id") && !result.getString("bill_id").equals("") && result.has("pay_id") && !result.getString("pay_id").equals("")) {
                try {
                    // A value that is not a number throws NumberFormatException, caught below, so
                    // the dialog is not shown.
                    payBill.billCode = Long.parseLong(result.getString("bill_id"));
                    payBill.payCode = Long.parseLong(result.getString("pay_id"));
                    payBill.AddWay = PayBill.AddWays.inquiry;
                    if (result.has("deadline_date")) {
                        // The deadline is parsed as year-month-day, a space, then 24-hour time; if
                        // it does not parse, the bill keeps no expiry time and the dialog still
                        // opens.
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                        Date date = new Date();

                        try {
                            date = formatter.parse(result.get("deadline_date").toString());
                            payBill.setExpiredTime(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    clipboardBillDialog = new ClipboardBillDialog(context, true, payBill, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling only refreshes the hint through onResume; the bill is not
                            // saved.
                            onResume();
                        }
                    }, new ClipboardBillDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            // Saves the bill via CreatePayBill with the progress layout, then
                            // opens its detail screen with EXTRA_UPDATE_BILL set.
                            new CreatePayBill(getContext(), payBill, null, null, layoutProgressBar, true) {
                                @Override
                                public void onCreatePayBillComplete(PayBill bill) {
                                    Intent intent = new Intent(InquiryBillActivity.this, PayBillViewActivity.class);
                                    intent.putExtra("EXTRA_PAYBILLID", bill.id);
                                    intent.putExtra("EXTRA_ADAPTER_ID", -1); //no this bill in adapter
                                    intent.putExtra("EXTRA_UPDATE_BILL", true);
                                    InquiryBillActivity.this.startActivity(intent);
                                }
                            };
                        }
                    }, new ClipboardBillDialog.OnPayListener() {
                        @Override
                        public void onPay(final DialogInterface dialog) {
                            // Kept in a field because onActivityResult forwards payment results
                            // with request code 1 to this object.
                            pardakhtUtil = new PardakhtUtil(getActivity(), payBill, PayBill.billPaymentType.CardShetabi, layoutProgressBar) {
                                @Override
                                public void payComplete(PayBill payBill, boolean isPaid) {
                                    dialog.dismiss();
                                    // The bill dialog closes on any completion, but the detail
                                    // screen opens only when the payment succeeded.
                                    if (!isPaid) return;
                                    Intent intent = new Intent(InquiryBillActivity.this.getContext(), PayBillViewActivity.class);
                                    intent.putExtra("EXTRA_PAYBILLID", payBill.id);
                                    intent.putExtra("EXTRA_ADAPTER_ID", -1); //no this bill in adapter
                                    InquiryBillActivity.this.getActivity().startActivity(intent);
                                }

                                @Override
                                public void payCancel() {
                                }
                            };
                        }
                    });
                    // A transparent window background and top, centered gravity let the dialog's
                    // own layout set how it looks.
                    clipboardBillDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    clipboardBillDialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    clipboardBillDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the raw fine details to CarFinesActivity as a JSON string under FINE_DETAILS, which
     * that screen parses itself.
     */
    private void buildfinePayBills(JSONObject result) {
        Intent intent = new Intent(this, CarFinesActivity.class);
        intent.putExtra(CarFinesActivity.FINE_DETAILS, result.toString());
        startActivity(intent);
    }


    /**
     * Loads stored identifiers for the type and puts a new adapter on the recycler on each call.
     */
    private void setupHistoryAdapter(InquiryBillHistory.Type type) {
        historyList = InquiryBillHistory.get(type);
        inquiryBillAdapter = new InquiryBillAdapter(this, historyList);
        historyRecycler.setAdapter(inquiryBillAdapter);
        if (historyTouchListener == null) {
            historyTouchListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Fills the field with the tapped entry's title; that fires the text watcher,
                    // which updates the continue button.
                    materialTextField.getTextInputEditText().setText(historyList.get(position).title);
                }
            });
            historyRecycler.addOnItemTouchListener(historyTouchListener);
        }
    }

    /**
     * Uses the same rules as nextAction: non-empty, and for mci at least 11 digits starting with
     * 09. Typing 0912 keeps continue invalid for mci but valid for any other type.
     */
    private void checkContinueEnabling() {
        if (materialTextField.getTextInputEditText().getText().length() > 0) {
            if (!selectedType.equals(InquiryBillHistory.Type.mci) || (materialTextField.getTextInputEditText().getText().length() >= 11 && materialTextField.getTextInputEditText().getText().toString().startsWith("09"))) {
                enableContinue();
            } else {
                disableContinue();
            }
        } else {
            disableContinue();
        }
    }

    private void enableContinue() {
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    /**
     * Back first closes an open bill dialog and leaves the screen only when no dialog is showing.
     */
    @Override
    public void onBackPressed() {
        if (clipboardBillDialog != null && clipboardBillDialog.isShowing()) {
            clipboardBillDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the six type buttons: one is selected and the rest cleared, selectedType and isMid
     * are set, the radio group and info view are shown or hidden, and history and the helper text
     * are reloaded.
     */
    private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built from the previous type; kept only if the clicked view matches no case.
            SpannableStringBuilder spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
            // Every click loads water history first; every case but water then reloads its own
            // type's list.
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
                    // The radio group is hidden for water, gas and power, so isMid is forced
                    // false. Phone and mci read it back from the mid radio button.
                    isMid = false;
                    inquiry_bill_info.setVisibility(View.VISIBLE);
                    spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                    spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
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
                    spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                    spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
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
                    spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                    spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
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
                    // Phone and mci show the radio group, so isMid is read back from its current
                    // state.
                    isMid = radioButtonMid.isChecked();
                    inquiry_bill_info.setVisibility(View.GONE);
                    setupHistoryAdapter(InquiryBillHistory.Type.phone);
                    spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                    spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                case R.id.button_item_fine:
                    buttonItemFine.select();
                    buttonItemMci.deSelect();
                    buttonItemElec.deSelect();
                    buttonItemGas.deSelect();
                    buttonItemPhone.deSelect();
                    buttonItemWater.deSelect();
                    selectedType = InquiryBillHistory.Type.tax;
                    // The tax case hides the radio group but leaves isMid as it was.
                    radioGroup.setVisibility(View.GONE);
                    inquiry_bill_info.setVisibility(View.GONE);
                    setupHistoryAdapter(InquiryBillHistory.Type.tax);
                    spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                    spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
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
                    spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                    spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    break;
                default:
                    break;
            }
            // Clearing the field fires the text watcher, which disables continue until new input
            // is valid.
            materialTextField.getTextInputEditText().setText("");
            materialTextField.setHelperText(spanTitle);
            // Refreshes the hint to the new type's title.
            onResume();
        }
    };

    /**
     * Applies a type to the UI without a click: button selection, radio group and info view
     * visibility, history and helper text. It is used by ui_init for the starting type.
     */
    private void selectButton(InquiryBillHistory.Type type) {
        SpannableStringBuilder spanTitle = new SpannableStringBuilder(type.getRequiredField());
        switch (type) {
            // Unlike the click handler, the phone and mci cases here leave isMid unchanged, so it
            // keeps its current value, true at first.
            case phone:
                buttonItemPhone.select();
                buttonItemElec.deSelect();
                buttonItemGas.deSelect();
                buttonItemWater.deSelect();
                buttonItemMci.deSelect();
                buttonItemFine.deSelect();
                selectedType = InquiryBillHistory.Type.phone;
                radioGroup.setVisibility(View.VISIBLE);
                inquiry_bill_info.setVisibility(View.GONE);
                setupHistoryAdapter(InquiryBillHistory.Type.phone);
                spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case gas:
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
                spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case power:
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
                spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            // The water case does not reload history; ui_init has already loaded water history
            // before this runs.
            case water:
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
                spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case mci:
                buttonItemMci.select();
                buttonItemElec.deSelect();
                buttonItemGas.deSelect();
                buttonItemPhone.deSelect();
                buttonItemWater.deSelect();
                buttonItemFine.deSelect();
                selectedType = InquiryBillHistory.Type.mci;
                radioGroup.setVisibility(View.VISIBLE);
                inquiry_bill_info.setVisibility(View.GONE);
                setupHistoryAdapter(InquiryBillHistory.Type.mci);
                spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            case tax:
                buttonItemFine.select();
                buttonItemMci.deSelect();
                buttonItemElec.deSelect();
                buttonItemGas.deSelect();
                buttonItemPhone.deSelect();
                buttonItemWater.deSelect();
                selectedType = InquiryBillHistory.Type.tax;
                radioGroup.setVisibility(View.GONE);
                inquiry_bill_info.setVisibility(View.GONE);
                setupHistoryAdapter(InquiryBillHistory.Type.tax);
                spanTitle = new SpannableStringBuilder(selectedType.getRequiredField());
                spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_text_color)), 0, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                break;
            default:
                break;
        }
        // In ui_init this clear happens before the text watcher is added, so the continue state is
        // not re-checked here.
        materialTextField.getTextInputEditText().setText("");
        materialTextField.setHelperText(spanTitle);
        onResume();
    }

    /**
     * Forwards results for request code 1, the payment flow's code, to the current PardakhtUtil,
     * if one exists; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the bill payment started by PardakhtUtil
            case 1:
                if (pardakhtUtil != null) {
                    pardakhtUtil.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
}
