/*
 * Lets the user attach at most one water, one electricity and one gas bill code to the merged unit
 * passed in the intent, then saves that unit to the server. thisHouse holds the chosen codes, and
 * every path writes into its three unit slots: picking a row from a bottom-sheet list, accepting
 * the add-bill dialog, a returned activity result, a pay bill id in the launch intent, or a remove
 * button. onResume copies those slots into the local code fields and redraws the three select
 * fields, so code that changes a slot calls onResume directly to refresh the screen. onResume
 * reads thisHouse and the views that ui_init sets up, so ui_init must have run before it. The
 * continue button sends the unit to the server as an add or an update; on success it stores the
 * unit locally, returns its id and finishes.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.app.Activity;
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
import com.lannedor.billpay.adapter.HouseBillAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.dialog.AssignBillDialog;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiHouse;
import com.lannedor.billpay.tools.HousesTool;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

public class NewMergedUnitAssignBillActivity extends BaseActivity {

    /**
     * Request code that onActivityResult must match before it reads a returned pay bill id.
     */
    protected static final int NewHouseAssignBill_REQ = 1000;
    AssignBillDialog assignBillDialog;
    /**
     * True when a merged unit with houseId is already stored locally (set in onResume); the
     * continue button then calls the update request instead of the add request.
     */
    protected boolean updateMood = false;
    protected long houseId;
    /**
     * Local copies of thisHouse's three unit codes, refreshed in each onResume; null means no bill
     * is attached to that company and selects the gray icon.
     */
    String houseElecbillCode, houseWaterBillCode, houseGasBillCode;
    protected MergedUnit thisHouse;
    boolean isAnyWaterBillUnassign, isAnyElecBillUnassign, isAnyGasBillUnassign;
    /**
     * -1 means the intent's EXTRA_PAYBILLID has not been applied yet; once a real id is read,
     * onResume skips that block on later passes.
     */
    int payBillId = -1;
    PayBill assignedBill;
    HouseBillAdapter houseBillAdapter_water;
    HouseBillAdapter houseBillAdapter_elec;
    HouseBillAdapter houseBillAdapter_gas;
    BottomSheetBehavior sheetBehavior;
    protected WizzardButtonView btn_continue;
    protected TextView txt;
    ImageView removeElec, removeGas, removeWater;
    MaterialSelectField materialSelectFieldElecBill, materialSelectFieldGasBill, materialSelectFieldWaterBill;
    RecyclerView recyclerViewwaterBill, recyclerViewElecBill, recyclerViewGasBill;
    View addNewBillView;
    LinearLayout layoutBottomSheet;
    View bg;
    /**
     * Company of the list the user opened last, Water until a select field is tapped; the
     * add-new-bill view opens its dialog for this company.
     */
    Bill.BillCompany selectedCompany = Bill.BillCompany.Water;

    @Override
    public void onStart() {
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
        // Recomputed on every resume from HousesTool, one flag per company.
        isAnyWaterBillUnassign = HousesTool.isAnyUnassignPayBill(Bill.BillCompany.Water);
        isAnyElecBillUnassign = HousesTool.isAnyUnassignPayBill(Bill.BillCompany.Electricy);
        isAnyGasBillUnassign = HousesTool.isAnyUnassignPayBill(Bill.BillCompany.Gas);

        // Codes are copied from thisHouse on each pass, so a slot changed anywhere in this class
        // shows up as soon as onResume runs again.
        houseId = thisHouse.spMergedUnitId;
        houseWaterBillCode = thisHouse.unitWater;
        houseElecbillCode = thisHouse.unitElec;
        houseGasBillCode = thisHouse.unitGas;

        // The extra stays on the intent, but only the first pass writes this pay bill's code into
        // its company's slot on thisHouse; later passes redraw from thisHouse as it stands.
        if (payBillId == -1 && getIntent().hasExtra("EXTRA_PAYBILLID")) {
            // Once this reads a real id, payBillId is no longer -1, so a slot the user clears
            // later is not refilled from the intent. If the extra itself holds -1, nothing is
            // assigned and the check runs again on the next resume.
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

        // Decides add versus update for the continue button by looking up houseId in local
        // storage.
        updateMood = MergedUnit.get(houseId) != null;

        // Each company follows the same rule: a non-null code shows the coloured icon, the code
        // text and the remove button; null shows the gray icon, clears the text and hides the
        // remove button.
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
        // The layout is inflated after super.ui_init() and before any findViewById call below.
        setContentView(R.layout.activity_new_house_assign_bill);
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.new_energy_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        // The drawer is locked closed for this screen, and the menu icon above is hidden.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);
        btn_continue.getTextView().setText(getResources().getString(R.string.ok));
        btn_continue.setValid();

        materialSelectFieldWaterBill = findViewById(R.id.water_bill);
        materialSelectFieldWaterBill.setRequired(false);
        // The dialog opens for selectedCompany, so its company depends on which list was opened
        // last.
        addNewBillView = findViewById(R.id.add_new_bill_layout);
        addNewBillView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssignBillDialog(selectedCompany);
            }
        });


        //Water
        recyclerViewwaterBill = (RecyclerView) findViewById(R.id.recycle_view_water_bill);
        // All three lists share the same setup; only one is made visible at a time, inside the
        // shared bottom sheet.
        recyclerViewwaterBill.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewwaterBill.setItemAnimator(new DefaultItemAnimator());
        recyclerViewwaterBill.setHasFixedSize(true);

        //Electricy
        recyclerViewElecBill = (RecyclerView) findViewById(R.id.recycle_view_elec_bill);
        recyclerViewElecBill.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewElecBill.setItemAnimator(new DefaultItemAnimator());
        recyclerViewElecBill.setHasFixedSize(true);

        //Gas
        recyclerViewGasBill = (RecyclerView) findViewById(R.id.recycle_view_gas_bill);
        recyclerViewGasBill.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewGasBill.setItemAnimator(new DefaultItemAnimator());
        recyclerViewGasBill.setHasFixedSize(true);

        layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        // The bottom sheet hosts whichever bill list is showing; assignBillToHouse and
        // showAssignBillDialog hide it.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        bg = findViewById(R.id.bg);

        // The bg view is shown while the sheet slides and hidden once the sheet reaches
        // STATE_HIDDEN; tapping bg hides the sheet, which closes the overlay through this
        // callback.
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

        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // thisHouse comes only from this extra; later code in this method and onResume
        // dereferences it without a null check.
        if (getIntent().hasExtra("allHousesList")) {
            thisHouse = (MergedUnit) getIntent().getSerializableExtra("allHousesList");
        }

        txt = findViewById(R.id.txt);
        SpannableStringBuilder spannableString = new SpannableStringBuilder("قبوض مربوط به واحد " + thisHouse.title.toString() + " را انتخاب نمائید.");
        // The colour span starts at offset 19, the length of the fixed text before the title, and
        // runs for the title's length, so only the title is coloured. Example: with the title
        // "A12" the span covers offsets 19 to 22.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green_text_color)), 19, 19 + thisHouse.title.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(null, 28, 28 + thisHouse.title.toString().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txt.setText(spannableString);

        //Water
        houseBillAdapter_water = new HouseBillAdapter(this, getUnassignBills(Bill.BillCompany.Water), R.layout.house_bill_list_row);
        // The adapter is attached only when the field is tapped. The other two lists are hidden so
        // the sheet shows water bills only, and selectedCompany is set to Water for the
        // add-new-bill view.
        materialSelectFieldWaterBill.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewwaterBill.setAdapter(houseBillAdapter_water);
                recyclerViewwaterBill.setVisibility(View.VISIBLE);
                recyclerViewElecBill.setVisibility(View.GONE);
                recyclerViewGasBill.setVisibility(View.GONE);
                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);

                selectedCompany = Bill.BillCompany.Water;
            }
        });
        // The touched row position indexes straight into the adapter's billList, and the chosen
        // bill is assigned as a water bill.
        recyclerViewwaterBill.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                assignBillToHouse(houseBillAdapter_water.billList.get(position), Bill.BillCompany.Water);
            }
        }));

        //Electricy
        houseBillAdapter_elec = new HouseBillAdapter(this, getUnassignBills(Bill.BillCompany.Electricy), R.layout.house_bill_list_row);
        materialSelectFieldElecBill.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Same path as the water list, but the bill is written into the electricity slot.
                assignBillToHouse(houseBillAdapter_elec.billList.get(position), Bill.BillCompany.Electricy);

            }
        }));

        //Gas
        houseBillAdapter_gas = new HouseBillAdapter(this, getUnassignBills(Bill.BillCompany.Gas), R.layout.house_bill_list_row);
        materialSelectFieldGasBill.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Same path as the water list, but the bill is written into the gas slot.
                assignBillToHouse(houseBillAdapter_gas.billList.get(position), Bill.BillCompany.Gas);

            }
        }));

        // One listener serves all three remove buttons and tells them apart by view id.
        removeWater.setOnClickListener(UnassignBill);
        removeElec.setOnClickListener(UnassignBill);
        removeGas.setOnClickListener(UnassignBill);

        // updateMood was set in the last onResume, so it reflects whether the unit was stored
        // locally at that time.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateMood) {
                    updateHouseToserver(NewMergedUnitAssignBillActivity.this, thisHouse);
                } else {
                    addHouseToServer(NewMergedUnitAssignBillActivity.this, thisHouse);
                }
            }

        });

        // One watcher serves all three fields. On any edit it rechecks every field and turns each
        // non-empty one to its coloured icon; turning a field back to gray is left to onResume.
        TextWatcher textWatcher = new TextWatcher() {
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

        materialSelectFieldWaterBill.getTextInputEditText().addTextChangedListener(textWatcher);
        materialSelectFieldElecBill.getTextInputEditText().addTextChangedListener(textWatcher);
        materialSelectFieldGasBill.getTextInputEditText().addTextChangedListener(textWatcher);


    }

    /**
     * Clears one slot on thisHouse and then calls onResume, which copies the null into the local
     * code and redraws that field gray with its remove button hidden. The payBillId guard in
     * onResume keeps the intent's pay bill from refilling a slot cleared here.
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
            onResume();
        }
    };

    /**
     * Collects the unassigned bill ids from HousesTool and keeps only those whose Bill has a
     * non-null getLast(); the result is empty when no bill qualifies. Bill.get is called twice for
     * each id that passes.
     */
    private List<Bill> getUnassignBills(Bill.BillCompany billCompany) {
        List<Long> unassignBills = HousesTool.getUnassigned(billCompany);
        // add all unassign bills

        List<Bill> list = new ArrayList<>();
        for (long billid : unassignBills) {
            //add checked bills

            if (Bill.get(billid).getLast() != null) {
                list.add(Bill.get(billid));
            }

        }

        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for NewHouseAssignBill_REQ is handled; a missing EXTRA_PAYBILLID is
        // read as -1.
        if (resultCode == RESULT_OK && requestCode == NewHouseAssignBill_REQ) {
            assignedBill = PayBill.get(data.getIntExtra("EXTRA_PAYBILLID", -1));
            // The returned bill is written into its company's slot only if it is not yet attached
            // to any merged unit; otherwise a toast shows and thisHouse is left unchanged.
            if (assignedBill.getBill().assignToMergedUnit() == null) {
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
                // Called directly so the newly filled slot is redrawn right away.
                onResume();
            } else {
                new MessageToast(getContext(), "این قبض قبلا به ساختمان دیگری متصل شده است.").show(Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Shows progress, then stops early without a request when ApiAccess.forceOnline returns true.
     * Otherwise it registers a result callback and sends the add request; any exception thrown
     * while setting up or sending stops the progress and shows the try-again toast.
     */
    public void addHouseToServer(Context context, final MergedUnit houses) {
        startProgress(layoutProgressBar);

        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiHouse apiAccess = new ApiHouse(context);

            apiAccess.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int StatusCode, String Message, Object object) {
                    stopProgress(layoutProgressBar);

                    if (StatusCode == ApiAccess.ResultCode_Success) {
                        // This local variable shadows the parameter: the object the server
                        // returned is the one stored with create() and whose id is returned, not
                        // the unit that was sent.
                        MergedUnit houses = (MergedUnit) object;
                        houses.create();

                        // The caller receives the stored unit's spMergedUnitId under "houseId"
                        // with RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("houseId", houses.spMergedUnitId);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        new MessageToast(context, Message).show(Toast.LENGTH_SHORT);
                    } else {
                        new MessageToast(context, Message).show(Toast.LENGTH_SHORT);
                    }
                }
            });
            apiAccess.addHouse(houses);

        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Follows the same steps as addHouseToServer, but it sends the update request and on success
     * calls update() on the unit that was passed in rather than on the response object.
     */
    public void updateHouseToserver(Context context, final MergedUnit houses) {
        startProgress(layoutProgressBar);

        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiHouse apiAccess = new ApiHouse(context);
            apiAccess.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int StatusCode, String Message, Object object) {
                    stopProgress(layoutProgressBar);
                    if (StatusCode == ApiAccess.ResultCode_Success) {
                        // Unlike the add path, the message toast is shown before the local update
                        // and before finish().
                        new MessageToast(context, Message).show(Toast.LENGTH_SHORT);
                        houses.update();

                        Intent intent = new Intent();
                        intent.putExtra("houseId", houses.spMergedUnitId);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        new MessageToast(context, Message).show(Toast.LENGTH_SHORT);
                    }
                }
            });
            apiAccess.updateHouse(houses);

        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Hides the sheet and opens the add-bill dialog for the given company.
     */
    protected void showAssignBillDialog(Bill.BillCompany BillCompany) {
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        assignBillDialog = new AssignBillDialog(this, BillCompany, true, null, new AssignBillDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog, PayBill payBill) {
                // check paybill for new
                if (PayBill.get(payBill.billCode, payBill.payCode) == null) {
                    // create new paybill
                    new CreatePayBill(NewMergedUnitAssignBillActivity.this, payBill, null, null, layoutProgressBar, true) {
                        @Override
                        public void onCreatePayBillComplete(PayBill payBill) {

                        }
                    };
                }
                //check buildingId
                if (thisHouse.getMergedUnitType().equals(MergedUnit.MergedUnitType.building_unit) &&
                        (payBill.buildingId != -1 && thisHouse.buildingId != payBill.buildingId)) {
                    new MessageToast(NewMergedUnitAssignBillActivity.this, "قبض غیرمشاع را اضافه کنید.").show(Toast.LENGTH_SHORT);
                } else
                    assignBillToHouse(payBill.getBill(), Bill.getAutoBillCompany(payBill.billCode));
            }
        });

        assignBillDialog.show();
        // Set up the input
        assignBillDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    /**
     * Hides the sheet, then for the given company writes the code into the field, the coloured
     * icon, the local code and thisHouse's slot, and shows the remove button. This matches what
     * onResume would draw, so it does not call onResume. Setting the text also fires the shared
     * TextWatcher.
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
        }
    }


}
