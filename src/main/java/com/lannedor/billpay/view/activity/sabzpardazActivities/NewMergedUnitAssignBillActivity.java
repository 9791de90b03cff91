/*
 * Lets the user attach at most one water, one electricity and one gas bill to the merged unit
 * received through the intent, then create or update that unit on the server. ui_init builds three
 * select fields, one bottom sheet holding a list per company, and every listener; onResume redraws
 * the fields from the bill codes held in thisHouse. Each way of changing a slot (list tap,
 * new-bill dialog, activity result, remove icon) writes the code into thisHouse and then either
 * updates the field directly or calls onResume. The continue button sends thisHouse through
 * updateHouseToserver when a local unit with its id exists, otherwise through addHouseToServer,
 * and a successful response finishes the activity.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.eventbus.RefreshDashboardEvent;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.tools.HousesTool;
import com.lannedor.billpay.view.adapter.HouseBillAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.AssignBillDialog;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewMergedUnitAssignBillActivity extends BaseActivity {

    protected TextView txt;
    /**
     * Request code that onActivityResult answers; a RESULT_OK result with this code carries the
     * chosen pay bill id in "EXTRA_PAYBILLID".
     */
    protected static final int NewHouseAssignBill_REQ = 1000;
    protected long houseId;
    protected WizzardButtonView btn_continue;
    /**
     * True when a local MergedUnit with houseId already exists; recomputed on every onResume and
     * read by the continue button to choose update over add.
     */
    protected boolean updateMood = false;
    /**
     * The unit being edited, read from the "allHousesList" extra in ui_init; its unitWater,
     * unitElec and unitGas fields are both what onResume draws and what is sent to the server.
     */
    protected MergedUnit thisHouse;
    MaterialSelectField materialSelectFieldElecBill, materialSelectFieldGasBill, materialSelectFieldWaterBill;
    ImageView removeElec, removeGas, removeWater;
    LinearLayout layoutBottomSheet;
    BottomSheetBehavior sheetBehavior;
    /**
     * Whether HousesTool reports any unassigned pay bill for each company, refreshed on every
     * onResume.
     */
    boolean isAnyWaterBillUnassign, isAnyElecBillUnassign, isAnyGasBillUnassign;
    RecyclerView recyclerViewElecBill, recyclerViewGasBill, recyclerViewwaterBill;
    HouseBillAdapter houseBillAdapter_elec, houseBillAdapter_gas, houseBillAdapter_water;
    PayBill assignedBill;
    /**
     * Stays -1 until a pay bill id other than -1 is read from the intent; after that, onResume
     * does not read the intent extra again.
     */
    int payBillId = -1;
    AssignBillDialog assignBillDialog;
    /**
     * Company of the list opened last; the add-new-bill view passes it to the dialog, so with no
     * list opened yet the dialog is for water.
     */
    Bill.BillCompany selectedCompany = Bill.BillCompany.Water;
    View addNewBillView;
    /**
     * Local copies of the three bill codes in thisHouse; null means the slot is empty and onResume
     * shows the gray icon for it.
     */
    String houseWaterBillCode, houseElecbillCode, houseGasBillCode;
    View bg;

    @Override
    public void onStart() {
        // The tag is assigned before super.onStart() runs, so the base start handling already has
        // this screen's value.
        activityTAG = "NewHouseAssignBill";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Flags are refreshed on every resume, so changes made in other screens are picked up when
        // the user returns here.
        isAnyWaterBillUnassign = HousesTool.isAnyUnassignPayBill(Bill.BillCompany.Water);
        isAnyElecBillUnassign = HousesTool.isAnyUnassignPayBill(Bill.BillCompany.Electricy);
        isAnyGasBillUnassign = HousesTool.isAnyUnassignPayBill(Bill.BillCompany.Gas);

        // The codes are copied from thisHouse on each pass, so a change made only on thisHouse
        // (for example by a remove icon) appears once onResume runs.
        houseId = thisHouse.spMergedUnitId;
        houseWaterBillCode = thisHouse.unitWater;
        houseElecbillCode = thisHouse.unitElec;
        houseGasBillCode = thisHouse.unitGas;

        // A pay bill passed in the intent is put into its company's slot on both the local code
        // and thisHouse, on the first pass only; later passes redraw from thisHouse as it stands.
        // A value of -1, or a company other than water, electricity or gas, changes nothing.
        if (payBillId == -1 && getIntent().hasExtra("EXTRA_PAYBILLID")) {
            payBillId = getIntent().getExtras().getInt("EXTRA_PAYBILLID");
            if (payBillId != -1) {
                assignedBill = PayBill.get(payBillId);
                if (assignedBill.getBillCompany().equals(Bill.BillCompany.Water)) {
                    houseWaterBillCode = String.valueOf(assignedBill.billCode);
                    thisHouse.unitWater = String.valueOf(assignedBill.billCode);
                } else if (assignedBill.getBillCompany().equals(Bill.BillCompany.Electricy)) {
                    houseElecbillCode = String.valueOf(assignedBill.billCode);
                    thisHouse.unitElec = String.valueOf(assignedBill.billCode);
                } else if (assignedBill.getBillCompany().equals(Bill.BillCompany.Gas)) {
                    houseGasBillCode = String.valueOf(assignedBill.billCode);
                    thisHouse.unitGas = String.valueOf(assignedBill.billCode);
                }
            }

        }
        // For example, if thisHouse came with spMergedUnitId 42 and MergedUnit.get(42) finds a
        // row, continue sends an update; if no row is found, it adds a new unit.
        updateMood = MergedUnit.get(houseId) != null;

        // Each slot follows the same rule: a non-null code shows the colored icon, the code as
        // text and the remove icon; null shows the gray icon, empty text and hides the remove
        // icon. For example, unitGas "1234567" puts "1234567" in the gas field and shows
        // removeGas.
        if (houseWaterBillCode != null) {
            materialSelectFieldWaterBill.setValid(R.mipmap.new_icon_water, getResources().getColor(R.color.green_text_color));
            materialSelectFieldWaterBill.getTextInputEditText().setText(String.valueOf(houseWaterBillCode));
            removeWater.setVisibility(View.VISIBLE);
        } else {
            materialSelectFieldWaterBill.setValid(R.mipmap.new_icon_water_gray, getResources().getColor(R.color.green_text_color));
            materialSelectFieldWaterBill.getTextInputEditText().setText("");
            removeWater.setVisibility(View.GONE);
        }

        if (houseElecbillCode != null) {
            materialSelectFieldElecBill.setValid(R.mipmap.new_icon_power, getResources().getColor(R.color.green_text_color));
            materialSelectFieldElecBill.getTextInputEditText().setText(String.valueOf(houseElecbillCode));
            removeElec.setVisibility(View.VISIBLE);
        } else {
            materialSelectFieldElecBill.setValid(R.mipmap.new_icon_power_gray, getResources().getColor(R.color.green_text_color));
            materialSelectFieldElecBill.getTextInputEditText().setText("");
            removeElec.setVisibility(View.GONE);
        }

        if (houseGasBillCode != null) {
            materialSelectFieldGasBill.setValid(R.mipmap.new_icon_gas, getResources().getColor(R.color.green_text_color));
            materialSelectFieldGasBill.getTextInputEditText().setText(String.valueOf(houseGasBillCode));
            removeGas.setVisibility(View.VISIBLE);
        } else {
            materialSelectFieldGasBill.setValid(R.mipmap.new_icon_gas_gray, getResources().getColor(R.color.green_text_color));
            materialSelectFieldGasBill.getTextInputEditText().setText("");
            removeGas.setVisibility(View.GONE);
        }

    }


    @Override
    protected void ui_init() {
        super.ui_init();

        // The layout must be set before any findViewById call below, or every lookup would return
        // null.
        setContentView(R.layout.activity_new_house_assign_bill);
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.new_energy_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        // The drawer is locked closed, so it cannot be opened on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        btn_continue = findViewById(R.id.btn_continue);
        btn_continue.getTextView().setText(getResources().getString(R.string.ok));
        // The button is valid from the start and all three fields are set not required, so a unit
        // can be saved with no bills; empty slots are then sent as "null".
        btn_continue.setValid();
        materialSelectFieldWaterBill = findViewById(R.id.water_bill);
        materialSelectFieldWaterBill.setRequired(false);

        addNewBillView = findViewById(R.id.add_new_bill_layout);
        // Opens the new-bill dialog for the company whose list was opened last, as kept in
        // selectedCompany.
        addNewBillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssignBillDialog(selectedCompany);
            }
        });

        // The three lists share the one bottom sheet; each field's click handler attaches that
        // list's adapter and shows only that list.
        recyclerViewwaterBill = findViewById(R.id.recycle_view_water_bill);
        recyclerViewwaterBill.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewwaterBill.setItemAnimator(new DefaultItemAnimator());
        recyclerViewwaterBill.setHasFixedSize(true);

        recyclerViewElecBill = findViewById(R.id.recycle_view_elec_bill);
        recyclerViewElecBill.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewElecBill.setItemAnimator(new DefaultItemAnimator());
        recyclerViewElecBill.setHasFixedSize(true);

        recyclerViewGasBill = findViewById(R.id.recycle_view_gas_bill);
        recyclerViewGasBill.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewGasBill.setItemAnimator(new DefaultItemAnimator());
        recyclerViewGasBill.setHasFixedSize(true);

        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        bg = findViewById(R.id.bg);

        // The backdrop is shown as soon as the sheet starts to slide and hidden only once the
        // sheet reaches the hidden state.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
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

        // Tapping the backdrop hides the sheet, and the sheet callback then hides the backdrop.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });


        materialSelectFieldElecBill = findViewById(R.id.elec_bill);
        materialSelectFieldGasBill = findViewById(R.id.gas_bill);

        materialSelectFieldElecBill.setRequired(false);
        materialSelectFieldGasBill.setRequired(false);

        removeWater = findViewById(R.id.remove_water);
        removeElec = findViewById(R.id.remove_elec);
        removeGas = findViewById(R.id.remove_gas);

        // thisHouse is set only when the extra is present; the title text below and every onResume
        // pass read it.
        if (getIntent().hasExtra("allHousesList"))
            thisHouse = (MergedUnit) getIntent().getSerializableExtra("allHousesList");

        txt = (TextView) findViewById(R.id.txt);

        // The fixed text ahead of the title is 19 characters long, so the color span from 19 to 19
        // plus the title length covers exactly the title; for a 6-character title it spans 19 to
        // 25.
        SpannableStringBuilder str = new SpannableStringBuilder("\u0642\u0628\u0648\u0636 \u0645\u0631\u0628\u0648\u0637 \u0628\u0647 \u0648\u0627\u062d\u062f " + thisHouse.title + " \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u0626\u06cc\u062f.");
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_text_color)), 19, 19 + thisHouse.title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(null, 28, 28 + thisHouse.title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        txt.setText(str);

        // Each adapter's list is built once here from getUnassignBills and is not rebuilt anywhere
        // in this class, so it shows the unassigned bills as they were when the screen was built.
        houseBillAdapter_water = new HouseBillAdapter(this, getUnassignBills(Bill.BillCompany.Water), R.layout.house_bill_list_row);

        // Tapping the water field shows only the water list, toggles the sheet to half height and
        // records water as the selected company for the add-new-bill view.
        materialSelectFieldWaterBill.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewwaterBill.setAdapter(houseBillAdapter_water);
                recyclerViewwaterBill.setVisibility(View.VISIBLE);
                recyclerViewElecBill.setVisibility(View.GONE);
                recyclerViewGasBill.setVisibility(View.GONE);
                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                selectedCompany = Bill.BillCompany.Water;
            }
        });


        // A tap on a row assigns the bill at that position of the water adapter's list and hides
        // the sheet.
        recyclerViewwaterBill.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                assignBillToHouse(houseBillAdapter_water.billList.get(position), Bill.BillCompany.Water);
            }
        }));

        houseBillAdapter_elec = new HouseBillAdapter(this, getUnassignBills(Bill.BillCompany.Electricy), R.layout.house_bill_list_row);

        // Same as the water field, for electricity.
        materialSelectFieldElecBill.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewElecBill.setAdapter(houseBillAdapter_elec);
                recyclerViewwaterBill.setVisibility(View.GONE);
                recyclerViewElecBill.setVisibility(View.VISIBLE);
                recyclerViewGasBill.setVisibility(View.GONE);
                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                selectedCompany = Bill.BillCompany.Electricy;
            }
        });

        recyclerViewElecBill.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                assignBillToHouse(houseBillAdapter_elec.billList.get(position), Bill.BillCompany.Electricy);
            }
        }));

        // Same pattern for gas: the adapter is built now and attached on the first tap of the gas
        // field.
        houseBillAdapter_gas = new HouseBillAdapter(this, getUnassignBills(Bill.BillCompany.Gas), R.layout.house_bill_list_row);

        materialSelectFieldGasBill.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerViewGasBill.setAdapter(houseBillAdapter_gas);
                recyclerViewwaterBill.setVisibility(View.GONE);
                recyclerViewElecBill.setVisibility(View.GONE);
                recyclerViewGasBill.setVisibility(View.VISIBLE);
                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                selectedCompany = Bill.BillCompany.Gas;
            }
        });

        recyclerViewGasBill.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                assignBillToHouse(houseBillAdapter_gas.billList.get(position), Bill.BillCompany.Gas);
            }
        }));

        // One shared listener serves all three remove icons and tells them apart by view id.
        removeWater.setOnClickListener(UnassignBill);
        removeElec.setOnClickListener(UnassignBill);
        removeGas.setOnClickListener(UnassignBill);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // updateMood was last computed in onResume, so the choice between update and add
                // reflects the local database at the last resume.
                if (updateMood)
                    updateHouseToserver(NewMergedUnitAssignBillActivity.this, thisHouse);
                else
                    addHouseToServer(NewMergedUnitAssignBillActivity.this, thisHouse);
            }
        });


        // On any text change, all three fields are checked and each non-empty one gets its colored
        // icon; the watcher never sets a gray icon, which only onResume does.
        TextWatcher buttonActivate = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (materialSelectFieldWaterBill.getTextInputEditText().getText().length() > 0) {
                    materialSelectFieldWaterBill.setValid(R.mipmap.new_icon_water, getResources().getColor(R.color.green_text_color));
                }

                if (materialSelectFieldElecBill.getTextInputEditText().getText().length() > 0) {
                    materialSelectFieldElecBill.setValid(R.mipmap.new_icon_power, getResources().getColor(R.color.green_text_color));
                }

                if (materialSelectFieldGasBill.getTextInputEditText().getText().length() > 0) {
                    materialSelectFieldGasBill.setValid(R.mipmap.new_icon_gas, getResources().getColor(R.color.green_text_color));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        materialSelectFieldWaterBill.getTextInputEditText().addTextChangedListener(buttonActivate);
        materialSelectFieldElecBill.getTextInputEditText().addTextChangedListener(buttonActivate);
        materialSelectFieldGasBill.getTextInputEditText().addTextChangedListener(buttonActivate);

    }

    /**
     * Turns the unassigned bill codes from HousesTool into Bill objects, keeping only bills whose
     * getLast() is non-null. For example, codes A and B where B has no last entry give a list
     * holding only the bill for A.
     */
    private List<Bill> getUnassignBills(Bill.BillCompany billCompany) {
        List<Long> unassignedBillCodeList = HousesTool.getUnassigned(billCompany);
        List<Bill> unassignedBillList = new ArrayList<>();
        for (long billCode : unassignedBillCodeList) {
            if (Bill.get(billCode).getLast() != null)
                unassignedBillList.add(Bill.get(billCode));
        }
        return unassignedBillList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == NewHouseAssignBill_REQ) {
                // The id defaults to -1 when the result lacks the extra.
                assignedBill = PayBill.get(data.getIntExtra("EXTRA_PAYBILLID", -1));

                // Only a bill whose assignToMergedUnit() is null is taken; otherwise a toast is
                // shown and no slot changes.
                if (assignedBill.getBill().assignToMergedUnit() == null) {

                    // The code goes into both the local copy and thisHouse, in the slot of the
                    // bill's company; any other company changes nothing.
                    if (assignedBill.getBillCompany().equals(Bill.BillCompany.Water)) {
                        houseWaterBillCode = String.valueOf(assignedBill.billCode);
                        thisHouse.unitWater = String.valueOf(assignedBill.billCode);
                    } else if (assignedBill.getBillCompany().equals(Bill.BillCompany.Electricy)) {
                        houseElecbillCode = String.valueOf(assignedBill.billCode);
                        thisHouse.unitElec = String.valueOf(assignedBill.billCode);
                    } else if (assignedBill.getBillCompany().equals(Bill.BillCompany.Gas)) {
                        houseGasBillCode = String.valueOf(assignedBill.billCode);
                        thisHouse.unitGas = String.valueOf(assignedBill.billCode);
                    }

                    // onResume is called directly so the fields are redrawn from the new codes in
                    // thisHouse.
                    onResume();
                } else {
                    new MessageToast(getContext(), "\u0627\u06cc\u0646 \u0642\u0628\u0636 \u0642\u0628\u0644\u0627 \u0628\u0647 \u0633\u0627\u062e\u062a\u0645\u0627\u0646 \u062f\u06cc\u06af\u0631\u06cc \u0645\u062a\u0635\u0644 \u0634\u062f\u0647 \u0627\u0633\u062a.").show(Toast.LENGTH_SHORT);
                }


            }
        }
    }

    /**
     * Creates the unit on the server from the fields of houses; on success it stores the unit
     * locally with the id the server returns, reports that id to the caller and finishes the
     * activity.
     */
    public void addHouseToServer(Context context, MergedUnit houses) {
        startProgress(layoutProgressBar);
        // When ApiAccess.forceOnline returns true the request is never sent, and the progress
        // indicator started just above is stopped again.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        // Numeric fields go as strings through String.valueOf, and an empty bill slot is sent as
        // the literal string "null" rather than left out.
        Call<Object> call = RetrofitClient.getApiService(getContext()).addHouse(houses.houseType.toEnglishString(), houses.title,
                String.valueOf(houses.roomCount), String.valueOf(houses.peopleCount),
                String.valueOf(houses.area), String.valueOf(houses.latitude), String.valueOf(houses.longitude),
                houses.unitWater != null ? houses.unitWater : "null",
                houses.unitElec != null ? houses.unitElec : "null",
                houses.unitGas != null ? houses.unitGas : "null");

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(BaseActivity.layoutProgressBar);

                // The success path needs both a 2xx status and a non-null body; anything else
                // falls to the error branch.
                if (response.isSuccessful() && response.body() != null) {

                    // The new id is read from data.id in the body converted back to JSON; if that
                    // fails, newHouseId keeps -1 and that value is stored.
                    Long newHouseId = -1L;
                    try {
                        Object object = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        newHouseId = ((JSONObject) ((JSONObject) object).get("data")).getLong("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    houses.spMergedUnitId = newHouseId;
                    // The id is set before create() so the local row carries the server's id.
                    houses.create();

                    Intent returnIntent = new Intent();
                    // The caller receives the new id under "houseId" together with RESULT_OK.
                    returnIntent.putExtra("houseId", houses.spMergedUnitId);
                    NewMergedUnitAssignBillActivity.this.setResult(RESULT_OK, returnIntent);

                    // Posts a dashboard refresh event so other screens listening on the default
                    // bus can reload.
                    EventBus.getDefault().post(new RefreshDashboardEvent());

                    NewMergedUnitAssignBillActivity.this.finish();

                    // The body is parsed a second time to get its "msg" text, which is shown after
                    // finish() has been called.
                    try {
                        Object object = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        new MessageToast(NewMergedUnitAssignBillActivity.this, (String) ((JSONObject) object).get("msg")).show(Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The server's "msg" is taken from the error body; any failure there (no error
                    // body, non-JSON text, missing key) is caught and the generic try-again text
                    // is shown instead.
                    String msg;
                    try {
                        Object object = new JSONObject(response.errorBody().string());
                        msg = (String) ((JSONObject) object).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = getString(R.string.try_again);
                    }
                    new MessageToast(NewMergedUnitAssignBillActivity.this, msg).show(Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A network failure only stops the progress and shows the try-again text; the
                // activity stays open so the user can press continue again.
                stopProgress(BaseActivity.layoutProgressBar);
                new MessageToast(NewMergedUnitAssignBillActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Same flow as addHouseToServer, but it sends spMergedUnitId as the unit id and calls update()
     * on success; the result carries no data and no dashboard event is posted.
     */
    public void updateHouseToserver(final Context context, final MergedUnit houses) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        Call<Object> call = RetrofitClient.getApiService(context).updateHouse(String.valueOf(houses.spMergedUnitId),
                houses.houseType.toEnglishString(), houses.title,
                String.valueOf(houses.roomCount), String.valueOf(houses.peopleCount),
                String.valueOf(houses.area), String.valueOf(houses.latitude), String.valueOf(houses.longitude),
                houses.unitWater != null ? houses.unitWater : "null",
                houses.unitElec != null ? houses.unitElec : "null",
                houses.unitGas != null ? houses.unitGas : "null");

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(BaseActivity.layoutProgressBar);

                if (response.isSuccessful() && response.body() != null) {
                    Long newHouseId = -1L;
                    try {
                        Object object = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        newHouseId = ((JSONObject) ((JSONObject) object).get("data")).getLong("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // spMergedUnitId is replaced by the id in the response, or by -1 if it could
                    // not be read.
                    houses.spMergedUnitId = newHouseId;

                    try {
                        Object object = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        new MessageToast(NewMergedUnitAssignBillActivity.this, (String) ((JSONObject) object).get("msg")).show(Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The local row is updated only after a successful response, so a failed call
                    // leaves the local database as it was.
                    houses.update();
                    NewMergedUnitAssignBillActivity.this.setResult(RESULT_OK);
                    NewMergedUnitAssignBillActivity.this.finish();
                } else {
                    String msg;
                    try {
                        Object object = new JSONObject(response.errorBody().string());
                        msg = (String) ((JSONObject) object).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = getString(R.string.try_again);
                    }
                    new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(BaseActivity.layoutProgressBar);

                new MessageToast(context, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);

            }
        });

    }

    /**
     * Clears only the slot in thisHouse; onResume then copies the null into the local copy and
     * shows the gray icon, empty text and hidden remove button.
     */
    private View.OnClickListener UnassignBill = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remove_water:
                    thisHouse.unitWater = null;
                    break;
                case R.id.remove_elec:
                    thisHouse.unitElec = null;
                    break;
                case R.id.remove_gas:
                    thisHouse.unitGas = null;
                    break;
            }
            NewMergedUnitAssignBillActivity.this.onResume();
        }
    };

    /**
     * Hides the bottom sheet, then opens a dialog for entering a new bill of the given company and
     * assigns the accepted bill to this unit.
     */
    protected void showAssignBillDialog(Bill.BillCompany billCompany) {

        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        this.assignBillDialog = new AssignBillDialog(this, billCompany, true, null, new AssignBillDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog, final PayBill newBill) {
                // When no local pay bill matches the bill code and pay code, CreatePayBill is
                // started; its completion callback is empty, so the assignment below does not wait
                // for it.
                PayBill payBill = PayBill.get(newBill.billCode, newBill.payCode);
                if (payBill == null) {
                    new CreatePayBill(NewMergedUnitAssignBillActivity.this, newBill, null, null, BaseActivity.layoutProgressBar, true) {
                        @Override
                        public void onCreatePayBillComplete(PayBill payBill) {
                        }
                    };
                }
                // For a unit of type building_unit, a bill tied to a building must belong to the
                // same building. For example, unit building 5 with bill building 7 shows a toast
                // and nothing is assigned; a bill with buildingId -1 is always assigned.
                if (thisHouse.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) && newBill.buildingId != -1 && thisHouse.buildingId != newBill.buildingId) {
                    new MessageToast(NewMergedUnitAssignBillActivity.this, "\u0642\u0628\u0636 \u063a\u06cc\u0631\u0645\u0634\u0627\u0639 \u0631\u0627 \u0627\u0636\u0627\u0641\u0647 \u06a9\u0646\u06cc\u062f.").show(Toast.LENGTH_SHORT);
                } else {
                    // The slot is chosen by Bill.getAutoBillCompany from the bill code, not by the
                    // company the dialog was opened for.
                    assignBillToHouse(newBill.getBill(), Bill.getAutoBillCompany(newBill.billCode));
                }

            }
        });
        this.assignBillDialog.show();

        // Requests the soft keyboard as soon as the dialog window is shown.
        this.assignBillDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Fills one slot directly: field text, colored icon, local copy, thisHouse and remove icon,
     * without calling onResume. A company other than water, electricity or gas only hides the
     * sheet.
     */
    private void assignBillToHouse(Bill bill, Bill.BillCompany billCompany) {

        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        switch (billCompany) {
            case Water:
                materialSelectFieldWaterBill.getTextInputEditText().setText(String.valueOf(bill.BillCode));
                materialSelectFieldWaterBill.setValid(R.mipmap.new_icon_water, getResources().getColor(R.color.green_text_color));

                houseWaterBillCode = String.valueOf(bill.BillCode);
                thisHouse.unitWater = String.valueOf(bill.BillCode);

                removeWater.setVisibility(View.VISIBLE);

                break;
            case Electricy:
                materialSelectFieldElecBill.getTextInputEditText().setText(String.valueOf(bill.BillCode));
                materialSelectFieldElecBill.setValid(R.mipmap.new_icon_power, getResources().getColor(R.color.green_text_color));

                houseElecbillCode = String.valueOf(bill.BillCode);
                thisHouse.unitElec = String.valueOf(bill.BillCode);

                removeElec.setVisibility(View.VISIBLE);
                break;
            case Gas:
                materialSelectFieldGasBill.getTextInputEditText().setText(String.valueOf(bill.BillCode));
                materialSelectFieldGasBill.setValid(R.mipmap.new_icon_gas, getResources().getColor(R.color.green_text_color));

                houseGasBillCode = String.valueOf(bill.BillCode);
                thisHouse.unitGas = String.valueOf(bill.BillCode);

                removeGas.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }
}
