/*
 * Collects a building's type, title, unit count and map location, then either creates the building
 * on the server or updates an existing one. ui_init wires the screen: a bottom-sheet list supplies
 * the type, MapsActivity started for a result supplies the location, and one shared TextWatcher
 * re-marks the fields and toggles the continue button. The continue button and Done on the
 * location field both run nextAction, which checks the fields in order and then calls addOrUpdate.
 * When the intent carries "this_building", edit mode prefills the fields and ends in
 * editBuildingToServer; otherwise addBuildingToServer posts a new building and opens
 * NewBuildingActivity. Both network methods use the static layoutProgressBar, which ui_init
 * assigns, so ui_init must run first.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MapsActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingTypeAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewBuildingPropertiesActivity extends BaseActivity {

    protected WizzardButtonView btn_continue;
    /**
     * Null until a map result arrives or edit mode prefills it; nextAction and
     * checkContinueEnabling both treat null as no location chosen.
     */
    protected LatLng selectedLatLng;
    protected String titleVal;
    /**
     * Parsed by the text watcher from the unit field; -1 marks text that failed to parse.
     */
    protected int unitCount;
    /**
     * Request code for MapsActivity; onActivityResult reads a location only for this code.
     */
    protected static final int MAP_REQ = 3265;
    /**
     * Static so the static editBuildingToServer can reach it; it holds the view of whichever
     * instance last ran ui_init.
     */
    public static View layoutProgressBar;
    LinearLayout layoutBottomSheet;
    View bg;
    /**
     * True only when the intent carries "this_building"; it selects prefilling, the action bar
     * title and the branch in addOrUpdate.
     */
    boolean updatMood = false;
    /**
     * Set by a tap in the type list or by edit-mode prefill; null means no type has been chosen
     * yet.
     */
    Building.BuildingType selectedBuildingType;
    MaterialSelectField buildingType, buildingLtnLng;
    MaterialTextField buildingTitle, buildingUnitCount;
    LinearLayout pagePadding;
    ImageView locationHelp;
    BuildingTypeAdapter buildingTypeAdapter;
    RecyclerView recyclerViewBuildingType;
    BottomSheetBehavior sheetBehavior;
    /**
     * The building being edited, loaded by the id in the intent; used only in edit mode.
     */
    Building thisBuilding;
    /**
     * Local record returned by Building.createIfNotExists after a successful add; its spBuildingId
     * is passed to the next screen.
     */
    Building createdBuilding;

    @Override
    protected void ui_init() {
        super.ui_init();

        setContentView(R.layout.activity_new_building);

        if (this.getIntent().hasExtra("this_building"))
        {
            updatMood = true;
            // The id is read as a long with -1 as the default.
            thisBuilding = Building.get(getIntent().getLongExtra("this_building", -1));
        }

        // Kept so lambdas and anonymous callbacks can reach the activity, since inside an
        // anonymous class this refers to the listener.
        NewBuildingPropertiesActivity act = this;

        layoutProgressBar = findViewById(R.id.layoutProgressBar);

        pagePadding = findViewById(R.id.page_padding);
        // get views:
        btn_continue = findViewById(R.id.btn_continue);
        recyclerViewBuildingType = findViewById(R.id.recycle_view_building_type);
        recyclerViewBuildingType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewBuildingType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBuildingType.setHasFixedSize(true);

        bg = findViewById(R.id.bg);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The type sheet starts hidden and opens only through the type field.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // bg is a dimming overlay: it appears as soon as the sheet slides and is removed once the
        // sheet reaches the hidden state.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                if (i == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                bg.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the overlay outside the sheet closes the sheet, which in turn hides the overlay
        // through the callback above.
        bg.setOnClickListener(v -> {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        });
        locationHelp = findViewById(R.id.help_latlng);
        locationHelp.setOnClickListener(v -> {
            new MaterialMessageDialog(
                    act.getActivity(),
                    act.getResources().getString(R.string.help),
                    act.getResources().getString(R.string.location_help),
                    true)
                    .show();
        });

        buildingType = findViewById(R.id.building_type);
        buildingTitle = findViewById(R.id.building_title);
        buildingUnitCount = findViewById(R.id.unit_numbers);
        buildingLtnLng = findViewById(R.id.building_latlng);

        buildingTitle.setRequired(true);
        buildingUnitCount.setRequired(true);
        // Only digits can be typed, so the count cannot be negative, but a very long number can
        // still overflow int; the watcher catches that.
        buildingUnitCount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        buildingUnitCount.setTextInputEditTextDirectionLeft();
        buildingType.setRequired(true);
        buildingLtnLng.setRequired(true);

        // IME actions chain the fields with Next and end with Done on the location field.
        buildingType.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        buildingTitle.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        buildingUnitCount.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        buildingLtnLng.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done on the location field hides the keyboard and runs the same validation as the
        // continue button; returning true consumes the action.
        buildingLtnLng.getTextInputEditText().setOnEditorActionListener((view, i, keyEvent) -> {

            if(i == EditorInfo.IME_ACTION_DONE) {

                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                nextAction();

                return true;
            }

            return false;
        });


        // The watcher is attached further down, so these setText calls do not trigger it; the
        // backing values are assigned directly instead.
        if (updatMood) {
            // set Building Type
            selectedBuildingType = thisBuilding.buildingType;
            buildingType.getTextInputEditText().setText(selectedBuildingType.toString());
            buildingType.setValid(
                    R.mipmap.form_field_icon_blue_building_type_focus,
                    getResources().getColor(R.color.text_color_blue_valid)
            );
            // set Title
            titleVal = thisBuilding.getTitle();
            buildingTitle.getTextInputEditText().setText(titleVal);
            buildingTitle.setValid(
                    R.mipmap.form_field_icon_blue_building_name_focus,
                    getResources().getColor(R.color.text_color_blue_valid)
            );
            // set Unit Count
            unitCount = thisBuilding.unitCount;
            buildingUnitCount.getTextInputEditText().setText(String.valueOf(unitCount));
            buildingUnitCount.setValid(
                    R.mipmap.form_field_icon_blue_building_units_focus,
                    getResources().getColor(R.color.text_color_blue_valid)
            );
            // set Location
            selectedLatLng = new LatLng(Double.valueOf(thisBuilding.latitude), Double.valueOf(thisBuilding.longitude));
            // The field shows a fixed label rather than coordinates; the actual location lives
            // only in selectedLatLng.
            buildingLtnLng.getTextInputEditText().setText("موقعیت انتخاب شد");
            buildingLtnLng.setValid(
                    R.mipmap.form_field_icon_blue_building_location_focus,
                    getResources().getColor(R.color.text_color_blue_valid)
            );
        }

        buildingLtnLng.getClickableView().setOnClickListener(view -> {
            // The map opens only when both location permissions are held. Otherwise both are
            // requested with code 1, and onRequestPermissionsResult opens the map if coarse
            // location is granted.
            if (ContextCompat.checkSelfPermission(act.getApplicationContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(act.getApplicationContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(act, MapsActivity.class);
                i.putExtra("greenTheme", false);
                act.startActivityForResult(i, MAP_REQ);
            } else {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        });

        // One adapter is created up front and reattached to the list on each tap of the type
        // field.
        buildingTypeAdapter = new BuildingTypeAdapter(act);
        buildingType.getClickableView().setOnClickListener(view -> {
            recyclerViewBuildingType.setAdapter(buildingTypeAdapter);
            closeKeyboard(act);
            // The sheet is toggled 100 ms after the keyboard is asked to close, rather than in the
            // same step.
            new Handler().postDelayed(() -> {
                MaterialSelectField.toggleBottomSheetComplete(sheetBehavior);
            }, 100);
        });
        // A tap hides the sheet, moves focus to the title, and takes the type from the adapter's
        // houseTyps at the same position. Setting the type field's text fires the watcher, which
        // refreshes the continue button.
        recyclerViewBuildingType.addOnItemTouchListener(new RecyclerItemClickListener(this.getActivity(), (view, position) -> {
            act.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            act.buildingTitle.getTextInputEditText().requestFocus();

            act.selectedBuildingType = buildingTypeAdapter.houseTyps.get(position);
            act.buildingType.getTextInputEditText().setText(buildingTypeAdapter.houseTyps.get(position).toString());
            act.buildingType.setValid(
                    R.mipmap.form_field_icon_blue_building_type_focus,
                    getResources().getColor(R.color.text_color_blue_valid)
            );
        }));

        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            // The title reads "new" or "edit" depending on updatMood.
            actionBar.getTitleView().setText(
                    (!updatMood)
                            ? getString(R.string.new_building_title)
                            : getString(R.string.edit_building_title)
            );
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        // The navigation drawer is locked closed on this screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // One watcher serves all four fields, so a change in any of them refreshes the title
        // value, the unit count, the valid markers and the continue button together.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // titleVal is re-read on every change to any field, so it always matches the title
                // field when addOrUpdate runs.
                titleVal = buildingTitle.getTextInputEditText().getText().toString();
                if (!titleVal.isEmpty())
                    buildingTitle.setValid();
                if (selectedBuildingType != null) {
                    buildingType.setValid(
                            R.mipmap.form_field_icon_blue_building_type_focus,
                            getResources().getColor(R.color.text_color_blue_valid)
                    );
                }
                try {
                    // On a parse failure, such as an empty field or an int overflow, unitCount is
                    // set to -1, which nextAction rejects as it rejects an empty field.
                    unitCount = Integer.parseInt(buildingUnitCount.getTextInputEditText().getText()
                            .toString());
                    // parseInt already rejects empty text, so this length check passes whenever
                    // parsing succeeded.
                    if (buildingUnitCount.getTextInputEditText().getText().length() > 0) {

                        buildingUnitCount.setValid(
                                R.mipmap.form_field_icon_blue_building_units_focus,
                                getResources().getColor(R.color.text_color_blue_valid)
                        );

                    }
                } catch (Exception e) {
                    unitCount = -1;
                }
                // The location field is only marked valid here, since its text is set
                // programmatically and never typed.
                if (act.selectedLatLng != null) {
                    buildingLtnLng.setValid(
                            R.mipmap.form_field_icon_blue_building_location_focus,
                            getResources().getColor(R.color.text_color_blue_valid)
                    );
                }
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        };
        buildingTitle.getTextInputEditText().addTextChangedListener(textWatcher);
        buildingUnitCount.getTextInputEditText().addTextChangedListener(textWatcher);
        buildingType.getTextInputEditText().addTextChangedListener(textWatcher);
        buildingLtnLng.getTextInputEditText().addTextChangedListener(textWatcher);
        btn_continue.setOnClickListener(view -> nextAction());


        // pagePadding is shown while the keyboard is open and removed when it closes.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if (isOpen) {
                pagePadding.setVisibility(View.VISIBLE);
            } else {
                pagePadding.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The continue state is recomputed on every resume.
        checkContinueEnabling();
    }

    /**
     * Fields are checked in a fixed order: type, title, unit count, location. Only the first
     * failing field gets an error, and addOrUpdate runs only when all pass. For example, with a
     * type chosen and an empty title, only the title error is shown. A unit text that overflowed
     * int is caught through unitCount < 0.
     */
    private void nextAction() {
        if (selectedBuildingType == null) {

            buildingType.setError(getResources().getString(R.string.error_building_type));

        } else if (buildingTitle.getTextInputEditText().getText().length() == 0) {

            buildingTitle.setError(getResources().getString(R.string.error_title));

        } else if (buildingUnitCount.getTextInputEditText().getText().length() == 0 || unitCount < 0) {

            buildingUnitCount.setError(getResources().getString(R.string.error_unit_count));

        } else if (selectedLatLng == null) {

            buildingLtnLng.setError(getResources().getString(R.string.enter_house_location));

        } else {
            addOrUpdate();
        }
    }

    /**
     * Checks only for missing values, not for unitCount < 0. So "99999999999" in the unit field
     * enables the button, and nextAction then rejects it.
     */
    private void checkContinueEnabling() {
        if (selectedBuildingType == null ||
                (selectedLatLng == null) ||
                buildingTitle.getTextInputEditText().getText().toString().equals("") ||
                buildingUnitCount.getTextInputEditText().getText().toString().equals("")
        ) {
            disableContinue();
        } else {
            enableContinue();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only an OK result for MAP_REQ is read; the LatLng comes from the "selectedLatLng" entry
        // of the Bundle stored under "bundle". A cancelled map keeps the earlier location. Setting
        // the label fires the watcher, which marks the field and updates the button.
        if (resultCode == Activity.RESULT_OK && reqCode == MAP_REQ) {
            selectedLatLng = (LatLng) ((Bundle) data.getParcelableExtra("bundle")).get("selectedLatLng");
            if (selectedLatLng != null) {
                buildingLtnLng.getTextInputEditText().setText("موقعیت انتخاب شد");
            }
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    private void enableContinue() {
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    /**
     * In add mode a fresh Building carries the form values. In edit mode the same values are
     * copied onto thisBuilding instead, so its other fields such as spBuildingId, budgetCredit and
     * managerUSerId are sent unchanged, with regBuildingUnit false.
     */
    private void addOrUpdate() {

        // execute save / update request
        Building building = new Building();
        building.title = titleVal;
        building.buildingType = selectedBuildingType;
        building.latitude = selectedLatLng.latitude;
        building.longitude = selectedLatLng.longitude;
        building.unitCount = unitCount;
        if (!updatMood)
        {
            addBuildingToServer(this, building);
        }
        else
        {
            thisBuilding.title = titleVal;
            thisBuilding.buildingType = selectedBuildingType;
            thisBuilding.latitude = selectedLatLng.latitude;
            thisBuilding.longitude = selectedLatLng.longitude;
            thisBuilding.unitCount = unitCount;
            editBuildingToServer(thisBuilding, this, false);
        }

    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        // results is empty when the permission request was cancelled
        if (code == 1 && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            Intent i = new Intent(this, MapsActivity.class);
            i.putExtra("greenTheme", false);
            startActivityForResult(i, MAP_REQ);
        }
    }

    /**
     * Shows the progress view, then skips the request and hides the view when
     * ApiAccess.forceOnline returns true. Every value is sent as a string, and the type is sent as
     * its enum name.
     */
    public void addBuildingToServer(final Context context, Building building) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).addNewBuilding(
                building.title,
                String.valueOf(building.buildingType.name()),
                String.valueOf(building.latitude),
                String.valueOf(building.longitude),
                String.valueOf(building.unitCount)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(NewBuildingPropertiesActivity.layoutProgressBar);
                if (response.isSuccessful() && (response.body() != null)) {
                    try {
                        // The body arrives as a generic object, so it is serialised back to JSON
                        // text with Gson and parsed again; the "data" object holds
                        // "sp_building_id".
                        JSONObject jData = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        jData = (JSONObject) jData.get("data");

                        Long buildingId = Long.parseLong(String.valueOf(jData.getLong("sp_building_id")));
                        // The server id is stored on the building before the local save, so the
                        // local record carries it.
                        building.spBuildingId = buildingId;

                        createdBuilding = Building.createIfNotExists(building);

                        // The top-level "msg" of the response is shown as a short toast.
                        String message = new JSONObject(CustomGson.getGson().toJson(response.body())).get("msg").toString();
                        new MessageToast(NewBuildingPropertiesActivity.this, message)
                                .show(Toast.LENGTH_SHORT);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Opens NewBuildingActivity with the server id under "this_building" and
                    // finishes this screen, so back does not return to the form.
                    Intent intent = new Intent(NewBuildingPropertiesActivity.this, NewBuildingActivity.class);
                    intent.putExtra("this_building", createdBuilding.spBuildingId);
                    startActivity(intent);
                    finish();


                } else {

                    // For a rejected request the message is taken from "msg" in the error body.
                    // Any failure while reading it, including a missing body or a non-string
                    // value, falls back to the try_again text shown in the dialog.
                    String errorMessage;
                    try {
                        final String strJson = response.errorBody().string();
                        JSONObject obj = new JSONObject(strJson);
                         errorMessage = (String) obj.get("msg");

                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(R.string.try_again);
                    }

                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, errorMessage, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A transport failure only hides the progress view and shows the try_again toast;
                // the form stays filled so the user can retry.
                stopProgress(NewBuildingPropertiesActivity.layoutProgressBar);
                String message =
                        NewBuildingPropertiesActivity.this.getString(R.string.try_again);
                new MessageToast(NewBuildingPropertiesActivity.this, message).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Static, so another screen can send an update with its own context. The context must be an
     * Activity, because success finishes it through a cast. regBuildingUnit is sent as 1 or 0. The
     * progress view is the static one from the last ui_init.
     */
    public static void editBuildingToServer(final Building building, final Context context, boolean regBuildingUnit) {

        startProgress(NewBuildingPropertiesActivity.layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(NewBuildingPropertiesActivity.layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).updateBuildingData(
                building.spBuildingId,
                building.title,
                building.buildingType.name(),
                building.unitCount,
                building.budgetCredit,
                building.latitude,
                building.longitude,
                building.managerUSerId,
                (regBuildingUnit)? 1 : 0).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(NewBuildingPropertiesActivity.layoutProgressBar);
                if (response.isSuccessful() && (response.body() != null)) {
                    // The local copy is written only after the server accepts the update, and then
                    // the calling screen is closed.
                    Building.createOrUpdate(building);
                    ((Activity) context).finish();
                } else {

                    // Same fallback as in addBuildingToServer: "msg" from the error body, or
                    // try_again if it cannot be read.
                    String errorMessage;
                    try {
                        final String strJson = response.errorBody().string();
                        JSONObject obj = new JSONObject(strJson);
                        errorMessage = (String) obj.get("msg");

                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = context.getString(R.string.try_again);
                    }

                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, errorMessage, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(NewBuildingPropertiesActivity.layoutProgressBar);
                String message = context.getString(R.string.try_again);
                new MessageToast(context, message).show(Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When this is the last activity in the stack, back opens MainActivity instead of leaving
        // the app.
        boolean isLastFragmentInStack = BaseActivity.isLastActivityInStack(this);
        if(isLastFragmentInStack) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // Otherwise back first closes an open type sheet, and only a second press leaves the
            // screen.
            if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            else
                super.onBackPressed();
        }
    }
}
