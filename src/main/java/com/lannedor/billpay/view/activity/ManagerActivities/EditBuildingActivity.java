/*
 * Runs a form screen that creates a new building or edits an existing one, collecting a title, a
 * unit count, a building type picked from a bottom-sheet list and a location picked on a map
 * screen. ui_init decides between add and update mode from the launching intent, pre-fills the
 * fields in update mode and wires every listener. One shared text watcher keeps titleVal and
 * unitCount in step with the fields and toggles the continue button. Tapping continue validates
 * the fields in a fixed order and calls addOrUpdate, which sends the data through Retrofit. On a
 * successful response the building is saved in the local store and the screen finishes.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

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
import android.widget.Toast;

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
import retrofit2.Response;

public class EditBuildingActivity extends BaseActivity {
    protected WizzardButtonView btn_continue;
    protected String titleVal;
    /**
     * Stays null until the user picks a row in the bottom sheet or update mode loads it; both the
     * continue check and the click handler test it.
     */
    Building.BuildingType selectedBuildingType ;
    /**
     * Holds the parsed unit count, or -1 when the field text cannot be parsed, so a negative value
     * means invalid input.
     */
    protected int unitCount ;
    /**
     * Null until the map screen returns a location or update mode builds one from the stored
     * coordinates.
     */
    protected LatLng selectedLatLng;
    /**
     * Request code passed to startActivityForResult for the map screen and matched again in
     * onActivityResult.
     */
    protected static final int MAP_REQ =3265;
    ImageView buildingHeaderImage ;
    LinearLayout pagePadding ;
    MaterialTextField buildingTitle ;
    MaterialTextField buildingUnitCount ;
    MaterialSelectField buildingType ;
    MaterialSelectField buildingLtnLng ;
    BottomSheetBehavior sheetBehavior;
    LinearLayout layoutBottomSheet;
    RecyclerView recyclerViewBuildingType;
    BuildingTypeAdapter buildingTypeAdapter ;
    /**
     * Loaded from the local store only in update mode; addOrUpdate writes the edited values back
     * onto this same object.
     */
    Building thisBuilding ;
    /**
     * True when the screen was opened with a "this_building" extra; it picks the layout, the title
     * string and whether addOrUpdate adds or updates.
     */
    boolean  updatMood =  false;

    @Override
    public void onStart() {
        // Assigned before super.onStart() runs, and the same tag is used in both add and update
        // mode.
        activityTAG = "NewBuildingActivity";
        super.onStart();
    }
    public void onCreate(Bundle bundle, PersistableBundle persistableBundle) {
        super.onCreate(bundle, persistableBundle);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        // Set again here before super.ui_init() so both flags already hold false when the base
        // setup runs.
        isMain = false;
        handleBackKey = false;
        super.ui_init();
        // Update mode depends only on whether the extra exists; the -1 default is used only when
        // the extra is present but is not a long.
        if(getIntent().hasExtra("this_building")){
            updatMood= true;
            thisBuilding= Building.get(getIntent().getLongExtra("this_building",-1 ));
        }
        setContentView((!updatMood)? R.layout.activity_new_building:R.layout.activity_edit_building);
        pagePadding = findViewById(R.id.page_padding);
        btn_continue = findViewById(R.id.btn_continue);
        buildingHeaderImage = findViewById(R.id.building_header_image);
        recyclerViewBuildingType = findViewById(R.id.recycle_view_building_type);

        recyclerViewBuildingType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewBuildingType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBuildingType.setHasFixedSize(true);

        layoutBottomSheet = findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        buildingType = findViewById(R.id.building_type);
        buildingTitle = findViewById(R.id.building_title);
        buildingUnitCount = findViewById(R.id.unit_numbers);
        buildingLtnLng = findViewById(R.id.building_latlng);

        buildingTitle.setRequired(true);

        buildingUnitCount.setRequired(true);
        // Only the ten digits can be typed, so a minus sign never appears and a negative unitCount
        // can only be the -1 parse-failure value.
        buildingUnitCount.getTextInputEditText().setKeyListener(DigitsKeyListener.
                getInstance("0123456789"));
        buildingType.setRequired(true);

        buildingLtnLng.setRequired(true);

        // The button is looked up again; its label is set to the edit string in both modes.
        btn_continue = findViewById(R.id.btn_continue);
        btn_continue.getTextView().setText(getString(R.string.edit));
        if(updatMood){
            // The watcher is attached further down, so filling the fields here does not trigger
            // it; onResume later runs checkContinueEnabling to set the button state.
            selectedBuildingType = thisBuilding.buildingType;
            buildingType.getTextInputEditText().setText(selectedBuildingType.toString());
            buildingType.setValid( R.mipmap.form_field_icon_blue_building_type_focus, getResources().getColor(R.color.text_color_blue_valid));

            titleVal = thisBuilding.getTitle();
            buildingTitle.getTextInputEditText().setText(titleVal);
            buildingTitle.setValid( R.mipmap.form_field_icon_blue_building_name_focus, getResources().getColor(R.color.text_color_blue_valid));

            unitCount = thisBuilding.unitCount;
            buildingUnitCount.getTextInputEditText().setText(String.valueOf(unitCount));
            buildingUnitCount.setValid( R.mipmap.form_field_icon_blue_building_units_focus, getResources().getColor(R.color.text_color_blue_valid));


            // Rebuilds the map position from the stored coordinates so the location counts as
            // chosen without opening the map.
            selectedLatLng = new LatLng(Double.valueOf(thisBuilding.latitude),Double.valueOf( thisBuilding.longitude ));
            // The field shows a fixed label rather than the coordinates; the coordinates
            // themselves live only in selectedLatLng.
            buildingLtnLng.getTextInputEditText().setText("موقعیت انتخاب شد");
            buildingLtnLng.setValid( R.mipmap.form_field_icon_blue_building_location_focus, getResources().getColor(R.color.text_color_blue_valid));
        }

        final EditBuildingActivity activity = this;

        //add building location
        buildingLtnLng.getClickableView().setOnClickListener(view -> {
            // The map opens only when both coarse and fine location are already granted; otherwise
            // coarse location is requested with code 1, and onRequestPermissionsResult opens the
            // map if that grant succeeds.
            if(ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) ==PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity.getApplicationContext() ,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                Intent mapIntent =new Intent( activity, MapsActivity.class);
                mapIntent.putExtra("greenTheme",false);
                activity.startActivityForResult(mapIntent, MAP_REQ);
            }else{
                ActivityCompat.requestPermissions(activity , new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        });
        //set building type
        buildingTypeAdapter = new BuildingTypeAdapter(this);

        // The adapter is attached only when the field is tapped, so the list stays empty until the
        // first tap.
        buildingType.getClickableView().setOnClickListener(view -> {
            activity.recyclerViewBuildingType.setAdapter(activity.buildingTypeAdapter);
            closeKeyboard(activity);
            // Gives the keyboard 100 ms to close before the bottom sheet is toggled to half
            // height.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                }
            }, 100);
        });
        // Tapping a row hides the sheet, shows the type's text, marks the field valid and stores
        // the chosen enum value. Setting the text fires the shared watcher, which runs before
        // selectedBuildingType is assigned.
        recyclerViewBuildingType.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {
            activity.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            activity.buildingType.getTextInputEditText().setText(activity.buildingTypeAdapter.houseTyps.get(position).toString());
            activity.buildingType.setValid( R.mipmap.form_field_icon_blue_building_type_focus, activity.getResources().getColor(R.color.text_color_blue_valid));
            activity.selectedBuildingType = activity.buildingTypeAdapter.houseTyps.get(position);
        }));
        // The screen is treated as a sub-page: no sliding-bar item is highlighted, the menu icon
        // is hidden and the drawer is locked closed.
        setSelectedSlidingBarItem(null);
        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(!updatMood?R.string.new_building_title:R.string.edit_building_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // One watcher instance serves all four fields, so a change in any of them re-reads the
        // title and unit count and re-evaluates the continue button.
        final TextWatcher continueTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleVal = buildingTitle.getTextInputEditText().getText().toString();
                // Valid styling for type and location is reapplied on every change, because those
                // fields have no typed input of their own to react to.
                if(selectedBuildingType!=null){
                    buildingType.setValid( R.mipmap.form_field_icon_blue_building_type_focus, getResources().getColor(R.color.text_color_blue_valid));
                }
                try{
                    // Parsing throws on empty text or on digits beyond int range, for example
                    // "99999999999" > 2147483647. unitCount is then set to -1, which the continue
                    // button rejects.
                    unitCount = Integer.parseInt(buildingUnitCount.getTextInputEditText().getText().toString());
                    // Reached only when parsing succeeded, so any digit string that fits in an
                    // int, including "0", is marked valid.
                    if (buildingUnitCount.getTextInputEditText().getText().length() > 0) {
                        buildingUnitCount.setValid( R.mipmap.form_field_icon_blue_building_units_focus, getResources().getColor(R.color.text_color_blue_valid));
                    }
                }catch (Exception e){
                    unitCount = -1;
                }
                if(selectedLatLng!=null){
                    buildingLtnLng.setValid( R.mipmap.form_field_icon_blue_building_location_focus, getResources().getColor(R.color.text_color_blue_valid));
                }
                checkContinueEnabling();
            }
            public void afterTextChanged(Editable s) {
            }
        };

        buildingTitle.getTextInputEditText().addTextChangedListener(continueTextWatcher);
        buildingUnitCount.getTextInputEditText().addTextChangedListener(continueTextWatcher);
        buildingType.getTextInputEditText().addTextChangedListener(continueTextWatcher);
        buildingLtnLng.getTextInputEditText().addTextChangedListener(continueTextWatcher);
        // Checks run in a fixed order and stop at the first failure, so only one error shows per
        // tap. For example, an empty title together with a missing location shows only the title
        // error.
        btn_continue.setOnClickListener(view -> {
            if(selectedBuildingType==null){
                buildingType.setError(getResources().getString(R.string.error_building_type));

            }else if(buildingTitle.getTextInputEditText().getText().length()==0){
                buildingTitle.setError(getResources().getString(R.string.error_title));

            }else if(buildingUnitCount.getTextInputEditText().getText().length()==0 || unitCount < 0){
                buildingUnitCount.setError(getResources().getString(R.string.error_unit_count));

            }else if(selectedLatLng ==null){
                buildingLtnLng.setError(getResources().getString(R.string.enter_house_location));
            }else{
                addOrUpdate();
            }
        });
        // The extra padding is shown only while the keyboard is open, which leaves room to scroll
        // the form above it.
        KeyboardVisibilityEvent.setEventListener(this, isOpen -> {
            if(isOpen){
                activity.pagePadding.setVisibility(View.VISIBLE);
            }else{
                activity.pagePadding.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        checkContinueEnabling();
    }

    /**
     * Tests only that the fields are filled in, not that the unit count parsed, so the button can
     * look enabled while the click handler still rejects the input.
     */
    private void checkContinueEnabling() {
        if (selectedBuildingType != null && selectedLatLng!= null && !buildingTitle.getTextInputEditText().getText().toString().equals("") &&!buildingUnitCount.getTextInputEditText().getText().toString().equals(""))
        {
            enableContinue();
        } else {
            disableContinue();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result for MAP_REQ is handled; the location arrives as
        // "selectedLatLng" inside a Bundle stored under the "bundle" extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MAP_REQ) {
                Bundle mapBundle = data.getParcelableExtra("bundle");
                selectedLatLng = (LatLng)mapBundle.get("selectedLatLng");
                if(selectedLatLng!=null){
                    // Setting this text fires the shared watcher, which marks the location field
                    // valid and refreshes the continue button.
                    buildingLtnLng.getTextInputEditText().setText("موقعیت انتخاب شد");
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The header image switches between an active and an inactive picture along with the button
     * state.
     */
    private void enableContinue() {
        btn_continue.setValid();
        buildingHeaderImage.setImageResource(R.mipmap.form_header_apartment_active);
    }
    private void disableContinue() {
        btn_continue.setInvalid();
        buildingHeaderImage.setImageResource(R.mipmap.form_header_apartment);
    }

    /**
     * In update mode the values are copied onto the loaded thisBuilding rather than onto the new
     * object, so stored fields the form does not show, such as spBuildingId, budgetCredit and
     * managerUSerId, go to the server unchanged.
     */
    private void addOrUpdate(){
        Building building = new Building();
        building.title = titleVal;
        building.buildingType = selectedBuildingType;
        building.latitude = selectedLatLng.latitude;
        building.longitude = selectedLatLng.longitude;
        building.unitCount = unitCount;
        if(!updatMood ){
            addBuildingToServer(this,building);
        }else{
            thisBuilding.title = titleVal;
            thisBuilding.buildingType = selectedBuildingType;
            thisBuilding.latitude = selectedLatLng.latitude;
            thisBuilding.longitude = selectedLatLng.longitude;
            thisBuilding.unitCount = unitCount;
            editBuildingToServer(thisBuilding,this,false);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code 1 matches the coarse-location request made from the location field's click
        // listener.
        if ((requestCode == 1) && grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
            Intent mapIntent =new Intent( this, MapsActivity.class);
            mapIntent.putExtra("greenTheme",false);
            startActivityForResult(mapIntent, MAP_REQ);
        }
    }


    /**
     * Starts the progress view, then stops it and returns without a request when
     * ApiAccess.forceOnline returns true. All values go to the server as strings and the building
     * type as its enum name.
     */
    public void addBuildingToServer( final Context context, final Building building){
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(this, 0 , true)){ //forceOnline
            stopProgress(layoutProgressBar);
            return;
        }
        Call<Object> bankAccounts = RetrofitClient.getApiService(context).addNewBuilding(building.title,""+building.buildingType.name(),""+building.latitude,""+ building.longitude, ""+ building.unitCount);
        bankAccounts.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    try {

                        String json = CustomGson.getGson().toJson(response.body());
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject result = (JSONObject) jsonObject.get("data");
                        // Reads the server id as a long and then parses it as an int. A value
                        // above 2147483647, such as 3000000000, throws, the catch leaves
                        // spBuildingId unset, and the building is still saved locally below.
                        int spBldId= Integer.parseInt(String.valueOf(result.getLong("sp_building_id")));
                        building.spBuildingId = spBldId;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Saved locally only after a successful response, so a failed request leaves
                    // the local store unchanged.
                    Building.createIfNotExists(building);
                    try {
                        String json = CustomGson.getGson().toJson(response.body());
                        JSONObject jsonObject = new JSONObject(json);
                        String resultMessage =  jsonObject.get("msg").toString();
                        MessageToast messageToast = new MessageToast(EditBuildingActivity.this  ,resultMessage );
                        messageToast.show(Toast.LENGTH_SHORT);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The screen closes after a success even if reading the message throws,
                    // because that exception is caught first.
                    EditBuildingActivity.this.finish();
                } else {
                    // On an HTTP error the server's "msg" field is shown in a dialog, falling back
                    // to the generic retry text when the error body is missing or not JSON. The
                    // screen stays open so the user can retry.
                    String  errorMessage;
                    try {
                        String json = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(json);

                        errorMessage =  (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage =  context.getString(R.string.try_again);
                    }
                    String errorTitle = context.getResources().getString(R.string.error);
                    MaterialMessageDialog messageDialog = new MaterialMessageDialog(context, errorTitle, errorMessage, true);
                    messageDialog.show();
                }
            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network failures give only a short toast, and the progress view is stopped as in
                // every other exit path.
                stopProgress(layoutProgressBar);
                MessageToast messageToast = new MessageToast(EditBuildingActivity.this  , EditBuildingActivity.this.getString(R.string.try_again));
                messageToast.show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Static so other screens can call it with their own context; because the progress calls work
     * without an instance, startProgress, stopProgress and layoutProgressBar must be static
     * members. Passing isDeleted as true sends the flag as 1, so the same request can mark the
     * building deleted.
     */
    public static void editBuildingToServer( final Building building, final Context context,boolean isDeleted){

        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0 , true)){ //forceOnline
            stopProgress(layoutProgressBar);
            return;
        }

        // Sends the server id together with every stored field, so the caller must pass a fully
        // loaded building.
        Call<Object> bankAccounts = RetrofitClient.getApiService(context).updateBuildingData(building.spBuildingId,building.title,""+building.buildingType.name(), building.unitCount,building.budgetCredit,building.latitude,building.longitude,building.managerUSerId ,isDeleted?1:0 );
        bankAccounts.enqueue(new retrofit2.Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // The local record is updated only after the server accepts the change. The
                    // context is then cast to Activity and finished, so callers must pass an
                    // Activity.
                    building.update();
                    ((Activity)context).finish();
                } else {
                    String  errorMessage;
                    try {
                        String json = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(json);
                        errorMessage =  (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage =  context.getString(R.string.try_again);
                    }
                    String errorTitle = context.getResources().getString(R.string.error);
                    MaterialMessageDialog messageDialog = new MaterialMessageDialog(context, errorTitle, errorMessage, true);
                    messageDialog.show();
                }
            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                MessageToast messageToast = new MessageToast(context, context.getString(R.string.try_again));
                messageToast.show(Toast.LENGTH_SHORT);
            }
        });
    }


    @Override
    public void onBackPressed()
    {
        // When this is the only screen in the task, back opens the main screen before closing, so
        // the user does not leave the app directly from this form.
        if (isLastActivityInStack(this))
        {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        else
            super.onBackPressed();
    }

}
