/*
 * A form screen for creating or editing a building unit: the user picks a type from a bottom
 * sheet, fills in title, rooms, area and occupants, and picks a location through MapsActivity,
 * which is then shown on an embedded MapView. Text watchers copy each field into the string fields
 * titleVal, roomVal, meterVal and personVal and re-run checkContinueEnabling, which marks the
 * continue button valid only once every value the chosen type needs is present. nextAction repeats
 * those checks, fills a MergedUnit and then takes one of three routes. With a bill id it posts the
 * unit straight to the server. For a new unit it hands off to NewMergedUnitAssignBillActivity. In
 * edit mode it sends an update. Edit mode comes from the HOUSE_ID intent extra, and onResume
 * copies the stored unit into the form once.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.eventbus.RefreshDashboardEvent;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.view.adapter.MyHouseTypeAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so that showMap can pass this activity to getMapAsync, and
 * onMapReady then draws the marker for selectedLatLng.
 */
public class NewMergedUnitActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Request code for the assign-bill screen. An OK result for it also finishes this screen in
     * onActivityResult.
     */
    protected static final int NewHouseActivity_REQ = 2000;
    /**
     * Request code for MapsActivity. Its OK result carries a "bundle" extra that holds the picked
     * "selectedLatLng".
     */
    protected static final int MAP_REQ = 3265;
    /**
     * Null until a location is picked or loaded from the stored unit. Both checkContinueEnabling
     * and nextAction stop on null, and onMapReady places the marker here.
     */
    protected LatLng selectedLatLng;
    /**
     * The stored unit in edit mode, or null until nextAction creates a new one. It is the object
     * that is sent to the server or passed on.
     */
    protected MergedUnit thisHouse;
    protected MaterialSelectField houseLatLng;
    protected MaterialTextField houseTitle, houseRoomCount, houseMeter, houseOccupants;
    protected MapView mapView;
    protected WizzardButtonView btn_continue;
    /**
     * Mirrors of the field text kept by the watchers, where an empty string means missing. roomVal
     * and personVal become "1" if their watcher fires while the field is hidden.
     */
    protected String titleVal = "", meterVal = "", roomVal = "",personVal="";
    /**
     * HOUSE is the extra key used to pass the unit to the assign-bill screen. HOUSE_ID is the key
     * for the unit id, both on the incoming intent and in the result of AddHouseToServer.
     */
    public static final String HOUSE = "allHousesList", HOUSE_ID = "houseId";
    Bundle thisBundle;
    /**
     * Decides which fields are visible and whether the rooms and occupants checks apply. It is set
     * from the stored unit in onCreate or from the picker in the sheet.
     */
    MergedUnit.HouseType selectedHouseType;
    LinearLayout layoutBottomSheet;
    /**
     * Controls the house-type picker sheet. Its hidden state also decides what the back key does
     * in onBackPressed.
     */
    BottomSheetBehavior sheetBehavior;
    RecyclerView recyclerViewHouseType;
    MyHouseTypeAdapter houseTypeAdapter;
    MaterialSelectField materialSelectFieldHouseType;
    /**
     * bg is the overlay behind the sheet. It shows while the sheet slides, hides when the sheet is
     * hidden, and a tap on it hides the sheet.
     */
    View mainLayout, bg;
    ScrollView scrollView;
    LinearLayout pagePadding;
    /**
     * True whenever the intent has a HOUSE_ID extra. It sends nextAction down the update path and,
     * together with a non-null thisHouse, lets onResume fill the form.
     */
    boolean updateMood = false;
    /**
     * True once the stored house has been copied into the form, so later resumes keep the user's
     * edits and any newly picked location.
     */
    private boolean houseShown = false;
    ImageView locationHelp;
    /**
     * A value of -1 means the screen was not opened for a bill. Any other value makes nextAction
     * attach that bill's code and post the unit directly.
     */
    int payBillId = -1;

    /**
     * Forwards start to the MapView, which has to receive the host's lifecycle calls in order to
     * draw.
     */
    @Override
    public void onStart() {
        activityTAG = "NewHouseActivity";
        super.onStart();
        mapView.onStart();
    }

    /**
     * Extras are read before super.onCreate runs. Edit mode depends only on HOUSE_ID being
     * present: an id of -1 still sets updateMood but leaves thisHouse null, so onResume does not
     * fill the form.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().hasExtra(HOUSE_ID)) {
            updateMood = true;
            if (getIntent().getExtras().getLong(HOUSE_ID, -1) != -1) {
                // MergedUnit.get may return null for an unknown id. In that case selectedHouseType
                // stays null and the type must be picked again.
                thisHouse = MergedUnit.get(getIntent().getExtras().getLong(HOUSE_ID, -1));
                if (thisHouse != null)
                        selectedHouseType = thisHouse.houseType;
            }
        }
        // When this extra is absent, payBillId keeps its default of -1, which nextAction treats as
        // "no bill".
        if(getIntent().hasExtra("EXTRA_PAYBILLID"))
            payBillId = getIntent().getExtras().getInt("EXTRA_PAYBILLID");
        super.onCreate(savedInstanceState);
        thisBundle = savedInstanceState;
        isMain = false;
        handleBackKey = false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_new_house);
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.new_energy_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        // Locks the navigation drawer closed so it cannot be swiped open over this form.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        houseTitle = findViewById(R.id.houseTitle);
        houseRoomCount = findViewById(R.id.houseRoomCount);
        houseMeter = findViewById(R.id.houseMeter);
        houseOccupants = findViewById(R.id.houseOccupants);
        houseLatLng = findViewById(R.id.houseLatLng);
        // The three numeric fields get left-directed text input.
        houseRoomCount.setTextInputEditTextDirectionLeft();
        houseMeter.setTextInputEditTextDirectionLeft();
        houseOccupants.setTextInputEditTextDirectionLeft();
        mapView = findViewById(R.id.houseMapImage);
        mapView.onCreate(thisBundle);
        scrollView = findViewById(R.id.scrollview);
        pagePadding = findViewById(R.id.page_padding);
        houseTitle.setRequired(true);
        houseRoomCount.setRequired(true);
        houseMeter.setRequired(true);
        houseOccupants.setRequired(true);
        houseLatLng.setRequired(true);
        btn_continue = findViewById(R.id.btn_continue);
        mainLayout = findViewById(R.id.main_layout);
        bg = findViewById(R.id.bg);

        locationHelp = findViewById(R.id.help_latlng);
        // The help icon beside the location field opens a message dialog with the location help
        // text.
        locationHelp.setOnClickListener(view -> {
            MaterialMessageDialog dialog = new MaterialMessageDialog(getActivity(),
                    NewMergedUnitActivity.this.getResources().getString(R.string.help),
                    NewMergedUnitActivity.this.getResources().getString(R.string.location_help),
                    true);
            dialog.show();
        });

        recyclerViewHouseType = findViewById(R.id.recycle_view_house_type);
        recyclerViewHouseType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewHouseType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewHouseType.setHasFixedSize(true);
        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The picker sheet starts hidden and only opens when the type field is tapped.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // The overlay becomes visible on any slide movement and disappears only when the sheet
        // reaches the hidden state.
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

        bg.setOnClickListener(view -> sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN));

        materialSelectFieldHouseType = findViewById(R.id.house_type);
        materialSelectFieldHouseType.setRequired(true);
        houseTypeAdapter = new MyHouseTypeAdapter(NewMergedUnitActivity.this);

        houseTitle.getTextInputEditText().setOnFocusChangeListener(houseTitleFocus);
        houseRoomCount.getTextInputEditText().setOnFocusChangeListener(houseRoomFocus);
        houseMeter.getTextInputEditText().setOnFocusChangeListener(houseMeterFocus);
        houseOccupants.getTextInputEditText().setOnFocusChangeListener(houseOccuFocus);


        // The keyboard action moves focus through type, title, rooms, area and occupants. The
        // location field gets DONE instead, which the listener below handles.
        materialSelectFieldHouseType.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseTitle.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseRoomCount.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseMeter.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseOccupants.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        houseLatLng.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Pressing Done on the location field hides the keyboard and runs the same
        // check-and-submit path as the continue button. Returning true consumes the action, and
        // any other action falls through.
        houseLatLng.getTextInputEditText().setOnEditorActionListener((v, actionID, event) -> {
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                nextAction();
                return true;
            }
            return false;
        });

        // Keeps a reference to this activity for use inside the lambdas below.
        NewMergedUnitActivity activity = this;
        // Closes the keyboard and attaches the adapter, then posts the half-open toggle of the
        // sheet 100 ms later, so the sheet opens after the keyboard close calls.
        materialSelectFieldHouseType.getClickableView().setOnClickListener((v) -> {
            closeKeyboard(this);
            recyclerViewHouseType.setAdapter(houseTypeAdapter);
            closeKeyboard(this);
            new Handler().postDelayed(() -> {
                MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
            }, 100);
        });

        // A picked row hides the sheet, moves focus to the title and writes the type's text, which
        // fires the type field's watcher. It then stores selectedHouseType and applies that type's
        // field visibility.
        recyclerViewHouseType.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), (view1, position) -> {
                    activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    activity.houseTitle.getTextInputEditText().requestFocus();
                    materialSelectFieldHouseType.getTextInputEditText().setText(houseTypeAdapter.houseTyps.get(position).toString());
                    activity.materialSelectFieldHouseType.setValid(R.mipmap.house_combined_green, getResources().getColor(R.color.green_text_color));

                    selectedHouseType = activity.houseTypeAdapter.houseTyps.get(position);
                    // Residential and Apartment show all five fields. Commercial and
                    // Administrative hide rooms and occupants, which checkContinueEnabling and
                    // nextAction then also skip. Any other type leaves visibility as it was.
                    if (MergedUnit.HouseType.Residential.equals(selectedHouseType)) {
                        activity.houseTitle.setVisibility(View.VISIBLE);
                        activity.houseRoomCount.setVisibility(View.VISIBLE);
                        activity.houseMeter.setVisibility(View.VISIBLE);
                        activity.houseOccupants.setVisibility(View.VISIBLE);
                        activity.houseLatLng.setVisibility(View.VISIBLE);
                    } else if (MergedUnit.HouseType.Apartment.equals(selectedHouseType)) {
                        activity.houseTitle.setVisibility(View.VISIBLE);
                        activity.houseRoomCount.setVisibility(View.VISIBLE);
                        activity.houseMeter.setVisibility(View.VISIBLE);
                        activity.houseOccupants.setVisibility(View.VISIBLE);
                        activity.houseLatLng.setVisibility(View.VISIBLE);
                    } else if (MergedUnit.HouseType.Commercial.equals(selectedHouseType)) {
                        activity.houseTitle.setVisibility(View.VISIBLE);
                        activity.houseRoomCount.setVisibility(View.GONE);
                        activity.houseMeter.setVisibility(View.VISIBLE);
                        activity.houseOccupants.setVisibility(View.GONE);
                        activity.houseLatLng.setVisibility(View.VISIBLE);
                    } else if (MergedUnit.HouseType.Administrative.equals(selectedHouseType)) {
                        activity.houseTitle.setVisibility(View.VISIBLE);
                        activity.houseRoomCount.setVisibility(View.GONE);
                        activity.houseMeter.setVisibility(View.VISIBLE);
                        activity.houseOccupants.setVisibility(View.GONE);
                        activity.houseLatLng.setVisibility(View.VISIBLE);
                    }

                })
        );


        // The map picker opens only when both coarse and fine location are granted. Otherwise
        // coarse location is requested with code 1, and onRequestPermissionsResult opens the
        // picker if that request is granted.
        houseLatLng.getClickableView().setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Intent newHouseAddressIntent = new Intent(activity, MapsActivity.class);
                newHouseAddressIntent.putExtra("greenTheme", true);
                startActivityForResult(newHouseAddressIntent, MAP_REQ);
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
        });

        // The listener calls nextAction whatever the button's valid state, which is why nextAction
        // repeats every check itself.
        btn_continue.setOnClickListener(view -> {
            nextAction();
        });


        // Restricts these three fields to the digits 0 to 9. This keeps roomVal and personVal in
        // the digit-only form that Integer.valueOf parses in nextAction.
        houseRoomCount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        houseMeter.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        houseOccupants.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        // Each keystroke copies the title into titleVal, marks the field green when it is
        // non-empty and re-runs the continue check.
        houseTitle.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleVal = houseTitle.getTextInputEditText().getText().toString();
                if (houseTitle.getTextInputEditText().getText().length() > 0)
                    houseTitle.setValid(R.mipmap.house_name_combined_green, getResources().getColor(R.color.green_text_color));
                checkContinueEnabling();
            }
        });

        houseRoomCount.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                try {
                    // A hidden room field yields "1" instead of its text. Any error thrown here is
                    // swallowed, and roomVal keeps its previous value.
                    roomVal = houseRoomCount.getVisibility() == View.VISIBLE ? houseRoomCount.getTextInputEditText().getText().toString() : "1";
                } catch (Throwable e) {
                }
                if (houseRoomCount.getTextInputEditText().getText().length() > 0)
                    houseRoomCount.setValid(R.mipmap.room_combined_green, getResources().getColor(R.color.green_text_color));
                checkContinueEnabling();
            }
        });

        houseMeter.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                try {
                    // meterVal takes the text as it is and is later stored as the unit's area
                    // without conversion.
                    meterVal = houseMeter.getTextInputEditText().getText().toString();
                } catch (Throwable e) {
                }
                if (houseMeter.getTextInputEditText().getText().length() > 0)
                    houseMeter.setValid(R.mipmap.meter_combined_green, getResources().getColor(R.color.green_text_color));
                checkContinueEnabling();
            }
        });

        houseOccupants.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                try {
                    // Mirrors the room watcher: a hidden occupants field yields "1".
                    personVal = houseOccupants.getVisibility() == View.VISIBLE ? houseOccupants.getTextInputEditText().getText().toString() : "1";
                } catch (Throwable e) {
                }
                if (houseOccupants.getTextInputEditText().getText().length() > 0)
                    houseOccupants.setValid(R.mipmap.members_combined_green, getResources().getColor(R.color.green_text_color));
                checkContinueEnabling();
            }
        });

        // This watcher only colours the type field and re-runs the check. selectedHouseType itself
        // is set by the picker row click or by onCreate.
        materialSelectFieldHouseType.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if (materialSelectFieldHouseType.getTextInputEditText().getText().length() > 0)
                    materialSelectFieldHouseType.setValid(R.mipmap.house_combined_green, getResources().getColor(R.color.green_text_color));
                checkContinueEnabling();
            }
        });

        // The green mark depends on selectedLatLng rather than on the text. Callers therefore
        // assign selectedLatLng before they set the location text.
        houseLatLng.getTextInputEditText().addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if (selectedLatLng != null)
                    houseLatLng.setValid(R.mipmap.location_combined_green, getResources().getColor(R.color.green_text_color));
                checkContinueEnabling();
            }
        });
        // Applies the same visibility rules as the picker for a type that is already known. In
        // practice this happens in edit mode, where onCreate set selectedHouseType from the stored
        // unit.
        if(selectedHouseType != null) {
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

        // Shows the padding view while the soft keyboard is open and removes it when the keyboard
        // closes.
        KeyboardVisibilityEvent.setEventListener(
                this,
                isKeyOpen -> {
                    if (isKeyOpen)
                        pagePadding.setVisibility(View.VISIBLE);
                    else
                        pagePadding.setVisibility(View.GONE);
                });
    }

    /**
     * The MapView is resumed before the base class. The form is filled only on the first resume in
     * edit mode, so edits survive when the user comes back from the map picker.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
        if (updateMood && thisHouse != null && !houseShown) {
            houseShown = true;
            // Shows the edit-mode title in the action bar.
            actionBar.getTitleView().setText("ویرایش ساختمان");
            // This runs on the first resume only. Each setText fires that field's
            // watcher, which is what fills the type check, titleVal, roomVal, meterVal and
            // personVal from the stored unit. Without these calls the values stay empty and
            // continue stays disabled.
            materialSelectFieldHouseType.getTextInputEditText().setText(thisHouse.houseType.toString());
            houseTitle.getTextInputEditText().setText(thisHouse.title);
            houseRoomCount.getTextInputEditText().setText("" + thisHouse.roomCount);
            houseOccupants.getTextInputEditText().setText("" + thisHouse.peopleCount);
            houseMeter.getTextInputEditText().setText("" + thisHouse.area);

            try {
                // Parses the stored latitude and longitude strings. A null or non-numeric value
                // throws, the catch below logs it, and the location stays unset until the user
                // picks one. selectedLatLng is assigned before setText so that the watcher sees
                // it.
                this.selectedLatLng = new LatLng(Double.valueOf(thisHouse.latitude), Double.valueOf(thisHouse.longitude));
                this.houseLatLng.getTextInputEditText().setText("موقعیت انتخاب شد");
                this.houseLatLng.setValid(R.mipmap.location_combined_green, getResources().getColor(R.color.green_text_color));
                // The map is shown only with both permissions granted. Otherwise coarse location
                // is requested with code 2, and the handler for that code calls showMap whatever
                // the answer.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    showMap();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            2);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Makes the map view visible and asks for the map asynchronously. onMapReady then draws the
     * marker.
     */
    protected void showMap() {
        mapView.setVisibility(View.VISIBLE);
        if (mapView != null)
            mapView.getMapAsync(this);

    }

    /**
     * Shows progress, then stops it without sending anything if ApiAccess.forceOnline returns
     * true. Otherwise it posts every field as a string, and a missing unit code is sent as the
     * literal text "null".
     */
    public void AddHouseToServer(MergedUnit houses) {
        startProgress(BaseActivity.layoutProgressBar);
        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
        } else {
            RetrofitClient.getApiService(getContext())
                    .addHouse(houses.houseType.toEnglishString(),
                            houses.title,
                            String.valueOf(houses.roomCount),
                            String.valueOf(houses.peopleCount),
                            String.valueOf(houses.area),
                            String.valueOf(houses.latitude),
                            String.valueOf(houses.longitude),
                            houses.unitWater != null ? houses.unitWater : "null",
                            houses.unitElec != null ? houses.unitElec : "null",
                            houses.unitGas != null ? houses.unitGas : "null")
                    .enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            stopProgress(layoutProgressBar);
                            if (response.isSuccessful() && response.body() != null) {
                                // Stays -1 if the response JSON has no data.id, and the unit is
                                // then saved locally with -1.
                                Long id = -1L;
                                try {
                                    JSONObject objJson = new JSONObject(CustomGson.getGson().toJson(response.body()));
                                    id = ((JSONObject) objJson.get("data")).getLong("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The server id is assigned before create() so that the local
                                // record stores it.
                                houses.spMergedUnitId = id;
                                houses.create();
                                Intent i = new Intent();
                                // The caller receives the unit's server id in the result under
                                // HOUSE_ID.
                                i.putExtra(HOUSE_ID, houses.spMergedUnitId);
                                setResult(Activity.RESULT_OK, i);
                                // Posts RefreshDashboardEvent on EventBus, then finishes this
                                // screen.
                                EventBus.getDefault().post(new RefreshDashboardEvent());
                                finish();
                                // The success toast reads "msg" from the same body. A body without
                                // it only logs and shows no toast.
                                try {
                                    JSONObject objJson = new JSONObject(CustomGson.getGson().toJson(response.body()));
                                    new MessageToast(NewMergedUnitActivity.this,(String) objJson.get("msg")).show(Toast.LENGTH_SHORT);
                                } catch (JSONException e) {

                                    e.printStackTrace();
                                }
                            } else {
                                String errorText;
                                JSONObject objJson;
                                try {
                                    // Reads "msg" from the error body. Any failure here, such as a
                                    // missing body, non-JSON text or no msg key, falls back to the
                                    // try_again string.
                                    objJson = new JSONObject(response.errorBody().string());
                                    errorText = (String) objJson.get("msg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errorText=getString(R.string.try_again);
                                }
                                new MessageToast(NewMergedUnitActivity.this, errorText).show(Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            stopProgress(layoutProgressBar);
                            new MessageToast(NewMergedUnitActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                        }
                    });
        }


    }

    /**
     * The remaining lifecycle overrides forward pause, stop, destroy and low memory to the
     * MapView, as it requires.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Code 1 comes from tapping the location field and opens the map picker only if the first
     * result is granted. Code 2 comes from showing a stored or picked location and always calls
     * showMap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent newHouseAddressIntent = new Intent(this, MapsActivity.class);
                    newHouseAddressIntent.putExtra("greenTheme", true);
                    startActivityForResult(newHouseAddressIntent, MAP_REQ);
                } else
                    new MessageToast(this, this.getString(R.string.no_location_permission)).show(Toast.LENGTH_SHORT);
                break;
            case 2:
                showMap();
                break;
        }
    }


    /**
     * Drops the pin at selectedLatLng, titled with the stored unit's title or an empty string,
     * opens its info window, animates the camera to zoom 16 and hides the my-location button.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            MarkerOptions marker = new MarkerOptions();
            marker = marker.position(selectedLatLng);
            marker.title(thisHouse != null && thisHouse.title != null ? thisHouse.title : "");
            marker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_icon));
            googleMap.addMarker(marker).showInfoWindow();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 16));
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }


    /**
     * While the type sheet is open in any state, the first back press hides the sheet instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            super.onBackPressed();
        }
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    private void enableContinue() {
        btn_continue.setValid();
    }

    /**
     * Resets the button to invalid, then checks the values in the same order as nextAction. The
     * first missing value sets an error on its field and stops. For example, a Commercial unit
     * titled "Shop" with area "80", empty rooms and a picked location skips both the rooms and
     * occupants checks and enables the button.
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
        // The rooms and occupants checks apply only to Residential and Apartment, the two types
        // whose fields stay visible.
        if ((selectedHouseType == MergedUnit.HouseType.Residential || selectedHouseType == MergedUnit.HouseType.Apartment) &&
                roomVal.equals("")) {
            houseRoomCount.setError("تعداد اتاق‌ها را وارد کنید");
            return;
        }
        if (meterVal.equals("")) {
            houseMeter.setError("زیربنا را وارد کنید");
            return;
        }
        if ((selectedHouseType == MergedUnit.HouseType.Residential || selectedHouseType == MergedUnit.HouseType.Apartment) &&
                personVal.equals("")) {
            houseOccupants.setError("تعداد ساکنین را وارد کنید");
            return;
        }
        // A missing location is the last check, so the button becomes valid only when this branch
        // is not taken.
        if (selectedLatLng == null) {
            houseLatLng.setError("موقعیت جغرافیایی را وارد کنید");
        } else {
            enableContinue();
        }
    }

    /**
     * Only assigns thisHouse. nextAction calls it with the object it has just filled.
     */
    private void setHouse(MergedUnit house) {
        thisHouse = house;
    }

    /**
     * An OK result from the assign-bill screen finishes this one too. For the map, the picked
     * point is read from the "bundle" extra. A null point also clears any earlier choice, but
     * leaves the text and map as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == NewHouseActivity_REQ) {
            finish();
        }

        if (resultCode == Activity.RESULT_OK && requestCode == MAP_REQ) {
            Bundle bundle = data.getParcelableExtra("bundle");
            selectedLatLng = (LatLng) bundle.get("selectedLatLng");
            if (selectedLatLng != null) {
                // selectedLatLng is already set, so this setText turns the field green through its
                // watcher and re-runs the continue check.
                houseLatLng.getTextInputEditText().setText("موقعیت انتخاب شد");
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    showMap();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            2);
                }
            }
        }
        // The base class still receives every result after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Mirrors AddHouseToServer, but sends the existing server id first and uses the given context
     * for the online check, the API client and the error toasts.
     */
    public void updateHouseToserver(Context context, MergedUnit houses) {

        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
        } else {
            RetrofitClient.getApiService(context).updateHouse(String.valueOf(houses.spMergedUnitId),
                    houses.houseType.toEnglishString(),
                    houses.title,
                    String.valueOf(houses.roomCount),
                    String.valueOf(houses.peopleCount),
                    String.valueOf(houses.area),
                    String.valueOf(houses.latitude),
                    String.valueOf(houses.longitude),
                    houses.unitWater != null ? houses.unitWater : "null",
                    houses.unitElec != null ? houses.unitElec : "null",
                    houses.unitGas != null ? houses.unitGas : "null"
            ).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    stopProgress(layoutProgressBar);
                    if (response.isSuccessful() && response.body() != null) {
                        JSONObject objJson = null;
                        Long id = -1L;
                        try {
                            objJson = new JSONObject(CustomGson.getGson().toJson(response.body()));
                            id = ((JSONObject) objJson.get("data")).getLong("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Overwrites the unit's server id with the one in the response, or with -1
                        // if the response has none.
                        houses.spMergedUnitId = id;
                        try {
                            objJson = new JSONObject(CustomGson.getGson().toJson(response.body()));
                            new MessageToast(NewMergedUnitActivity.this,(String) objJson.get("msg")).show(Toast.LENGTH_SHORT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The local record is updated after the id is assigned. The result is
                        // RESULT_OK with no extras.
                        houses.update();
                        setResult(Activity.RESULT_OK);
                        finish();

                    } else {
                        String errorText;
                        JSONObject objJson;
                        try {
                            objJson = new JSONObject(response.errorBody().string());
                            errorText = (String) objJson.get("msg");
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorText = getString(R.string.try_again);
                        }
                        // Shows the server's msg, or try_again when that cannot be read.
                        new MessageToast(context, errorText).show(Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    stopProgress(layoutProgressBar);
                    new MessageToast(context, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                }
            });
        }

    }

    /**
     * Runs the same ordered checks as checkContinueEnabling, each showing an error and returning.
     * It then copies the values into thisHouse, creating a new unit if there is none, and chooses
     * the route.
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

        if ((selectedHouseType == MergedUnit.HouseType.Residential || selectedHouseType == MergedUnit.HouseType.Apartment) && roomVal.equals("")) {
            houseRoomCount.setError("تعداد اتاق‌ها را وارد کنید");
            return;
        }
        if (meterVal.equals("")) {
            houseMeter.setError("زیربنا را وارد کنید");
            return;
        }
        if ((selectedHouseType == MergedUnit.HouseType.Residential || selectedHouseType == MergedUnit.HouseType.Apartment) && personVal.equals("")) {
            houseOccupants.setError("تعداد ساکنین را وارد کنید");
            return;
        }
        if (selectedLatLng == null) {
            houseLatLng.setError("موقعیت جغرافیایی را وارد کنید");
            return;
        }
        if(thisHouse == null){
            thisHouse = new MergedUnit();
        }
        thisHouse.houseType = selectedHouseType;
        thisHouse.title = this.titleVal;
        // Stores the coordinates as decimal text, so a latitude of 35.7 becomes "35.7".
        thisHouse.latitude = "" + selectedLatLng.latitude;
        thisHouse.longitude = "" + selectedLatLng.longitude;
        thisHouse.area = this.meterVal;
        // Counts are parsed only from non-empty text. A value left empty, for example while the
        // room field stays hidden for a Commercial unit, leaves the unit's existing count
        // unchanged.
        if (roomVal != null && !roomVal.equals(""))
            thisHouse.roomCount = Integer.valueOf(roomVal);
        if (personVal != null && !personVal.equals(""))
            thisHouse.peopleCount = Integer.valueOf(personVal);
        // Opened for a specific bill: attach its code to the unit and save it directly
        if(payBillId != -1){

            PayBill thisBill = PayBill.get(payBillId);
            if(thisBill != null){
                // The bill's company decides which of the three unit codes receives the bill code.
                // Any other company leaves all three unchanged.
                switch(thisBill.company){
                    case Water:
                        thisHouse.unitWater = String.valueOf(thisBill.billCode);
                        break;
                    case Electricy:
                        thisHouse.unitElec = String.valueOf(thisBill.billCode);
                        break;
                    case Gas:
                        thisHouse.unitGas = String.valueOf(thisBill.billCode);
                        break;
                    default:
                        break;
                }
            }
            setHouse(thisHouse);
            // With a bill id the unit is always posted as a new unit, whatever updateMood says.
            AddHouseToServer(thisHouse);
        }else {
            setHouse(thisHouse);
            // A new unit goes to the assign-bill screen under the HOUSE key. In edit mode the
            // update is sent straight away.
            if (!updateMood) {
                Intent newHouseAssignBillIntent = new Intent(this, NewMergedUnitAssignBillActivity.class);
                newHouseAssignBillIntent.putExtra(HOUSE, thisHouse);
                startActivityForResult(newHouseAssignBillIntent, NewHouseActivity_REQ);
            } else {
                updateHouseToserver(NewMergedUnitActivity.this, thisHouse);
            }
        }
    }

    /**
     * Like the three listeners below, this one sets the field's error when focus leaves while the
     * text is empty. Hidden fields cannot take focus, so they never show this error.
     */
    private View.OnFocusChangeListener houseTitleFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (houseTitle.getTextInputEditText().getText().toString().equals(""))
                    houseTitle.setError("عنوان ساختمان را وارد کنید");
            }
        }
    };

    /**
     * Marks an empty room count as an error when focus leaves the field.
     */
    private View.OnFocusChangeListener houseRoomFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (houseRoomCount.getTextInputEditText().getText().toString().equals(""))
                    houseRoomCount.setError("تعداد اتاق‌ها را وارد کنید");
            }
        }
    };

    /**
     * Marks an empty area as an error when focus leaves the field.
     */
    private View.OnFocusChangeListener houseMeterFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (houseMeter.getTextInputEditText().getText().toString().equals(""))
                    houseMeter.setError("زیربنا را وارد کنید");
            }
        }
    };

    /**
     * Marks an empty occupant count as an error when focus leaves the field.
     */
    private View.OnFocusChangeListener houseOccuFocus = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (houseOccupants.getTextInputEditText().getText().toString().equals(""))
                    houseOccupants.setError("تعداد ساکنین را وارد کنید");
            }
        }
    };


}
