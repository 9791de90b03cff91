/*
 * Runs the form screen for adding or editing a building ("merged unit"): its type, title, room
 * count, floor area, occupant count and map location. TextWatchers copy each field's text into the
 * string fields titleVal, roomVal, meterVal and personVal, and re-run checkContinueEnabling after
 * every edit, which restyles the continue button and marks the first missing field. nextAction
 * runs the same checks and then copies the values into thisHouse. It then takes one of three
 * routes: post the house straight to the server when a pay-bill id was passed in, open
 * NewMergedUnitAssignBillActivity for a new house, or send an update for an existing one. The
 * location comes back from MapsActivity through onActivityResult, and the house type is picked
 * from a bottom sheet that also decides which fields are shown.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.adapter.MyHouseTypeAdapter;
import com.lannedor.billpay.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.keyboard.KeyboardVisibilityEventListener;
import com.lannedor.billpay.material_components.MaterialSelectField;
import com.lannedor.billpay.material_components.MaterialTextField;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiHouse;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.WizzardButtonView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class NewMergedUnitActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Form inputs; their text reaches nextAction only through the TextWatchers set up in ui_init,
     * never by reading the views directly.
     */
    protected MaterialTextField houseTitle, houseRoomCount, houseMeter, houseOccupants;
    protected MaterialSelectField houseLatLng;
    protected WizzardButtonView btn_continue;
    /**
     * Mirrors of the form text, kept current by the TextWatchers; an empty string means "not
     * entered" and fails validation for the types that require that value.
     */
    protected String titleVal = "", meterVal = "", roomVal = "", personVal = "";
    /**
     * Stays null until a location is restored in onResume or returned by MapsActivity; validation
     * refuses to continue while it is null.
     */
    protected LatLng selectedLatLng;
    /**
     * HOUSE is the extra key under which the built MergedUnit goes to the assign-bill screen.
     * HOUSE_ID is read from the starting intent to select edit mode, and is also put into the
     * result intent after a successful add.
     */
    public static final String HOUSE = "allHousesList", HOUSE_ID = "houseId";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult: one for the
     * assign-bill screen and one for the map picker.
     */
    protected static final int NewHouseActivity_REQ = 2000, MAP_REQ = 3265;

    Bundle thisBundle;
    protected MergedUnit thisHouse;
    /**
     * The chosen type; it drives field visibility and which counts are required. It is preset from
     * the stored house in edit mode.
     */
    MergedUnit.HouseType selectedHouseType;
    ScrollView scrollView;
    LinearLayout pagePadding, layoutBottomSheet;
    MaterialSelectField materialSelectFieldHouseType;
    RecyclerView recyclerViewHouseType;
    MyHouseTypeAdapter houseTypeAdapter;
    /**
     * Controls the house-type bottom sheet; the sheet starts hidden and the bg overlay follows its
     * state.
     */
    BottomSheetBehavior sheetBehavior;
    /**
     * bg is a dimming overlay shown while the sheet moves and hidden when the sheet is hidden;
     * tapping it closes the sheet.
     */
    View bg, mainLayout;
    ImageView locationHelp;
    /**
     * Id of a PayBill passed in by the caller; -1 means none, and then nextAction does not post to
     * the server directly.
     */
    int payBillId = -1;
    /**
     * True whenever the starting intent has a HOUSE_ID extra; it makes nextAction send an update
     * instead of opening the assign-bill screen.
     */
    boolean updateMood = false;
    /**
     * True once the stored house has been copied into the form, so later resumes keep the user's
     * edits and any newly picked location.
     */
    private boolean houseShown = false;

    @Override
    public void onStart() {
        activityTAG = "NewHouseActivity";
        super.onStart();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // These intent values are read before super.onCreate, so selectedHouseType is already set
        // when ui_init lays out the fields for the stored type. A HOUSE_ID of -1 keeps edit mode
        // on but loads no house.
        if (getIntent().hasExtra(HOUSE_ID)) {
            updateMood = true;
            if (getIntent().getExtras().getLong(HOUSE_ID, -1) != -1) {
                thisHouse = MergedUnit.get(getIntent().getExtras().getLong(HOUSE_ID, -1));
                if (thisHouse != null)
                    selectedHouseType = thisHouse.houseType;

            }
        }
        // Only an int extra is read here; if it is absent, payBillId stays -1.
        if (getIntent().hasExtra("EXTRA_PAYBILLID"))
            payBillId = getIntent().getExtras().getInt("EXTRA_PAYBILLID");
        super.onCreate(savedInstanceState);
        this.thisBundle = savedInstanceState;
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();

        // The navigation drawer is locked closed and the menu icon is hidden, so this form can
        // only be left with back or through a result.
        setContentView(R.layout.activity_new_house);
        this.setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.new_energy_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        houseTitle = findViewById(R.id.houseTitle);
        houseRoomCount = findViewById(R.id.houseRoomCount);
        houseMeter = findViewById(R.id.houseMeter);
        houseOccupants = findViewById(R.id.houseOccupants);
        houseLatLng = findViewById(R.id.houseLatLng);

        // The numeric fields are switched to left-to-right text entry; the title field keeps its
        // default direction.
        houseRoomCount.setTextInputEditTextDirectionLeft();
        houseMeter.setTextInputEditTextDirectionLeft();
        houseOccupants.setTextInputEditTextDirectionLeft();
        scrollView = findViewById(R.id.scrollview);
        pagePadding = findViewById(R.id.page_padding);

        // All six inputs, including the type select field set up below, are marked required. The
        // actual checks live in checkContinueEnabling and nextAction, which skip room and occupant
        // counts for non-residential types.
        houseTitle.setRequired(true);
        houseRoomCount.setRequired(true);
        houseMeter.setRequired(true);
        houseOccupants.setRequired(true);
        houseLatLng.setRequired(true);

        btn_continue = findViewById(R.id.btn_continue);

        mainLayout = findViewById(R.id.main_layout);
        bg = findViewById(R.id.bg);

        locationHelp = findViewById(R.id.help_latlng);
        // The help icon next to the location field opens a cancellable message dialog with the
        // location help text.
        locationHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(getActivity(),
                        getResources().getString(R.string.help), getResources().getString(R.string.location_help), true);
                materialMessageDialog.show();
            }
        });


        // The adapter is not attached here; it is attached the first time the type field is
        // clicked.
        recyclerViewHouseType = findViewById(R.id.recycle_view_house_type);
        recyclerViewHouseType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewHouseType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewHouseType.setHasFixedSize(true);

        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet starts hidden so the form is fully visible on entry.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The overlay is made visible on any slide and removed only when the sheet reaches
        // STATE_HIDDEN. Partial or expanded states therefore keep it shown.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    bg.setVisibility(View.GONE);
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

        materialSelectFieldHouseType = findViewById(R.id.house_type);
        materialSelectFieldHouseType.setRequired(true);
        houseTypeAdapter = new MyHouseTypeAdapter(NewMergedUnitActivity.this);

        houseTitle.getTextInputEditText().setOnFocusChangeListener(houseTitleFocus);
        houseRoomCount.getTextInputEditText().setOnFocusChangeListener(houseRoomFocus);
        houseMeter.getTextInputEditText().setOnFocusChangeListener(houseMeterFocus);
        houseOccupants.getTextInputEditText().setOnFocusChangeListener(houseOccuFocus);

        // Keyboard "next" moves through type, title, rooms, area and occupants. The location field
        // ends the chain with "done".
        materialSelectFieldHouseType.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseTitle.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseRoomCount.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseMeter.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseOccupants.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseLatLng.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Pressing "done" on the location field hides the soft keyboard and then submits exactly
        // as the continue button does.
        houseLatLng.getTextInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView inputEditText, final int actionId, final KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) inputEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    nextAction();
                    return true;
                }
                return false;
            }
        });

        // Opening the type picker closes the keyboard, attaches the adapter, then toggles the
        // sheet to half height 100 ms later through a Handler post instead of at once.
        materialSelectFieldHouseType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeKeyboard(NewMergedUnitActivity.this);
                recyclerViewHouseType.setAdapter(houseTypeAdapter);
                closeKeyboard(NewMergedUnitActivity.this);
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                            }
                        }, 100);
            }
        });

        // Choosing a type hides the sheet, moves focus to the title, writes the type's toString
        // into the select field, and stores the chosen type. Its list position indexes
        // houseTypeAdapter.houseTyps.
        recyclerViewHouseType
                .addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        houseTitle.getTextInputEditText().requestFocus();

                        materialSelectFieldHouseType.getTextInputEditText().setText(houseTypeAdapter.houseTyps.get(position).toString());
                        materialSelectFieldHouseType.setValid(R.mipmap.house_combined_green, getResources().getColor(R.color.green_text_color));
                        selectedHouseType = houseTypeAdapter.houseTyps.get(position);


                        // Visibility table: Residential and Apartment show all five inputs;
                        // Commercial and Administrative hide room count and occupants. ui_init
                        // repeats the same table for a preloaded type, so change both together.
                        if (MergedUnit.HouseType.Residential.equals(selectedHouseType)) {
                            houseTitle.setVisibility(View.VISIBLE);
                            houseRoomCount.setVisibility(View.VISIBLE);
                            houseMeter.setVisibility(View.VISIBLE);
                            houseOccupants.setVisibility(View.VISIBLE);
                            houseLatLng.setVisibility(View.VISIBLE);
                        } else if (MergedUnit.HouseType.Apartment.equals(selectedHouseType)) {
                            houseTitle.setVisibility(View.VISIBLE);
                            houseRoomCount.setVisibility(View.VISIBLE);
                            houseMeter.setVisibility(View.VISIBLE);
                            houseOccupants.setVisibility(View.VISIBLE);
                            houseLatLng.setVisibility(View.VISIBLE);
                        } else if (MergedUnit.HouseType.Commercial.equals(selectedHouseType)) {
                            houseTitle.setVisibility(View.VISIBLE);
                            houseRoomCount.setVisibility(View.GONE);
                            houseMeter.setVisibility(View.VISIBLE);
                            houseOccupants.setVisibility(View.GONE);
                            houseLatLng.setVisibility(View.VISIBLE);
                        } else if (MergedUnit.HouseType.Administrative.equals(selectedHouseType)) {
                            houseTitle.setVisibility(View.VISIBLE);
                            houseRoomCount.setVisibility(View.GONE);
                            houseMeter.setVisibility(View.VISIBLE);
                            houseOccupants.setVisibility(View.GONE);
                            houseLatLng.setVisibility(View.VISIBLE);
                        }

                    }
                }));

        // The map picker opens only when both coarse and fine location are granted. Otherwise
        // coarse location is requested with request code 1, which onRequestPermissionsResult
        // handles.
        houseLatLng.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(NewMergedUnitActivity.this.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(NewMergedUnitActivity.this.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    Intent MapsActivityIntent = new Intent(NewMergedUnitActivity.this, MapsActivity.class);
                    MapsActivityIntent.putExtra("greenTheme", false);
                    startActivityForResult(MapsActivityIntent, MAP_REQ);
                } else {

                    ActivityCompat.requestPermissions(NewMergedUnitActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                }


            }
        });

        // The button is clickable even while styled invalid; nextAction repeats the checks and
        // only marks the first missing field in that case.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                nextAction();
            }
        });

        // Only decimal digits can be typed into the three count fields, so the text nextAction
        // hands to Integer.valueOf contains digits only.
        houseRoomCount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        houseMeter.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        houseOccupants.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        houseTitle.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // titleVal copies the text on every change; the green valid style is applied only
                // to non-empty text, and clearing the field leaves that style for
                // checkContinueEnabling to overwrite with an error.
                titleVal = houseTitle.getTextInputEditText().getText().toString();
                if (houseTitle.getTextInputEditText().getText().length() > 0)
                    houseTitle.setValid(R.mipmap.house_name_combined_green, getResources().getColor(R.color.green_text_color));
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        houseRoomCount.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // A hidden field counts as one room
                    roomVal = (houseRoomCount.getVisibility() == View.VISIBLE) ? houseRoomCount.getTextInputEditText().getText().toString() : "1";
                } catch (Throwable t) {
                }
                // As with the title, an emptied field is not restyled here; checkContinueEnabling
                // sets the error when the room count is still required.
                if (houseRoomCount.getTextInputEditText().getText().length() > 0)
                    houseRoomCount.setValid(R.mipmap.room_combined_green, getResources().getColor(R.color.green_text_color));

                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        houseMeter.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Area is stored as text and copied to thisHouse.area without parsing.
                    meterVal = houseMeter.getTextInputEditText().getText().toString();
                } catch (Throwable t) {
                }
                if (houseMeter.getTextInputEditText().getText().length() > 0)
                    houseMeter.setValid(R.mipmap.meter_combined_green, getResources().getColor(R.color.green_text_color));
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        houseOccupants.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // A hidden field counts as one occupant
                    personVal = (houseOccupants.getVisibility() == View.VISIBLE) ? houseOccupants.getTextInputEditText().getText().toString() : "1";
                } catch (Throwable t) {
                }
                if (houseOccupants.getTextInputEditText().getText().length() > 0)
                    houseOccupants.setValid(R.mipmap.members_combined_green, getResources().getColor(R.color.green_text_color));
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        materialSelectFieldHouseType.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The type field's text is only ever set by code (item click or onResume), so this
                // watcher runs after a type is chosen or restored.
                if (materialSelectFieldHouseType.getTextInputEditText().getText().length() > 0)
                    materialSelectFieldHouseType.setValid(R.mipmap.house_combined_green, getResources().getColor(R.color.green_text_color));
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        houseLatLng.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The location field turns green only when selectedLatLng is already set. onResume
                // and onActivityResult both assign it before writing the label text, so the
                // watcher sees the new value.
                if (selectedLatLng != null)
                    houseLatLng.setValid(R.mipmap.location_combined_green, getResources().getColor(R.color.green_text_color));
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Applies the visibility table for a type preset in onCreate (edit mode), since no item
        // click happens in that case.
        if (selectedHouseType != null) {
            if (MergedUnit.HouseType.Residential.equals(selectedHouseType)) {
                houseTitle.setVisibility(View.VISIBLE);
                houseRoomCount.setVisibility(View.VISIBLE);
                houseMeter.setVisibility(View.VISIBLE);
                houseOccupants.setVisibility(View.VISIBLE);
                houseLatLng.setVisibility(View.VISIBLE);
            } else if (MergedUnit.HouseType.Apartment.equals(selectedHouseType)) {
                houseTitle.setVisibility(View.VISIBLE);
                houseRoomCount.setVisibility(View.VISIBLE);
                houseMeter.setVisibility(View.VISIBLE);
                houseOccupants.setVisibility(View.VISIBLE);
                houseLatLng.setVisibility(View.VISIBLE);
            } else if (MergedUnit.HouseType.Commercial.equals(selectedHouseType)) {
                houseTitle.setVisibility(View.VISIBLE);
                houseRoomCount.setVisibility(View.GONE);
                houseMeter.setVisibility(View.VISIBLE);
                houseOccupants.setVisibility(View.GONE);
                houseLatLng.setVisibility(View.VISIBLE);
            } else if (MergedUnit.HouseType.Administrative.equals(selectedHouseType)) {
                houseTitle.setVisibility(View.VISIBLE);
                houseRoomCount.setVisibility(View.GONE);
                houseMeter.setVisibility(View.VISIBLE);
                houseOccupants.setVisibility(View.GONE);
                houseLatLng.setVisibility(View.VISIBLE);
            }
        }


        // The padding view is shown only while the soft keyboard is open and hidden again when it
        // closes.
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

        // The stored house is copied into the form once. Each setText fires its field's watcher,
        // which fills titleVal, roomVal, meterVal and personVal and re-validates. For example,
        // roomCount 3 becomes "3", and the watcher stores "3" in roomVal.
        if (updateMood && thisHouse != null && !houseShown) {
            houseShown = true;
            actionBar.getTitleView().setText("ویرایش ساختمان");
            materialSelectFieldHouseType.getTextInputEditText().setText(thisHouse.houseType.toString());
            houseTitle.getTextInputEditText().setText(thisHouse.title);
            houseRoomCount.getTextInputEditText().setText("" + thisHouse.roomCount);
            houseOccupants.getTextInputEditText().setText("" + thisHouse.peopleCount);
            houseMeter.getTextInputEditText().setText("" + thisHouse.area);
            try {
                // Latitude and longitude are held as strings on the house. If either fails to
                // parse, the stack trace is printed, selectedLatLng keeps its prior value, and the
                // location label is left unset.
                selectedLatLng = new LatLng(Double.valueOf(thisHouse.latitude), Double.valueOf(thisHouse.longitude));
                houseLatLng.getTextInputEditText().setText("موقعیت انتخاب شد");
                houseLatLng.setValid(R.mipmap.location_combined_green, getResources().getColor(R.color.green_text_color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Posts a new house through ApiHouse.addHouse while a progress bar shows. The reply arrives in
     * the ApiAccessEvents callback, which stops the progress and either finishes with a result or
     * shows the server's message.
     */
    public void AddHouseToServer(final MergedUnit addHouse) {
        startProgress(layoutProgressBar);

        try {
            // When forceOnline returns true, the progress is stopped and nothing is sent.
            if (ApiAccess.forceOnline(this, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiHouse api_house = new ApiHouse(NewMergedUnitActivity.this);
            api_house.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(final int ResultCode, final String Message, final Object Data) {

                    stopProgress(layoutProgressBar);
                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        // On success, the returned Data is cast to MergedUnit and saved locally
                        // with create(). Its spMergedUnitId goes back to the caller under
                        // HOUSE_ID.
                        MergedUnit saveHouse = (MergedUnit) Data;
                        saveHouse.create();

                        Intent output = new Intent();
                        output.putExtra(HOUSE_ID, saveHouse.spMergedUnitId);
                        setResult(RESULT_OK, output);
                        NewMergedUnitActivity.this.finish();
                        // The toast is created after finish() using this activity as its context.
                        new MessageToast(NewMergedUnitActivity.this, Message).show(0);
                    } else
                        new MessageToast(NewMergedUnitActivity.this, Message).show(0);//Show the message which returns from API

                }
            });
            api_house.addHouse(addHouse);

        } catch (Exception e) {
            // Any exception thrown while setting up or sending the request stops the progress and
            // shows the generic retry message.
            stopProgress(layoutProgressBar);
            new MessageToast(NewMergedUnitActivity.this, getString(R.string.try_again)).show(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Request code 1 comes from the location field's permission request. The map intent here sets
     * greenTheme to true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // The map is opened whatever the user answered
                Intent MapsActivityIntent = new Intent(NewMergedUnitActivity.this, MapsActivity.class);
                MapsActivityIntent.putExtra("greenTheme", true);

                startActivityForResult(MapsActivityIntent, MAP_REQ);

            }
        }
    }

    /**
     * Places a pin at selectedLatLng with the house title (or an empty title), opens its info
     * window, zooms the camera to level 16, and turns off the my-location button.
     */
    @Override
    public void onMapReady(GoogleMap mMap) {
        if (mMap == null)
            return;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(selectedLatLng);
        markerOptions.title((thisHouse != null && thisHouse.title != null) ? thisHouse.title.toString() : "");
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_icon));
        Marker marker = mMap.addMarker(markerOptions);
        marker.showInfoWindow();
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 16f));
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    private void enableContinue() {
        btn_continue.setValid();
    }

    /**
     * The button is reset to invalid first, then each check returns at the first failure after
     * putting the error on that field. For example, editing the title before any type is chosen
     * leaves the error on the type field. nextAction repeats these checks in the same order, so
     * keep the two in step.
     */
    private void checkContinueEnabling() {
        disableContinue();

        if (selectedHouseType == null) {
            materialSelectFieldHouseType.setError("نوع ساختمان را انتخاب کنید");
            return;
        }

        if (titleVal.equals("")) {
            houseTitle.setError("عنوان ساختمان را وارد کنید");
            return;
        }

        // Room count, and below it the occupant count, are required only for Residential and
        // Apartment. Commercial and Administrative skip them.
        if (selectedHouseType == MergedUnit.HouseType.Residential || selectedHouseType == MergedUnit.HouseType.Apartment) {
            if (roomVal.equals("")) {
                houseRoomCount.setError("تعداد اتاق\u200cها را وارد کنید");
                return;
            }
        }

        if (meterVal.equals("")) {
            houseMeter.setError("زیربنا را وارد کنید");
            return;
        }

        if (selectedHouseType == MergedUnit.HouseType.Residential || selectedHouseType == MergedUnit.HouseType.Apartment) {
            if (personVal.equals("")) {
                houseOccupants.setError("تعداد ساکنین را وارد کنید");
                return;
            }
        }

        if (selectedLatLng == null) {
            houseLatLng.setError("موقعیت جغرافیایی را وارد کنید");
            return;
        }

        enableContinue();
    }

    private void setHouse(MergedUnit setHouse) {
        this.thisHouse = setHouse;
    }

    /**
     * Both result branches are checked independently, and super receives every result afterwards.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A successful return from the assign-bill screen also closes this form.
        if (resultCode == Activity.RESULT_OK && requestCode == NewHouseActivity_REQ) {
            NewMergedUnitActivity.this.finish();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == MAP_REQ) {
            // MapsActivity returns the point inside a Bundle stored under "bundle", keyed
            // "selectedLatLng". Setting the label then fires the location watcher, which marks the
            // field valid and re-validates.
            Bundle b = data.getParcelableExtra("bundle");
            selectedLatLng = (LatLng) b.get("selectedLatLng");
            if (selectedLatLng != null)
                houseLatLng.getTextInputEditText().setText("موقعیت انتخاب شد");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the edited house through ApiHouse.updateHouse. On success it shows the server message,
     * saves the local object with update(), and finishes with RESULT_OK and no data. On failure it
     * only shows the message.
     */
    public void updateHouseToserver( final Context context,  final MergedUnit mergedUnit) {
        startProgress(layoutProgressBar);

        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                stopProgress(layoutProgressBar);
                return;
            }
            ApiHouse api_house = new ApiHouse(context);
            api_house.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object Data) {
                    stopProgress(layoutProgressBar);

                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        new MessageToast(context, Message).show(0);

                        // The local object passed in is what gets updated; the server's returned
                        // Data is not used on this path.
                        mergedUnit.update();

                        NewMergedUnitActivity.this.setResult(RESULT_OK);
                        NewMergedUnitActivity.this.finish();

                    } else {
                        new MessageToast(context, Message).show(0);//Show the message which returns from API
                    }
                }
            });
            api_house.updateHouse(mergedUnit);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Validates in the same order as checkContinueEnabling, then fills thisHouse (creating one if
     * none is loaded) and sends it down one of the three routes. Each route sets thisHouse through
     * setHouse first.
     */
    private void nextAction() {

        if (selectedHouseType == null) {
            materialSelectFieldHouseType.setError("نوع ساختمان را انتخاب کنید");
            return;
        }

        if (titleVal.equals("")) {
            houseTitle.setError("عنوان ساختمان را وارد کنید");
            return;
        }

        if (selectedHouseType == MergedUnit.HouseType.Residential || selectedHouseType == MergedUnit.HouseType.Apartment) {
            if (this.roomVal.equals("")) {
                houseRoomCount.setError("تعداد اتاق\u200cها را وارد کنید");
                return;
            }
        }

        if (meterVal.equals("")) {
            houseMeter.setError("زیربنا را وارد کنید");
            return;
        }

        if (selectedHouseType == MergedUnit.HouseType.Residential || selectedHouseType == MergedUnit.HouseType.Apartment) {
            if (this.personVal.equals("")) {
                houseOccupants.setError("تعداد ساکنین را وارد کنید");
                return;
            }
        }

        if (selectedLatLng == null) {
            houseLatLng.setError("موقعیت جغرافیایی را وارد کنید");
            return;
        }

        if (this.thisHouse == null)
            this.thisHouse = new MergedUnit();
        thisHouse.houseType = selectedHouseType;
        thisHouse.title = titleVal;
        // Coordinates are stored as decimal strings built from the doubles, matching the string
        // parse in onResume.
        thisHouse.latitude = "" + selectedLatLng.latitude;
        thisHouse.longitude = "" + selectedLatLng.longitude;
        thisHouse.area = meterVal;
        // Counts are copied only when non-empty. For a Commercial or Administrative house whose
        // count fields were never edited, roomVal and personVal stay "" and the house keeps its
        // previous counts.
        if (roomVal != null && !roomVal.equals(""))
            thisHouse.roomCount = Integer.valueOf(roomVal);
        if (personVal != null && !personVal.equals(""))
            thisHouse.peopleCount = Integer.valueOf(personVal);

        // With a pay bill passed in, that bill's code is written into the water, electricity or
        // gas unit field according to its company, and the house is posted straight to the server.
        // The assign-bill screen is skipped.
        if (payBillId != -1) {
            PayBill payBill = PayBill.get(payBillId);
            if (payBill != null) {
                // Any other company value matches no case and leaves all three unit fields
                // unchanged. If PayBill.get returns null, the house is still posted.
                switch (payBill.company) {
                    case Water:
                        thisHouse.unitWater = String.valueOf(payBill.billCode);
                        break;
                    case Electricy:
                        thisHouse.unitElec = String.valueOf(payBill.billCode);
                        break;
                    case Gas:
                        thisHouse.unitGas = String.valueOf(payBill.billCode);
                        break;
                }
            }
            setHouse(thisHouse);
            AddHouseToServer(thisHouse);
        } else {
            setHouse(thisHouse);
            // A new house moves on to the assign-bill screen, carried as the HOUSE extra. When
            // that screen returns RESULT_OK, onActivityResult finishes this form too.
            if (!updateMood) {
                Intent NewHouseActivityIntent = new Intent(NewMergedUnitActivity.this, NewMergedUnitAssignBillActivity.class);
                NewHouseActivityIntent.putExtra(HOUSE, thisHouse);
                startActivityForResult(NewHouseActivityIntent, NewHouseActivity_REQ);
            } else {
                updateHouseToserver(NewMergedUnitActivity.this, thisHouse);
            }

        }
    }

    /**
     * The focus listeners only add an error when a field loses focus while empty. They never clear
     * one; the TextWatchers restyle the field once text is entered.
     */
    private View.OnFocusChangeListener houseTitleFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b && houseTitle.getTextInputEditText().getText().toString().equals("")) {
                houseTitle.setError("عنوان ساختمان را وارد کنید");
            }
        }
    };

    private View.OnFocusChangeListener houseRoomFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b && houseRoomCount.getTextInputEditText().getText().toString().equals("")) {
                houseRoomCount.setError("تعداد اتاق\u200cها را وارد کنید");
            }
        }
    };

    private View.OnFocusChangeListener houseMeterFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b && houseMeter.getTextInputEditText().getText().toString().equals("")) {
                houseMeter.setError("زیربنا را وارد کنید");
            }
        }
    };

    private View.OnFocusChangeListener houseOccuFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b && houseOccupants.getTextInputEditText().getText().toString().equals("")) {
                houseOccupants.setError("تعداد ساکنین را وارد کنید");
            }
        }
    };

    /**
     * While the type sheet is in any state other than hidden, back closes the sheet instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else
            super.onBackPressed();
    }

}
