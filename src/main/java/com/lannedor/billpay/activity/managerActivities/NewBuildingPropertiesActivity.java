/*
 * Collects a building's type, title, unit count and map location in a form, then either creates
 * the building on the server or updates an existing one. ui_init wires everything: a bottom-sheet
 * list supplies the type, a map screen supplies the coordinates after a location permission check,
 * and one shared text watcher keeps titleVal and unitCount current and toggles the continue
 * button. When the intent carries "this_building", the form is prefilled from the local record,
 * and submission goes through editBuildingToServer instead of addBuildingToServer. nextAction
 * validates the fields in a fixed order and reports only the first failure. The progress view sits
 * in a static field so the static edit method can reach it.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class NewBuildingPropertiesActivity extends BaseActivity {

    /**
     * Request code for the map screen; onActivityResult reads coordinates only when the result
     * comes back with this code.
     */
    protected final static int MAP_REQ = 3265;


    /**
     * Static so editBuildingToServer can show and hide it without an instance; each ui_init
     * reassigns it, so it always points at the view of the most recently initialised screen.
     */
    public static View layoutProgressBar;
    protected WizzardButtonView btn_continue;
    /**
     * Submission reads titleVal, unitCount and selectedLatLng rather than the field widgets. The
     * watcher and the map result keep these three values current, and addOrUpdate copies them into
     * the building.
     */
    protected String titleVal;
    protected int unitCount;
    protected LatLng selectedLatLng;
    MaterialSelectField buildingType;
    MaterialTextField buildingTitle;
    MaterialTextField buildingUnitCount;
    MaterialSelectField buildingLtnLng;
    LinearLayout pagePadding;

    ImageView locationHelp;
    RecyclerView recyclerViewBuildingType;
    View bg;
    BuildingTypeAdapter buildingTypeAdapter;

    Building.BuildingType selectedBuildingType;
    LinearLayout layoutBottomSheet;
    BottomSheetBehavior sheetBehavior;
    /**
     * True only when the intent carries "this_building". It selects the prefill block, the edit
     * title and the update path in addOrUpdate.
     */
    boolean updatMood = false;
    /**
     * The local record loaded by id in edit mode; addOrUpdate overwrites its fields in place
     * before sending it.
     */
    Building thisBuilding;
    /**
     * Set from the server's reply after an add; its spBuildingId is handed to NewBuildingActivity.
     */
    Building createdBuilding;

    @Override
    protected void ui_init() {
        super.ui_init();


        setContentView(R.layout.activity_new_building);

        // The mode has to be known before the prefill block and the action bar title below read
        // updatMood.
        if (getIntent().hasExtra("this_building")) {
            updatMood = true;
            thisBuilding = Building.get(getIntent().getLongExtra("this_building", -1));
        }
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        pagePadding = findViewById(R.id.page_padding);
        btn_continue = findViewById(R.id.btn_continue);
        recyclerViewBuildingType = findViewById(R.id.recycle_view_building_type);

        recyclerViewBuildingType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewBuildingType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBuildingType.setHasFixedSize(true);

        bg = findViewById(R.id.bg);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // Starts hidden, so the type list appears only when the type field is tapped.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The dimming view bg is shown as soon as the sheet starts sliding and is removed only
        // once the sheet reaches the hidden state; tapping bg hides the sheet.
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
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        locationHelp = findViewById(R.id.help_latlng);
        locationHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(getActivity(), getResources().getString(R.string.help),
                        getResources().getString(R.string.location_help), true);
                materialMessageDialog.show();
            }
        });


        buildingType = findViewById(R.id.building_type);
        buildingTitle = findViewById(R.id.building_title);
        buildingUnitCount = findViewById(R.id.unit_numbers);
        buildingLtnLng = findViewById(R.id.building_latlng);

        buildingTitle.setRequired(true);
        buildingUnitCount.setRequired(true);
        // Only the ten digit characters can be typed, so no sign or separator reaches the parse in
        // the watcher.
        buildingUnitCount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        buildingUnitCount.setTextInputEditTextDirectionLeft();


        buildingType.setRequired(true);
        buildingLtnLng.setRequired(true);

        // Next moves focus through the fields in order. Done on the location field hides the
        // keyboard and runs the same nextAction as the continue button.
        buildingType.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        buildingTitle.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        buildingUnitCount.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        buildingLtnLng.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        buildingLtnLng.getTextInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager in = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    nextAction();
                    return true;
                }
                return false;
            }
        });


        // Edit mode fills each field from the stored record and marks it valid. The watchers are
        // attached only further down, so this setText fires none of them, and onResume does the
        // first button check instead.
        if (updatMood) {
            selectedBuildingType = thisBuilding.buildingType;
            buildingType.getTextInputEditText().setText(selectedBuildingType.toString());
            buildingType.setValid(R.mipmap.form_field_icon_blue_building_type_focus, getResources().getColor(R.color.text_color_blue_valid));


            titleVal = thisBuilding.getTitle();
            buildingTitle.getTextInputEditText().setText(titleVal);
            buildingTitle.setValid(R.mipmap.form_field_icon_blue_building_name_focus, getResources().getColor(R.color.text_color_blue_valid));

            unitCount = thisBuilding.unitCount;
            buildingUnitCount.getTextInputEditText().setText(String.valueOf(unitCount));
            buildingUnitCount.setValid(R.mipmap.form_field_icon_blue_building_units_focus, getResources().getColor(R.color.text_color_blue_valid));


            // The location comes from the stored record, so in edit mode the field counts as
            // filled without a visit to the map.
            selectedLatLng = new LatLng(Double.valueOf(thisBuilding.latitude), Double.valueOf(thisBuilding.longitude));
            buildingLtnLng.getTextInputEditText().setText("موقعیت انتخاب شد");
            buildingLtnLng.setValid(R.mipmap.form_field_icon_blue_building_location_focus, getResources().getColor(R.color.text_color_blue_valid));
        }

        // Opens the map only when both coarse and fine location are already granted. Otherwise it
        // requests both under request code 1, and onRequestPermissionsResult opens the map after
        // the user answers.
        buildingLtnLng.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


                    Intent mapsActivity = new Intent(NewBuildingPropertiesActivity.this, MapsActivity.class);
                    mapsActivity.putExtra("greenTheme", false);
                    startActivityForResult(mapsActivity, MAP_REQ);

                } else {
                    ActivityCompat.requestPermissions(NewBuildingPropertiesActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            1);
                }

            }
        });

        buildingTypeAdapter = new BuildingTypeAdapter(NewBuildingPropertiesActivity.this);
        buildingType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is attached on tap rather than at setup. The keyboard is closed
                // first, and the sheet toggle is posted to run 100 ms later instead of at once.
                recyclerViewBuildingType.setAdapter(buildingTypeAdapter);
                closeKeyboard(NewBuildingPropertiesActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
                    }
                }, 100);

            }
        });


        // Choosing a row hides the sheet, stores the type at that position in the adapter's list
        // and shows its text. Setting that text fires the watcher, which re-checks the continue
        // button. Focus then moves to the title.
        recyclerViewBuildingType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                buildingTitle.getTextInputEditText().requestFocus();
                selectedBuildingType = buildingTypeAdapter.houseTyps.get(position);
                buildingType.getTextInputEditText().setText(buildingTypeAdapter.houseTyps.get(position).toString());
                buildingType.setValid(R.mipmap.form_field_icon_blue_building_type_focus, getResources().getColor(R.color.text_color_blue_valid));
            }
        }));
        // No drawer item is selected, the menu icon is hidden and the drawer is locked closed, so
        // this screen can only be left through back or by submitting.
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString((!updatMood) ? R.string.new_building_title : R.string.edit_building_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // One watcher serves all four fields, so an edit in any of them refreshes both stored
        // values and the button state. onTextChanged already sees the new text, so the values read
        // here are current.
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                titleVal = buildingTitle.getTextInputEditText().getText().toString();
                // Whenever a type or a location has been chosen, its field is marked valid again
                // on every edit.
                if (selectedBuildingType != null)
                    buildingType.setValid(R.mipmap.form_field_icon_blue_building_type_focus, getResources().getColor(R.color.text_color_blue_valid));


                // unitCount takes the parsed value; when the field is cleared, or more than ten
                // digits overflow int, the catch sets it to -1.
                // nextAction rejects an empty field by its text length and -1 as not a number.
                try {
                    unitCount = Integer.parseInt(buildingUnitCount.getTextInputEditText().getText().toString());
                    // The length test only drives the valid styling; for example, typing "12"
                    // stores 12 and marks the field valid.
                    if (buildingUnitCount.getTextInputEditText().getText().length() > 0)
                        buildingUnitCount.setValid(R.mipmap.form_field_icon_blue_building_units_focus, getResources().getColor(R.color.text_color_blue_valid));
                } catch (Exception e) {
                    // unit count is empty or not a number yet
                    unitCount = -1;
                }

                if (selectedLatLng != null)
                    buildingLtnLng.setValid(R.mipmap.form_field_icon_blue_building_location_focus, getResources().getColor(R.color.text_color_blue_valid));
                // Runs after unitCount is updated, though the button check itself looks only at
                // whether the text is empty.
                checkContinueEnabling();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        };

        buildingTitle.getTextInputEditText().addTextChangedListener(textWatcher);
        buildingUnitCount.getTextInputEditText().addTextChangedListener(textWatcher);
        buildingType.getTextInputEditText().addTextChangedListener(textWatcher);
        buildingLtnLng.getTextInputEditText().addTextChangedListener(textWatcher);

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        KeyboardVisibilityEventListener keyboardVisibilityEventListener = new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    pagePadding.setVisibility(View.VISIBLE);
                } else {
                    pagePadding.setVisibility(View.GONE);
                }
            }
        };
        KeyboardVisibilityEvent.setEventListener(this, keyboardVisibilityEventListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Needed for edit mode: the prefilled text was set before the watchers were attached, so
        // nothing else has enabled the button yet.
        checkContinueEnabling();
    }

    /**
     * Checks type, title, unit count and location in that order and sets an error on the first
     * failure only. For example, with an empty title and no location, only the title error
     * appears. A count of "0" passes, since 0 is not below zero; -1 from a failed parse does not.
     */
    private void nextAction() {
        if (selectedBuildingType == null)
            buildingType.setError(getResources().getString(R.string.error_building_type));
        else if (buildingTitle.getTextInputEditText().getText().length() == 0)
            buildingTitle.setError(getResources().getString(R.string.error_title));
        else if (buildingUnitCount.getTextInputEditText().getText().length() == 0 || unitCount < 0)
            buildingUnitCount.setError(getResources().getString(R.string.error_unit_count));
        else if (selectedLatLng == null)
            buildingLtnLng.setError(getResources().getString(R.string.enter_house_location));
        else
            addOrUpdate();
    }

    /**
     * Only the emptiness of the two text fields and the presence of a type and a location decide
     * the button state. An eleven-digit count therefore enables the button while nextAction still
     * rejects it.
     */
    private void checkContinueEnabling() {
        if (selectedBuildingType != null && selectedLatLng != null && !buildingTitle.getTextInputEditText().getText().toString().equals("") &&
                !buildingUnitCount.getTextInputEditText().getText().toString().equals(""))
            enableContinue();
        else
            disableContinue();
    }

    /**
     * The map screen returns its result as a Bundle under "bundle", holding a LatLng under
     * "selectedLatLng". Setting the field text fires the watcher, which marks the location valid
     * and re-checks the button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == MAP_REQ) {
            Bundle res = data.getParcelableExtra("bundle");
            selectedLatLng = (LatLng) res.get("selectedLatLng");
            if (selectedLatLng != null)
                buildingLtnLng.getTextInputEditText().setText("موقعیت انتخاب شد");

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void enableContinue() {
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    /**
     * In add mode a fresh Building carrying the five form values is sent. In edit mode those
     * values are copied onto thisBuilding instead, so the rest of the stored record, including its
     * id, travels with the update.
     */
    private void addOrUpdate() {
        Building building = new Building();
        building.title = titleVal;
        building.buildingType = selectedBuildingType;
        building.latitude = selectedLatLng.latitude;
        building.longitude = selectedLatLng.longitude;
        building.unitCount = unitCount;
        if (!updatMood)
            addBuildingToServer(NewBuildingPropertiesActivity.this, building);
        else {

            thisBuilding.title = titleVal;
            thisBuilding.buildingType = selectedBuildingType;
            thisBuilding.latitude = selectedLatLng.latitude;
            thisBuilding.longitude = selectedLatLng.longitude;
            thisBuilding.unitCount = unitCount;
            editBuildingToServer(thisBuilding, NewBuildingPropertiesActivity.this, false);
        }
    }

    /**
     * Request code 1 matches the location request made from the location field. The current
     * permission state is checked directly rather than grantResults, and the map opens only if
     * both permissions are now granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Intent mapsActivity = new Intent(NewBuildingPropertiesActivity.this, MapsActivity.class);
                    mapsActivity.putExtra("greenTheme", false);
                    startActivityForResult(mapsActivity, MAP_REQ);
                }

            }

        }
    }


    /**
     * Shows the progress view, then returns early without sending if forceOnline returns true. The
     * result listener is registered before addBuilding is called. On success the server's building
     * is stored locally with createIfNotExists, its message is toasted, NewBuildingActivity opens
     * with its spBuildingId and this screen finishes. On failure the server message appears in an
     * error dialog.
     */
    public void addBuildingToServer(final Context context, final Building building) {
        startProgress(layoutProgressBar);
        try {

            if (ApiAccess.forceOnline(this, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiBuilding apiBuilding = new ApiBuilding(this);
            apiBuilding.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object data) {
                    stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {

                        Building resultBuilding = (Building) data;
                        createdBuilding = Building.createIfNotExists(resultBuilding);
                        new MessageToast(NewBuildingPropertiesActivity.this, message).show(0);

                        Intent intent = new Intent(NewBuildingPropertiesActivity.this, NewBuildingActivity.class);
                        intent.putExtra("this_building", createdBuilding.spBuildingId);
                        startActivity(intent);
                        finish();

                    } else {
                        String title = context.getResources().getString(R.string.error);
                        MaterialMessageDialog msgDialog = new MaterialMessageDialog(context, title, message, true);
                        msgDialog.show();
                    }
                }
            });
            apiBuilding.addBuilding(building);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(this, getString(R.string.try_again)).show(0);
        }
    }


    /**
     * Static, so other screens can send an update without this activity; here isSpSimple is always
     * false and is passed straight to updateBuilding. It relies on layoutProgressBar, which is set
     * only by this class's ui_init. On success the building is saved locally with createOrUpdate,
     * and the context, which must be an Activity for the cast, is finished.
     */
    public static void editBuildingToServer(final Building building, final Context context, boolean isSpSimple) {
        startProgress(layoutProgressBar);
        try {

            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiBuilding apiBuilding = new ApiBuilding(context);
            apiBuilding.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultCode, String message, Object data) {
                    stopProgress(layoutProgressBar);
                    if (resultCode == ApiAccess.ResultCode_Success) {
                        Building.createOrUpdate(building);
                        ((Activity) context).finish();
                    } else {
                        String title = context.getResources().getString(R.string.error);
                        MaterialMessageDialog msgDialog = new MaterialMessageDialog(context, title, message, true);
                        msgDialog.show();
                    }
                }
            });
            apiBuilding.updateBuilding(building, isSpSimple);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }


    /**
     * If this is the only activity in the stack, back opens MainActivity instead of leaving the
     * app. Otherwise the first back press hides an open type sheet, and the next one performs the
     * normal back.
     */
    @Override
    public void onBackPressed() {
        if (isLastActivityInStack(this)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            if(sheetBehavior.getState()!=BottomSheetBehavior.STATE_HIDDEN)
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            else
            super.onBackPressed();
        }


    }
}
