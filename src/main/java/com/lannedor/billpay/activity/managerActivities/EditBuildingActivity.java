/*
 * Runs a form screen that creates a building, or edits an existing one when launched with a
 * "this_building" id extra. Four fields (type, title, unit count, map location) feed a shared text
 * watcher that mirrors their values into fields and re-evaluates the continue button. The type is
 * picked from a bottom-sheet list and the location comes back from MapsActivity through
 * onActivityResult. On a valid submit, addOrUpdate sends the building to the server through
 * ApiBuilding, stores or updates the local record when the server reports success, and finishes
 * the screen.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MapsActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingTypeAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEventListener;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiBuilding;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class EditBuildingActivity extends BaseActivity {


    /**
     * Request code that ties the MapsActivity launch to its result in onActivityResult; both
     * places that start the map use it.
     */
    protected static final int MAP_REQ = 3265;

    LinearLayout pagePadding;
    protected WizzardButtonView btn_continue;
    ImageView buildingHeaderImage;
    RecyclerView recyclerViewBuildingType;
    BuildingTypeAdapter buildingTypeAdapter;

    /**
     * Form state mirrored from the widgets. selectedBuildingType and selectedLatLng stay null
     * until chosen, and unitCount is -1 while the unit field does not parse as an int.
     */
    Building.BuildingType selectedBuildingType;
    protected LatLng selectedLatLng;
    protected String titleVal;
    protected int unitCount;


    MaterialSelectField buildingType;
    MaterialTextField buildingTitle;
    MaterialTextField buildingUnitCount;
    MaterialSelectField buildingLtnLng;

    LinearLayout layoutBottomSheet;
    /**
     * Controls the bottom sheet that holds the building type list; the type field opens it and an
     * item click hides it.
     */
    BottomSheetBehavior sheetBehavior;

    public static final String BUILDING_ID = "building_Id";


    Building thisBuilding;
    /**
     * True only when the launching intent carried "this_building". It picks the layout, the action
     * bar title, and whether addOrUpdate creates or updates.
     */
    boolean updatMood = false;

    @Override
    public void onStart() {
        activityTAG = "NewBuildingActivity";
        super.onStart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        isMain = false;
        handleBackKey = false;
        super.ui_init();
        // Edit mode loads the stored building by the id passed in the extra, and the prefill below
        // reads its fields.
        if (getIntent().hasExtra("this_building")) {
            updatMood = true;
            long buildingId = getIntent().getLongExtra("this_building", -1);
            thisBuilding = Building.get(buildingId);

        }
        // The layout must be chosen after the mode is known, and every findViewById below depends
        // on it.
        setContentView(!updatMood ? R.layout.activity_new_building : R.layout.activity_edit_building);
        pagePadding = (LinearLayout) findViewById(R.id.page_padding);
        btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);
        buildingHeaderImage = (ImageView) findViewById(R.id.building_header_image);

        recyclerViewBuildingType = (RecyclerView) findViewById(R.id.recycle_view_building_type);
        recyclerViewBuildingType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewBuildingType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBuildingType.setHasFixedSize(true);
        layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        buildingType = (MaterialSelectField) findViewById(R.id.building_type);
        buildingTitle = (MaterialTextField) findViewById(R.id.building_title);
        buildingUnitCount = (MaterialTextField) findViewById(R.id.unit_numbers);
        buildingLtnLng = (MaterialSelectField) findViewById(R.id.building_latlng);

        buildingTitle.setRequired(true);
        buildingUnitCount.setRequired(true);
        // Limits the unit count input to the ten digits, so typed text never holds a sign or
        // decimal point. Very long digit strings can still overflow the int parse in the watcher.
        buildingUnitCount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        buildingType.setRequired(true);
        buildingLtnLng.setRequired(true);

        btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);
        // Prefill runs before the text watchers are attached further down, so these setText calls
        // do not trigger them. onResume's checkContinueEnabling sets the button state for the
        // prefilled values instead.
        if (updatMood) {
            selectedBuildingType = thisBuilding.buildingType;
            buildingType.getTextInputEditText().setText(selectedBuildingType.toString());
            buildingType.setValid(R.mipmap.form_field_icon_blue_building_type_focus, getResources().getColor(R.color.text_color_blue_valid));

            titleVal = thisBuilding.getTitle();
            buildingTitle.getTextInputEditText().setText(titleVal);
            buildingTitle.setValid(R.mipmap.form_field_icon_blue_building_name_focus, getResources().getColor(R.color.text_color_blue_valid));

            unitCount = thisBuilding.unitCount;
            buildingUnitCount.getTextInputEditText().setText(unitCount + "");
            buildingUnitCount.setValid(R.mipmap.form_field_icon_blue_building_units_focus, getResources().getColor(R.color.text_color_blue_valid));

            // selectedLatLng is rebuilt from the stored coordinates, so a user who keeps the old
            // location can still pass the continue check.
            selectedLatLng = new LatLng(Double.valueOf(thisBuilding.latitude), Double.valueOf(thisBuilding.longitude));
            buildingLtnLng.getTextInputEditText().setText("موقعیت انتخاب شد");
            buildingLtnLng.setValid(R.mipmap.form_field_icon_blue_building_location_focus, getResources().getColor(R.color.text_color_blue_valid));
        }


        buildingLtnLng.getClickableView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The map opens at once only when both coarse and fine location are already
                // granted. Otherwise a permission request with code 1 is made, and
                // onRequestPermissionsResult opens the map if it is granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(EditBuildingActivity.this, MapsActivity.class);
                    intent.putExtra("greenTheme",false);
                    startActivityForResult(intent, MAP_REQ);
                } else {
                    ActivityCompat.requestPermissions(EditBuildingActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }
            }


        });

        buildingTypeAdapter = new BuildingTypeAdapter(this);
        buildingType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is attached on first open rather than at setup, and setting it again
                // on later opens rebinds the same adapter instance.
                recyclerViewBuildingType.setAdapter(buildingTypeAdapter);
                closeKeyboard(EditBuildingActivity.this);
                // The half-height sheet is opened 100 ms after the keyboard close is requested, so
                // the two do not animate at the same moment.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    }
                }, 100);

            }
        });

        recyclerViewBuildingType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
                new RecyclerItemClickListener.OnItemClickListener() {
                    // Picking a type hides the sheet, writes the type's text into the field, and
                    // records the chosen enum value. The setText also fires the shared watcher
                    // attached to that field.
                    public void onItemClick(View view, int position) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        buildingType.getTextInputEditText().setText(buildingTypeAdapter.houseTyps.get(position).toString());
                        buildingType.setValid(R.mipmap.form_field_icon_blue_building_type_focus, getResources().getColor(R.color.text_color_blue_valid));
                        selectedBuildingType = buildingTypeAdapter.houseTyps.get(position);
                    }
                }));


        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(
                    getString(!updatMood ? R.string.new_building_title : R.string.edit_building_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        // The drawer stays locked closed on this screen, and the menu icon is hidden above, so the
        // only way out is back or submit.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // One watcher is shared by all four fields, so editing any of them recomputes titleVal and
        // unitCount, refreshes the valid icons for fields that have values, and re-runs
        // checkContinueEnabling.
        TextWatcher dataChanged = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                titleVal = buildingTitle.getTextInputEditText().getText().toString();
                int tlen = buildingTitle.getTextInputEditText().getText().length();
                if (selectedBuildingType != null) {
                    buildingType.setValid(R.mipmap.form_field_icon_blue_building_type_focus, getResources().getColor(R.color.text_color_blue_valid));
                }

                try {
                    // An empty or over-long number throws here and unitCount is set to -1, which
                    // the continue button rejects. checkContinueEnabling looks at the field text
                    // rather than unitCount, so an empty field still disables continue.
                    unitCount = Integer.parseInt(buildingUnitCount.getTextInputEditText().getText().toString());
                    int ulen = buildingUnitCount.getTextInputEditText().getText().length();
                    if (ulen > 0) {
                        buildingUnitCount.setValid(R.mipmap.form_field_icon_blue_building_units_focus, getResources().getColor(R.color.text_color_blue_valid));
                    }
                } catch (Exception e) {
                    unitCount = -1;
                }

                if (selectedLatLng != null)
                    buildingLtnLng.setValid(R.mipmap.form_field_icon_blue_building_location_focus, getResources().getColor(R.color.text_color_blue_valid));

                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        buildingTitle.getTextInputEditText().addTextChangedListener(dataChanged);
        buildingUnitCount.getTextInputEditText().addTextChangedListener(dataChanged);
        buildingType.getTextInputEditText().addTextChangedListener(dataChanged);
        buildingLtnLng.getTextInputEditText().addTextChangedListener(dataChanged);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in form order and only the first failing field gets an error. For
                // example, with an empty title and no location, only the title shows an error
                // until it is filled. Each failure returns without submitting.
                if (selectedBuildingType == null)
                    buildingType.setError(getResources().getString(R.string.error_building_type));
                else if (buildingTitle.getTextInputEditText().getText().length() == 0)
                    buildingTitle.setError(getResources().getString(R.string.error_title));
                else if (buildingUnitCount.getTextInputEditText().getText().length() == 0 || unitCount < 0)
                    buildingUnitCount.setError(getResources().getString(R.string.error_unit_count));
                else if (selectedLatLng == null)
                    buildingLtnLng.setError(getResources().getString(R.string.enter_house_location));
                else {
                    addOrUpdate();

                }
            }
        });

        // The padding view is shown while the soft keyboard is open and hidden when it closes.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    pagePadding.setVisibility(View.VISIBLE);
                } else {
                    pagePadding.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume because the edit-mode prefill and returns from other
        // screens do not all pass through the text watcher.
        checkContinueEnabling();
    }

    private void checkContinueEnabling() {
        // Enables continue only when both selections exist and neither text field is empty. The
        // parsed unitCount is not consulted here; the click handler rejects a negative value.
        if (selectedBuildingType == null ||
                selectedLatLng == null ||
                buildingTitle.getTextInputEditText().getText().toString().equals("") ||
                buildingUnitCount.getTextInputEditText().getText().toString().equals("")) {
            disableContinue();
        } else
            enableContinue();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == MAP_REQ) {
                // MapsActivity returns the point inside a Bundle extra named "bundle" under the
                // key "selectedLatLng".
                Bundle returnedBundle = data.getParcelableExtra("bundle");
                selectedLatLng = (LatLng) returnedBundle.get("selectedLatLng");
                if (selectedLatLng != null) {
                    // selectedLatLng is assigned before this setText, so the watcher it fires sees
                    // the new point, marks the location field valid and re-checks continue.
                    buildingLtnLng.getTextInputEditText().setText("موقعیت انتخاب شد");

                }
            }
        }

        // super runs for every request and result code, after the map result has been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Continue and the header image change together: the active header image shows only while the
     * button is valid.
     */
    private void enableContinue() {
        btn_continue.setValid();
        buildingHeaderImage.setImageResource(R.mipmap.form_header_apartment_active);
    }

    private void disableContinue() {
        btn_continue.setInvalid();
        buildingHeaderImage.setImageResource(R.mipmap.form_header_apartment);
    }


    private void addOrUpdate() {
        // The new Building object is filled in both modes but is sent only when creating. Update
        // mode copies the same values onto the loaded record, so the server receives the existing
        // building rather than a fresh one.
        Building building = new Building();
        building.title = titleVal;
        building.buildingType = selectedBuildingType;
        building.latitude = selectedLatLng.latitude;
        building.longitude = selectedLatLng.longitude;
        building.unitCount = unitCount;
        if (!updatMood)
            addBuildingToServer(this, building);
        else {
            thisBuilding.title = titleVal;
            thisBuilding.buildingType = selectedBuildingType;
            thisBuilding.latitude = selectedLatLng.latitude;
            thisBuilding.longitude = selectedLatLng.longitude;
            thisBuilding.unitCount = unitCount;
            // Passes updateAllUnits as false, so editing from this form sends the flag unset.
            editBuildingToServer(thisBuilding, this, false);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // an interrupted permission request delivers empty results
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(EditBuildingActivity.this, MapsActivity.class);
            intent.putExtra("greenTheme",false);
            startActivityForResult(intent, MAP_REQ);
        }
    }


    /**
     * Shows the progress view, then stops early with the progress hidden when
     * ApiAccess.forceOnline returns true. Otherwise it registers a result callback and sends the
     * building.
     */
    public void addBuildingToServer(Context context, Building building) {
        final EditBuildingActivity activity = this;
        startProgress(layoutProgressBar);


        try {
            if (ApiAccess.forceOnline(this, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiBuilding apiBuilding = new ApiBuilding(this);
            apiBuilding.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object result) {
                    stopProgress(layoutProgressBar);

                    if (resultCode == ApiAccess.ResultCode_Success) {
                        Building.createIfNotExists((Building) result);
                        MessageToast messageToast = new MessageToast(activity, message);
                        messageToast.show(0);
                        finish();
                    } else {
                        String dialogTitle = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, dialogTitle, message, true).show();
                    }
                }
            });
            apiBuilding.addBuilding(building);
        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            MessageToast messageToast = new MessageToast(this, getString(R.string.try_again));
            messageToast.show(0);
        }
    }

    /**
     * Static so other screens can push a building update. It follows the same progress,
     * forceOnline and callback flow as addBuildingToServer. The context must be an Activity,
     * because success casts it in order to finish it.
     */
    public static void editBuildingToServer(Building building, Context context, boolean updateAllUnits) {
        startProgress(layoutProgressBar);

        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }

            ApiBuilding apiBuilding = new ApiBuilding(context);
            apiBuilding.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object result) {
                    stopProgress(layoutProgressBar);

                    if (resultCode == ApiAccess.ResultCode_Success) {
                        // The local record is updated only after the server reports success, so a
                        // failed request leaves the stored building unchanged even though its
                        // fields were already modified in memory.
                        building.update();
                        ((Activity) context).finish();
                    } else {
                        String dialogTitle = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, dialogTitle, message, true).show();
                    }
                }
            });
            // updateAllUnits is passed through unchanged to the API call.
            apiBuilding.updateBuilding(building, updateAllUnits);
        } catch (Exception ex) {
            stopProgress(layoutProgressBar);
            MessageToast messageToast = new MessageToast(context, context.getString(R.string.try_again));
            messageToast.show(0);
        }
    }


    @Override
    public void onBackPressed() {
        // When this screen is the only one left in the stack, back opens MainActivity before
        // finishing, so the user lands on the main screen rather than leaving the app.
        if (isLastActivityInStack(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
