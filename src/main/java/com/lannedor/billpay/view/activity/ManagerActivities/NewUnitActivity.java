/*
 * Android form for creating a new building unit or editing an existing one; the mode depends on
 * whether the launching intent carries BUILDING_UNIT_ID. ui_init binds every field, fills them
 * from the stored unit in edit mode, and attaches a shared TextWatcher that marks fields valid and
 * calls checkContinueEnabling to restyle the continue button. A single bottom sheet hosts the
 * occupant-type list, the credit-type list or the camera/gallery picker, and only one of the three
 * is visible at a time. nextAction validates the fields in a fixed order, then addOrUpdate fills a
 * BuildingUnits object and sends it through addUnitToServer or updateUnitToServer, which save it
 * locally once the server accepts it. A picked or captured image is confirmed and uploaded first,
 * and the image id returned by the server is sent with the unit request.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.data.retrofit.UploadAPI;
import com.lannedor.billpay.data.retrofit.UploadServiceGenerator;
import com.lannedor.billpay.models.ResponseBody;
import com.lannedor.billpay.utils.ImageUtil;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEvent;
import com.lannedor.billpay.utils.keyboard.KeyboardVisibilityEventListener;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.UnitCreditAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.UnitTypeAdapter;
import com.lannedor.billpay.view.adapter.RecyclerItemClickListener;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.ConfirmImageDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.lannedor.billpay.view.material_components.MaterialTextField;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.WizzardButtonView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on inherited members that are not declared here, such as actionBar, mDrawerLayout,
 * layoutProgressBar, activityTAG, isMain and handleBackKey, plus the startProgress, stopProgress,
 * closeKeyboard, getContext and getActivity helpers.
 */
public class NewUnitActivity extends BaseActivity {

    /**
     * Intent extra key. If the extra is present, the screen is in edit mode, and its long value
     * picks the stored unit through BuildingUnits.get.
     */
    public static final String BUILDING_UNIT_ID = "building_unit_Id";
    View cameraView;
    View galleryView;

    /**
     * Building loaded from the "this_building" extra. Its spBuildingId becomes the unit's
     * buildingId and is passed on to the unit view after a unit is created.
     */
    Building thisBuilding;
    /**
     * In edit mode, the stored unit being edited; addOrUpdate writes the form values back into
     * this same object. In add mode this field stays unused because addOrUpdate declares a local
     * variable with the same name.
     */
    BuildingUnits thisBuildingUnit;
    /**
     * True only when BUILDING_UNIT_ID was passed. It selects the title, hides the credit type
     * field, pre-fills the form and routes submission to updateUnitToServer instead of
     * addUnitToServer.
     */
    boolean updateMood = false;
    /**
     * Drives the one bottom sheet shared by the occupant-type list, the credit-type list and the
     * image source picker. Each opener hides the other two panels before showing its own.
     */
    BottomSheetBehavior sheetBehavior;

    protected WizzardButtonView btn_continue;
    ImageView unitHeaderImage;

    MaterialSelectField occupantType;
    MaterialTextField unitNumber;
    MaterialTextField occupantName;
    MaterialTextField creditAmount;
    MaterialTextField occupantMobileNumber;
    MaterialTextField ownerMobileNumber;
    MaterialTextField ownerName;
    MaterialTextField peopleCount;
    MaterialTextField area;
    MaterialTextField rooms;
    MaterialTextField note;

    View tenant_mobile_number_checkbox_layout;
    ScrollView scrollview;
    LinearLayout layoutBottomSheet;
    View bg;

    /**
     * Request codes for the contact picker. onActivityResult uses them to decide whether a picked
     * number goes into the owner field or the occupant field, and REQUEST_READ_CONTACT tags the
     * READ_CONTACTS permission request.
     */
    public static final int REQUEST_CODE_CONTACT_LIST_OWNER = 1789;
    public static final int REQUEST_CODE_CONTACT_LIST_OCCUPNAT = 1987;
    public static final int REQUEST_READ_CONTACT = 4000;

    View owner_mobile_number_layout;
    View owner_mobile_number_contact;
    View tenant_mobile_number_contact;
    AppCompatCheckBox owner_mobile_number_checkbox;
    AppCompatCheckBox tenant_mobile_number_checkbox;

    MaterialSelectField creditType;
    RecyclerView recyclerViewCreditType;
    RecyclerView recyclerViewOccupantType;
    /**
     * Remembers which contact button triggered the permission request, so that
     * onRequestPermissionsResult can open the picker with the matching code once access is
     * granted. Defaults to the occupant code.
     */
    int pendingContactRequestCode = REQUEST_CODE_CONTACT_LIST_OCCUPNAT;
    /**
     * Set only when a credit type is picked: "decrease" for debt, "increase" for creditor,
     * "nothing" otherwise. It stays null until then and is passed unchanged to addUnit.
     */
    String first_credit_action;

    /**
     * Direction of a new unit's opening balance. Each method maps debt and creditor explicitly,
     * and nothing takes the final fallback branch, giving a fixed label, description text or
     * mipmap icon.
     */
    public enum CreditType {
        debt,
        creditor,
        nothing;

        @Override
        public String toString() {
            // This label is what the credit type field shows after a pick, because the item click
            // handler writes toString() into it.
            if (this == debt)
                return "بدهکار";
            else if (this == creditor)
                return "بستانکار";
            else return "هیچکدام";
        }

        public String getDescription() {
            if (this == debt)
                return "واحد باید پولی را به صندوق ساختمان واریز کند";
            else if (this == creditor)
                return "واحد پولی را از صندوق ساختمان می\u200cخواهد";
            else return "واحد بدهی یا طلبی را ندارد";
        }

        public int getIcon() {
            if (this == debt)
                return R.mipmap.bottom_sheet_icon_money_minus;
            else if (this == creditor)
                return R.mipmap.bottom_sheet_icon_money_plus;
            else return R.mipmap.bottom_sheet_icon_money_zero;
        }
    }

    UnitCreditAdapter adapter;
    UnitTypeAdapter unitTypeAdapter;
    /**
     * Chosen credit type, null until the user picks one. nextAction refuses to submit while it is
     * null, so edit mode presets it to nothing to get past that check with the credit field
     * hidden.
     */
    CreditType selectedType;
    /**
     * Chosen occupant type, null until picked. It is also set from the stored unit in edit mode
     * and forced to owner when the empty-unit box is checked.
     */
    BuildingUnits.OccupantType selectedOccupantType;
    View upload_image_layout;
    View select_upload;
    CircleImageView idCardImageView;
    ProgressBar uploadProgressBar;

    LinearLayout pagePadding;
    boolean isOpen = false;
    /**
     * SMS flags that mirror the two notification checkboxes. Occupant SMS starts on and owner SMS
     * starts off, and only addUnitToServer reads them.
     */
    boolean sendSmsOccupant = true;
    boolean sendSmsOwner = false;
    /**
     * Mirrors the empty-unit checkbox. It is sent as "1" or "0" in both the add and the update
     * request.
     */
    boolean isEmptyUnit = false;
    AppCompatCheckBox emptyUnitCheckBox;

    AppCompatCheckBox myselfCheckBox;

    /**
     * Requested together at startup under permsRequestCode. The camera and gallery actions still
     * check their own permission again before launching.
     */
    String[] perms = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    int permsRequestCode = 15555;
    /**
     * Server id of the uploaded image; 0 means nothing has been uploaded from this screen. Both
     * requests include image_id only when the value is not 0.
     */
    Long uploadedImageId = 0L;

    static final String TAG = "NewUnitActivity.class";

    @Override
    public void onStart() {
        // Assigned before super.onStart() so the value is already in place when the inherited
        // onStart runs.
        activityTAG = "NewUnitActivity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both onCreate overloads set the same inherited flags after calling super, so the screen
        // behaves the same whichever entry point the system uses.
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();

        // Edit mode depends only on whether the extra is present. The -1 default is used only if
        // the extra holds no long.
        if (getIntent().hasExtra(BUILDING_UNIT_ID)) {
            updateMood = true;
            thisBuildingUnit = BuildingUnits.get(getIntent().getLongExtra(BUILDING_UNIT_ID, -1));
        }
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));

        // If no building matches the extra, the activity finishes.
        if (thisBuilding == null) {
            finish();
        }

        setContentView(R.layout.activity_new_unit);
        setSelectedSlidingBarItem(null);

        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(updateMood ? R.string.edit_unit_title : R.string.new_unit_title));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        // Runtime permission requests exist only from Android M onward; on older versions these
        // permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perms, permsRequestCode);
        }

        // Locks the navigation drawer closed so it cannot be opened from this form.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        idCardImageView = (CircleImageView) findViewById(R.id.id_card_image_view);
        uploadProgressBar = (ProgressBar) findViewById(R.id.upload_ProgressBar);
        // The upload bar starts at 1; uploadFile raises it to 80 when the server accepts the
        // image.
        uploadProgressBar.setProgress(1);
        select_upload = findViewById(R.id.select_upload);
        upload_image_layout = findViewById(R.id.upload_image_layout);
        cameraView = findViewById(R.id.camera_view);
        galleryView = findViewById(R.id.gallery_view);

        // Tapping the upload tile switches the shared sheet to the image source panel. The toggle
        // is posted with a 100 ms delay, so it runs after this handler has already changed the
        // three panels' visibility.
        upload_image_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    }
                }, 100);
                recyclerViewCreditType.setVisibility(View.GONE);
                recyclerViewOccupantType.setVisibility(View.GONE);
                select_upload.setVisibility(View.VISIBLE);
                // The camera and gallery listeners are reassigned on every tap. Each one hides the
                // sheet before starting its own permission check and intent.
                cameraView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        takePhotoFromCamera();
                    }
                });
                galleryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        pickPhotoFromGalley();
                    }
                });
            }
        });

        unitHeaderImage = (ImageView) findViewById(R.id.unit_header_image);

        pagePadding = (LinearLayout) findViewById(R.id.page_padding);
        btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);
        btn_continue.getTextView().setText(getResources().getString(R.string.ok));
        occupantType = (MaterialSelectField) findViewById(R.id.occupnat_type);
        unitNumber = (MaterialTextField) findViewById(R.id.unit_number);
        occupantName = (MaterialTextField) findViewById(R.id.tenant_name);
        occupantMobileNumber = (MaterialTextField) findViewById(R.id.tenant_mobile_number);
        ownerName = (MaterialTextField) findViewById(R.id.owner_name);
        ownerMobileNumber = (MaterialTextField) findViewById(R.id.owner_mobile_number);
        peopleCount = (MaterialTextField) findViewById(R.id.people_count);
        area = (MaterialTextField) findViewById(R.id.area);
        rooms = (MaterialTextField) findViewById(R.id.rooms);
        note = (MaterialTextField) findViewById(R.id.note);
        tenant_mobile_number_checkbox_layout = findViewById(R.id.tenant_mobile_number_checkbox_layout);
        note.setRequired(false);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        creditType = (MaterialSelectField) findViewById(R.id.credit_type);
        creditAmount = (MaterialTextField) findViewById(R.id.credit_amount);
        recyclerViewCreditType = (RecyclerView) findViewById(R.id.recycle_view_credit_type);
        recyclerViewOccupantType = (RecyclerView) findViewById(R.id.recycle_view_occupant_type);
        layoutBottomSheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        bg = findViewById(R.id.bg);
        owner_mobile_number_layout = findViewById(R.id.owner_mobile_number_layout);
        emptyUnitCheckBox = (AppCompatCheckBox) findViewById(R.id.empty_unit);
        myselfCheckBox = (AppCompatCheckBox) findViewById(R.id.myself_checkbox);

        // Fields that hold digits are laid out left to right; the free-text note field is aligned
        // right.
        occupantMobileNumber.setTextInputEditTextDirectionLeft();
        ownerMobileNumber.setTextInputEditTextDirectionLeft();
        peopleCount.setTextInputEditTextDirectionLeft();
        peopleCount.setRequired(false);
        area.setTextInputEditTextDirectionLeft();
        area.setRequired(false);
        rooms.setTextInputEditTextDirectionLeft();
        rooms.setRequired(false);
        creditAmount.setTextInputEditTextDirectionLeft();
        unitNumber.getTextInputEditText().requestFocus();
        note.setGravity(Gravity.RIGHT);

        // The key listener accepts only the digits 0-9. NumberTextWatcherForThousand inserts
        // grouping commas, which is why addOrUpdate passes the text through trimCommaOfString
        // before sending it, e.g. "1,500,000" becomes "1500000".
        creditAmount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        creditAmount.getTextInputEditText().addTextChangedListener(
                new NumberTextWatcherForThousand(creditAmount.getTextInputEditText()));
        // The 11-character limit matches the mobile rule used throughout: a number counts as valid
        // only with 11 characters starting with "09", e.g. "09123456789". The occupant field gets
        // the same filter further down.
        ownerMobileNumber.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        // Note, people count, area and rooms are marked optional elsewhere in this method;
        // everything listed here is flagged as required.
        creditType.setRequired(true);
        creditAmount.setRequired(true);
        unitNumber.setRequired(true);
        occupantName.setRequired(true);
        occupantMobileNumber.setRequired(true);
        occupantType.setRequired(true);

        ownerMobileNumber.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        occupantMobileNumber.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        area.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        rooms.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        peopleCount.getTextInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        area.setHelperText(getString(R.string.area_description));
        rooms.setHelperText(getString(R.string.area_description));
        peopleCount.setHelperText(getString(R.string.people_description));
        occupantMobileNumber.getTextInputEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});

        // Both helpers only attach click handlers. unitTypeAdapter is created further down in this
        // method and is read only when a field is tapped, so this order is enough.
        initOccupantTypeMaterialSelectField();
        initCreditTypeMaterialSelectField();

        tenant_mobile_number_contact = findViewById(R.id.tenant_mobile_number_contact);
        owner_mobile_number_contact = findViewById(R.id.owner_mobile_number_contact);
        owner_mobile_number_checkbox = (AppCompatCheckBox) findViewById(R.id.owner_mobile_number_checkbox);
        tenant_mobile_number_checkbox = (AppCompatCheckBox) findViewById(R.id.tenant_mobile_number_checkbox);

        // Both lists use a vertical LinearLayoutManager. setHasFixedSize tells RecyclerView that
        // content changes will not resize the list itself.
        recyclerViewCreditType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewCreditType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCreditType.setHasFixedSize(true);

        //attach RecyclerView for occupant type
        recyclerViewOccupantType.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewOccupantType.setItemAnimator(new DefaultItemAnimator());
        recyclerViewOccupantType.setHasFixedSize(true);

        // The sheet starts hidden; the state callback below also hides the dim background whenever
        // the sheet reaches the hidden state.
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        /****************************************
         *         ime options
         * **************************************/

        unitNumber.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // IME_ACTION_NEXT moves the keyboard from field to field; only the note field uses DONE,
        // and DONE submits the form.
        occupantType.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        occupantMobileNumber.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        occupantName.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        ownerName.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        ownerMobileNumber.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        creditType.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        creditAmount.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);

        peopleCount.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        area.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        rooms.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);


        note.getTextInputEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        // DONE on the note field hides the soft keyboard and then runs the same validation as the
        // continue button. It returns true to consume the action; any other action returns false
        // and falls back to default handling.
        note.getTextInputEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    nextAction();
                    return true;
                }
                return false;
            }
        });

        // The dim background appears as soon as the sheet starts sliding and disappears only when
        // the sheet reaches the hidden state. Tapping the background hides the sheet.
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
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        // A single adapter instance is created once and reattached to the occupant list each time
        // the field is tapped.
        unitTypeAdapter = new UnitTypeAdapter(this);

        // These checkboxes only update the SMS flags; the flags take effect when addUnitToServer
        // builds its options map.
        tenant_mobile_number_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendSmsOccupant = isChecked;
            }
        });

        owner_mobile_number_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendSmsOwner = isChecked;
            }
        });

        /* fill the fields in edit mode */

        if (updateMood) {
            // Edit mode hides the credit type field, since only addUnitToServer sends an opening
            // balance. The fields below are filled before the shared TextWatcher is attached, so
            // each one is marked valid by hand instead of through the watcher.
            creditType.setVisibility(View.GONE);

            unitNumber.getTextInputEditText().setText(String.valueOf(thisBuildingUnit.name));
            unitNumber.setValid(R.mipmap.form_field_icon_blue_building_unit_no_focus,
                    getResources().getColor(R.color.text_color_blue_valid));

            selectedOccupantType = thisBuildingUnit.occupantType;
            // Presetting nothing satisfies both nextAction's null check and isFilledTypeComponent,
            // even though the credit field is hidden.
            selectedType = CreditType.nothing;
            occupantType.setValid(R.mipmap.form_field_icon_blue_building_unit_type_focus,
                    getResources().getColor(R.color.text_color_blue_valid));
            // setChecked runs before the checkbox listener is attached further down, so
            // isEmptyUnit is copied directly instead of through that listener.
            emptyUnitCheckBox.setChecked(thisBuildingUnit.isEmpty);
            isEmptyUnit = thisBuildingUnit.isEmpty;

            occupantType.getTextInputEditText().setText(thisBuildingUnit.occupantType.toString());
            setViewBySelectedOccupantType();

            // For a tenant, the occupant fields show the occupant's data and the owner fields show
            // the owner's. For an owner, the occupant fields show the owner's name and mobile,
            // which matches how addOrUpdate maps them back.
            switch (selectedOccupantType) {
                case tenant: {
                    owner_mobile_number_layout.setVisibility(View.VISIBLE);
                    owner_mobile_number_checkbox.setVisibility(View.VISIBLE);
                    ownerName.setVisibility(View.VISIBLE);

                    occupantMobileNumber.getTextInputEditText().setText(thisBuildingUnit.occupantMobile);
                    occupantMobileNumber.setValid(R.mipmap.form_field_icon_blue_building_tenant_mobile_focus,
                            getResources().getColor(R.color.text_color_blue_valid));

                    occupantName.getTextInputEditText().setText(thisBuildingUnit.occupantName);
                    occupantName.setValid(R.mipmap.form_field_icon_blue_building_tenant_name_focus,
                            getResources().getColor(R.color.text_color_blue_valid));

                    ownerMobileNumber.getTextInputEditText().setText(thisBuildingUnit.ownerMobile);
                    ownerMobileNumber.setValid(R.mipmap.form_field_icon_blue_building_owner_mobile_focus,
                            getResources().getColor(R.color.text_color_blue_valid));

                    ownerName.getTextInputEditText().setText(thisBuildingUnit.ownerName);
                    ownerName.setValid(R.mipmap.form_field_icon_blue_building_owner_name_focus,
                            getResources().getColor(R.color.text_color_blue_valid));
                }
                break;
                case owner: {
                    owner_mobile_number_layout.setVisibility(View.GONE);
                    owner_mobile_number_checkbox.setVisibility(View.GONE);
                    ownerName.setVisibility(View.GONE);

                    occupantMobileNumber.getTextInputEditText().setText(thisBuildingUnit.ownerMobile);
                    occupantMobileNumber.setValid(R.mipmap.form_field_icon_blue_building_tenant_mobile_focus,
                            getResources().getColor(R.color.text_color_blue_valid));

                    occupantName.getTextInputEditText().setText(thisBuildingUnit.ownerName);
                    occupantName.setValid(R.mipmap.form_field_icon_blue_building_tenant_name_focus,
                            getResources().getColor(R.color.text_color_blue_valid));
                }
                break;

            }

            // Optional values that are null, or that equal the text "null", leave their field
            // blank and unmarked.
            if (thisBuildingUnit.area != null && !thisBuildingUnit.area.equals("null")) {
                area.getTextInputEditText().setText(thisBuildingUnit.area);
                area.setValid(R.mipmap.form_field_icon_building_meter_focus_blue,
                        getResources().getColor(R.color.text_color_blue_valid));
            }

            if (thisBuildingUnit.rooms != null && !thisBuildingUnit.rooms.equals("null")) {
                rooms.getTextInputEditText().setText(thisBuildingUnit.rooms);
                rooms.setValid(R.mipmap.form_field_icon_blue_building_unit_no_focus,
                        getResources().getColor(R.color.text_color_blue_valid));
            }

            if (thisBuildingUnit.note != null && !thisBuildingUnit.note.equals("null")) {
                note.getTextInputEditText().setText(thisBuildingUnit.note);
                note.setValid(R.mipmap.form_field_icon_blue_budget_note_focus,
                        getResources().getColor(R.color.text_color_blue_valid));
            }

            if (thisBuildingUnit.peopleCount != null && !thisBuildingUnit.peopleCount.equals("null")) {
                peopleCount.getTextInputEditText().setText(String.valueOf(thisBuildingUnit.peopleCount));
                peopleCount.setValid(R.mipmap.form_field_icon_building_residents_focus_blue,
                        getResources().getColor(R.color.text_color_blue_valid));
            }
        }

        /****************************************
         *         validation valid fields
         * **************************************/

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (unitNumber.getTextInputEditText().getText().length() > 0) {
                    unitNumber.setValid(R.mipmap.form_field_icon_blue_building_unit_no_focus,
                            getResources().getColor(R.color.text_color_blue_valid));
                }
                if (selectedOccupantType != null) {
                    occupantType.setValid(R.mipmap.form_field_icon_blue_building_unit_type_focus,
                            getResources().getColor(R.color.text_color_blue_valid));
                }

                if (occupantName.getTextInputEditText().length() != 0) {
                    occupantName.setValid(R.mipmap.form_field_icon_blue_building_tenant_name_focus,
                            getResources().getColor(R.color.text_color_blue_valid));
                }

                // The mobile passes only when both conditions hold: exactly 11 characters and the
                // "09" prefix.
                if (occupantMobileNumber.getTextInputEditText().getText().length() == 11 &&
                        occupantMobileNumber.getTextInputEditText().getText().toString().startsWith("09")) {
                    occupantMobileNumber.setValid(R.mipmap.form_field_icon_blue_building_tenant_mobile_focus,
                            getResources().getColor(R.color.text_color_blue_valid));
                }

                if (selectedType != null) {
                    creditType.setValid(R.mipmap.form_field_icon_blue_unit_balance_focus,
                            getResources().getColor(R.color.text_color_blue_valid));
                }

                if (creditAmount.getTextInputEditText().getText().length() != 0) {
                    creditAmount.setValid(R.mipmap.form_field_icon_blue_budget_price_active,
                            getResources().getColor(R.color.text_color_blue_valid));
                }
                // Runs on every keystroke, so the button's look always follows the current field
                // contents.
                checkContinueEnabling();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        occupantType.getTextInputEditText().addTextChangedListener(textWatcher);
        unitNumber.getTextInputEditText().addTextChangedListener(textWatcher);
        occupantName.getTextInputEditText().addTextChangedListener(textWatcher);
        occupantMobileNumber.getTextInputEditText().addTextChangedListener(textWatcher);
        ownerName.getTextInputEditText().addTextChangedListener(textWatcher);
        ownerMobileNumber.getTextInputEditText().addTextChangedListener(textWatcher);
        area.getTextInputEditText().addTextChangedListener(textWatcher);
        rooms.getTextInputEditText().addTextChangedListener(textWatcher);
        note.getTextInputEditText().addTextChangedListener(textWatcher);
        creditAmount.getTextInputEditText().addTextChangedListener(textWatcher);
        peopleCount.getTextInputEditText().addTextChangedListener(textWatcher);

        // A tap always goes through nextAction, which repeats the checks and scrolls to the first
        // field that fails.
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAction();
            }
        });

        // pagePadding is shown only while the soft keyboard is open and is hidden again when the
        // keyboard closes.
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

        // If READ_CONTACTS is already granted, the picker opens directly. Otherwise the target
        // field's code is stored in pendingContactRequestCode and permission is requested;
        // onRequestPermissionsResult opens the picker afterwards.
        tenant_mobile_number_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Request Runtime Permission
                if (ContextCompat.checkSelfPermission(NewUnitActivity.this, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_CONTACT_LIST_OCCUPNAT);
                } else {
                    pendingContactRequestCode = REQUEST_CODE_CONTACT_LIST_OCCUPNAT;
                    ActivityCompat.requestPermissions(NewUnitActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            REQUEST_READ_CONTACT);
                }
            }
        });

        // Same flow as the occupant contact button, but it tags the request with the owner code so
        // the number fills the owner mobile field.
        owner_mobile_number_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Request Runtime Permission
                if (ContextCompat.checkSelfPermission(NewUnitActivity.this, Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, REQUEST_CODE_CONTACT_LIST_OWNER);
                } else {
                    pendingContactRequestCode = REQUEST_CODE_CONTACT_LIST_OWNER;
                    ActivityCompat.requestPermissions(NewUnitActivity.this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            REQUEST_READ_CONTACT);
                }
            }
        });

        // Checking "empty unit" sets people count to "0", forces the owner type and locks both
        // fields. Unchecking unlocks them but keeps their values. The setText calls fire the
        // shared TextWatcher, so the button state updates.
        emptyUnitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isEmptyUnit = isChecked;
                if (isEmptyUnit) {
                    peopleCount.getTextInputEditText().setText("0");
                    peopleCount.setReadOnly(true);
                    selectedOccupantType = BuildingUnits.OccupantType.owner;
                    occupantType.setReadOnly(true);
                    occupantType.setValid(R.mipmap.form_field_icon_blue_building_unit_type_focus,
                            getResources().getColor(R.color.text_color_blue_valid));
                    occupantType.getTextInputEditText().setText(BuildingUnits.OccupantType.owner.toString());
                } else {
                    peopleCount.setReadOnly(false);
                    occupantType.setReadOnly(false);
                }
                setViewBySelectedOccupantType();
            }
        });

        // "Myself" fills the mobile from the stored MOBILE_NUMBER preference (empty if none) and
        // the name from a string resource, locks both fields and hides the contact button and SMS
        // checkbox. Unchecking clears both fields.
        myselfCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    occupantMobileNumber.getTextInputEditText().setText(Pref.get(NewUnitActivity.this, "MOBILE_NUMBER", ""));
                    occupantMobileNumber.setReadOnly(true);
                    occupantName.setReadOnly(true);
                    occupantName.getTextInputEditText().setText(getResources().getString(R.string.myself));
                    tenant_mobile_number_contact.setVisibility(View.GONE);
                    tenant_mobile_number_checkbox_layout.setVisibility(View.GONE);
                } else {
                    occupantMobileNumber.setReadOnly(false);
                    occupantName.setReadOnly(false);
                    tenant_mobile_number_contact.setVisibility(View.VISIBLE);
                    tenant_mobile_number_checkbox_layout.setVisibility(View.VISIBLE);
                    occupantName.getTextInputEditText().setText("");
                    occupantMobileNumber.getTextInputEditText().setText("");
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the button on every resume, for example after returning from the contact picker
        // or the camera.
        checkContinueEnabling();
    }

    TextWatcher ownerNameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (ownerName.getTextInputEditText().getText().length() > 0) {
                ownerName.setValid(R.mipmap.form_field_icon_blue_building_owner_name_focus,
                        getResources().getColor(R.color.text_color_blue_valid));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (ownerMobileNumber.getTextInputEditText().getText().length() == 11 ||
                    ownerMobileNumber.getTextInputEditText().getText().toString().startsWith("09")) {
                ownerMobileNumber.setValid(R.mipmap.form_field_icon_blue_building_owner_mobile_focus,
                        getResources().getColor(R.color.text_color_blue_valid));
                List<BuildingUnits> buildingUnitsList = BuildingUnits.all();
                for (BuildingUnits buildingUnits : buildingUnitsList) {
                    if (buildingUnits.ownerMobile.equals(ownerMobileNumber.getTextInputEditText().getText().toString())) {
                        ownerName.getTextInputEditText().setText(buildingUnits.ownerName);
                        ownerName.setValid(R.mipmap.form_field_icon_blue_building_owner_name_focus,
                                getResources().getColor(R.color.text_color_blue_valid));
                        ownerName.setReadOnly(true);
                        ownerName.getTextInputEditText().setTextColor(getResources().getColor(R.color.black_black));
                        continue;
                    }
                    ownerName.setReadOnly(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Shows the owner fields and landlord hints for a tenant and hides them for an owner. It needs
     * a non-null selectedOccupantType, because switching on a null enum throws
     * NullPointerException.
     */
    private void setViewBySelectedOccupantType() {
        switch (selectedOccupantType) {
            case tenant: {
                owner_mobile_number_layout.setVisibility(View.VISIBLE);
                ownerMobileNumber.setHint(getResources().getString(R.string.landlord_mobile));
                ownerName.setHint(getResources().getString(R.string.landlord_name));
                owner_mobile_number_checkbox.setVisibility(View.VISIBLE);
                ownerName.setVisibility(View.VISIBLE);
            }
            break;
            case owner: {
                owner_mobile_number_layout.setVisibility(View.GONE);
                owner_mobile_number_checkbox.setVisibility(View.GONE);
                ownerName.setVisibility(View.GONE);
            }
            break;

        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets an error message and a
     * scroll. For example, an empty unit number is reported even if the mobile is also wrong. A
     * mobile such as "9123456789" fails the format check because it lacks the "09" prefix. The
     * amount is required only for debt or creditor.
     */
    private void nextAction() {

        if (unitNumber.getTextInputEditText().getText().length() == 0) {
            unitNumber.setError(getResources().getString(R.string.error_unit_number));
            scrollview.smoothScrollTo(0, unitNumber.getTop());
        } else if (selectedOccupantType == null) {
            occupantType.setError(getResources().getString(R.string.enter_occupation_type));
            scrollview.smoothScrollTo(0, occupantType.getTop());
        } else if (occupantName.getTextInputEditText().length() == 0) {
            occupantName.setError(getResources().getString(R.string.error_tenant_name));
            scrollview.smoothScrollTo(0, occupantName.getTop());
        } else if (occupantMobileNumber.getTextInputEditText().length() == 0) {
            occupantMobileNumber.setError(getResources().getString(R.string.error_tenant_mobile_number));
            scrollview.smoothScrollTo(0, occupantMobileNumber.getTop());
        } else if (occupantMobileNumber.getTextInputEditText().getText().length() < 11 ||
                !occupantMobileNumber.getTextInputEditText().getText().toString().startsWith("09")) {
            occupantMobileNumber.setError(getResources().getString(R.string.error_correct_mobile_number));
            scrollview.smoothScrollTo(0, occupantMobileNumber.getTop());
        } else if (selectedType == null) {
            creditType.setError(getResources().getString(R.string.credit_type_error));
            scrollview.smoothScrollTo(0, creditType.getTop());
        } else if (selectedType != null && selectedType != CreditType.nothing &&
                creditAmount.getTextInputEditText().getText().length() == 0) {
            creditAmount.setError(getResources().getString(R.string.error_credit_amount));
            scrollview.smoothScrollTo(0, creditAmount.getTop());
        } else
            addOrUpdate();
    }

    /**
     * Applies the same rules as nextAction but only restyles the button and header image. Both
     * branches run the same mobile and name test; a type that matches neither branch leaves the
     * button as it was.
     */
    private void checkContinueEnabling() {

        if (selectedOccupantType == null || unitNumber.getTextInputEditText().getText().length() <= 0 ||
                !isFilledTypeComponent())
            disableContinue();
        else {
            if (selectedOccupantType.equals(BuildingUnits.OccupantType.owner)) {
                if (occupantMobileNumber.getTextInputEditText().getText().length() == 11 &&
                        occupantMobileNumber.getTextInputEditText().getText().toString().startsWith("09")
                        && occupantName.getTextInputEditText().getText().length() > 0) {
                    enableContinue();
                } else disableContinue();
            } else if (selectedOccupantType.equals(BuildingUnits.OccupantType.tenant)) {
                if (occupantMobileNumber.getTextInputEditText().getText().length() == 11 &&
                        occupantMobileNumber.getTextInputEditText().getText().toString().startsWith("09")
                        && occupantName.getTextInputEditText().getText().length() > 0)
                    enableContinue();
                else disableContinue();
            }
        }
    }

    /**
     * Returns true when no credit type is chosen or when nothing is chosen; for debt or creditor
     * it returns true only if an amount was typed. Because a null type returns true, the button
     * can look valid before a credit type is picked, while nextAction still stops on it.
     */
    private boolean isFilledTypeComponent() {
        if (selectedType == null || selectedType.equals(CreditType.nothing))
            return true;
        else if (selectedType == null || selectedType.equals(CreditType.nothing) ||
                creditAmount.getTextInputEditText().getText().length() <= 0) {
            return false;
        } else return true;
    }

    /**
     * The valid and invalid states also switch the header image between its active and inactive
     * mipmap.
     */
    private void enableContinue() {
        btn_continue.setValid();
        unitHeaderImage.setImageResource(R.mipmap.form_header_apartment_unit_active);
    }

    private void disableContinue() {
        btn_continue.setInvalid();
        unitHeaderImage.setImageResource(R.mipmap.form_header_apartment_unit);
    }

    /**
     * Copies the form into a unit object. For a tenant, occupant and owner data are kept separate;
     * for an owner, the occupant fields are stored as owner name and mobile and the occupant
     * fields stay unset.
     */
    private void addOrUpdate() {

        if (!updateMood) {
            // Add mode uses a new local object that shadows the thisBuildingUnit field, so the
            // field itself is never touched.
            final BuildingUnits thisBuildingUnit = new BuildingUnits();

            thisBuildingUnit.occupantType = selectedOccupantType;
            thisBuildingUnit.name = unitNumber.getTextInputEditText().getText().toString();

            if (selectedOccupantType.equals(BuildingUnits.OccupantType.tenant)) {
                thisBuildingUnit.occupantMobile = occupantMobileNumber.getTextInputEditText().getText().toString();
                thisBuildingUnit.occupantName = occupantName.getTextInputEditText().getText().toString();
                thisBuildingUnit.ownerMobile = ownerMobileNumber.getTextInputEditText().getText().toString();
                thisBuildingUnit.ownerName = ownerName.getTextInputEditText().getText().toString();
            } else {
                thisBuildingUnit.ownerMobile = occupantMobileNumber.getTextInputEditText().getText().toString();
                thisBuildingUnit.ownerName = occupantName.getTextInputEditText().getText().toString();
            }

            thisBuildingUnit.buildingId = thisBuilding.spBuildingId;

            // In add mode, people count is assigned only when text was entered; otherwise the
            // object keeps its initial value.
            if (peopleCount.getTextInputEditText().getText().length() > 0) {
                thisBuildingUnit.peopleCount = peopleCount.getTextInputEditText().getText().toString();
            }
            thisBuildingUnit.area = area.getTextInputEditText().getText().toString();
            thisBuildingUnit.rooms = rooms.getTextInputEditText().getText().toString();
            thisBuildingUnit.note = note.getTextInputEditText().getText().toString();
            thisBuildingUnit.setEmpty(isEmptyUnit);

            if (creditAmount.getTextInputEditText().getText().toString() != null &&
                    !creditAmount.getTextInputEditText().getText().toString().equals("")) {
                // The amount is sent without commas, e.g. "2,000" becomes "2000". An empty amount,
                // such as when nothing is chosen and the field is hidden, is sent as "0".
                addUnitToServer(thisBuildingUnit, first_credit_action,
                        NumberTextWatcherForThousand.trimCommaOfString(creditAmount.getTextInputEditText().getText().toString()),
                        sendSmsOccupant, sendSmsOwner, uploadedImageId);
            } else {
                addUnitToServer(thisBuildingUnit, first_credit_action, "0",
                        sendSmsOccupant, sendSmsOwner, uploadedImageId);
            }
        } else {

            // Edit mode writes the form into the loaded unit object itself.
            // BuildingUnits.createOrUpdate stores it locally only after the server accepts the
            // update.
            thisBuildingUnit.occupantType = selectedOccupantType;
            thisBuildingUnit.name = unitNumber.getTextInputEditText().getText().toString();

            if (selectedOccupantType.equals(BuildingUnits.OccupantType.tenant)) {
                thisBuildingUnit.occupantMobile = occupantMobileNumber.getTextInputEditText().getText().toString();
                thisBuildingUnit.occupantName = occupantName.getTextInputEditText().getText().toString();
                thisBuildingUnit.ownerMobile = ownerMobileNumber.getTextInputEditText().getText().toString();
                thisBuildingUnit.ownerName = ownerName.getTextInputEditText().getText().toString();
            } else {
                thisBuildingUnit.ownerMobile = occupantMobileNumber.getTextInputEditText().getText().toString();
                thisBuildingUnit.ownerName = occupantName.getTextInputEditText().getText().toString();
            }

            thisBuildingUnit.buildingId = thisBuilding.spBuildingId;

            try {
                thisBuildingUnit.peopleCount = peopleCount.getTextInputEditText().getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            thisBuildingUnit.area = area.getTextInputEditText().getText().toString();
            thisBuildingUnit.rooms = rooms.getTextInputEditText().getText().toString();
            thisBuildingUnit.note = note.getTextInputEditText().getText().toString();
            thisBuildingUnit.setEmpty(isEmptyUnit);
            // uploadedImageId is 0 when nothing was uploaded on this screen; in that case
            // updateUnitToServer leaves image_id out of the request.
            thisBuildingUnit.setImageSpId(uploadedImageId);

            updateUnitToServer(thisBuildingUnit);
        }
    }

    /**
     * Sends a create request. Required values are positional arguments and optional ones go in a
     * map. If ApiAccess.forceOnline returns true, the request is abandoned before anything is sent
     * and the progress indicator is removed again.
     */
    public void addUnitToServer(final BuildingUnits buildingUnit, String firstCreditAction,
                                String firstCreditAmount,
                                boolean sendSmsOccupant, boolean sendSmsOwner, final Long imageId) {

        startProgress(layoutProgressBar);

        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }

        HashMap<String, Object> options = new HashMap<>();
        if (buildingUnit.occupantType.equals(MergedUnit.OccupantType.owner)) {
            options.put("owner_sms", sendSmsOccupant ? "1" : "0");
        } else {
            options.put("tenant_sms", sendSmsOccupant ? "1" : "0");
            options.put("owner_sms", sendSmsOwner ? "1" : "0");
        }

        // The opening balance goes in as first_credit, next to the positional firstCreditAction,
        // whenever an amount string was passed in.
        if (firstCreditAmount != null) {
            options.put("first_credit", firstCreditAmount);
        }


        // imageId is a boxed Long and is compared by unboxing, so it must not be null;
        // uploadedImageId starts at 0L.
        if (imageId != 0) {
            options.put("image_id", imageId);
        }

        Call<Object> objectCall = RetrofitClient.getApiService(getContext()).addUnit("" + buildingUnit.occupantType.name(),
                "" + buildingUnit.buildingId,
                buildingUnit.ownerName,
                buildingUnit.ownerMobile,
                buildingUnit.occupantName,
                buildingUnit.occupantMobile,
                buildingUnit.name,
                buildingUnit.peopleCount,
                buildingUnit.area,
                buildingUnit.note,
                buildingUnit.rooms,
                firstCreditAction,
                buildingUnit.isEmpty ? "1" : "0",
                options
        );

        // On success, the body is converted back to JSON text with Gson so org.json can read
        // data.sp_building_unit_id and data.credit. The unit is then saved locally with create,
        // the unit view opens with its ids, and this screen finishes. A JSONException is only
        // printed and the user stays on the form.
        objectCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {

                    try {
                        String json = CustomGson.getGson().toJson(response.body());
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject jsonData = (JSONObject) jsonObject.get("data");
                        buildingUnit.setSpUnitId(jsonData.getLong("sp_building_unit_id"));
                        buildingUnit.setCredit(String.valueOf(jsonData.getLong("credit")));
                        buildingUnit.setImageSpId(imageId);
                        buildingUnit.create();

                        Intent intent = new Intent(NewUnitActivity.this, BuildingUnitViewActivity.class);
                        intent.putExtra("unit_id", buildingUnit.spUnitId);
                        intent.putExtra("this_building", thisBuilding.spBuildingId);
                        startActivity(intent);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    // On an unsuccessful response, the server's "msg" field is shown. Any failure
                    // to read or parse the error body falls back to the try_again text.
                    String message;
                    try {
                        String errorString = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorString);
                        message = (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = getString(R.string.try_again);
                    }
                    String title = getResources().getString(R.string.error);
                    new MaterialMessageDialog(NewUnitActivity.this, title, message, true).show();

                }
            }

            // Network failures close the progress indicator and show a generic retry dialog; the
            // form keeps its contents.
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                new MaterialMessageDialog(NewUnitActivity.this, getResources().getString(R.string.error),
                        getResources().getString(R.string.try_again), true).show();
            }
        });
    }

    /**
     * Sends an update. Names and mobiles are added to the options only when not null, so an
     * owner-type unit sends no tenant fields it never had. On success, the unit is stored with
     * createOrUpdate and the screen closes, returning to the previous one.
     */
    public void updateUnitToServer(final BuildingUnits buildingUnit) {

        startProgress(layoutProgressBar);

        if (ApiAccess.forceOnline(this, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }

        HashMap<String, String> options = new HashMap<>();
        if (buildingUnit.ownerName != null) {
            options.put("owner_name", buildingUnit.ownerName);
        }
        if (buildingUnit.ownerMobile != null) {
            options.put("owner_mobile", buildingUnit.ownerMobile);
        }
        if (buildingUnit.occupantName != null) {
            options.put("tenant_name", buildingUnit.occupantName);
        }
        if (buildingUnit.occupantMobile != null) {
            options.put("tenant_mobile", buildingUnit.occupantMobile);
        }
        if (buildingUnit.getImageSpId() != 0) {
            options.put("image_id", String.valueOf(buildingUnit.getImageSpId()));
        }

        Call<Object> objectCall = RetrofitClient.getApiService(getContext()).updateBuildingUnit(String.valueOf(buildingUnit.occupantType.name()),
                String.valueOf(buildingUnit.buildingId),
                String.valueOf(buildingUnit.spUnitId),
                buildingUnit.name,
                buildingUnit.peopleCount,
                buildingUnit.area,
                buildingUnit.note,
                buildingUnit.rooms,
                buildingUnit.isEmpty ? "1" : "0",
                options
        );

        objectCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);

                if (response.isSuccessful() && response.body() != null) {
                    BuildingUnits.createOrUpdate(buildingUnit);
                    finish();
                } else {
                    String message;
                    try {
                        String errorString = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorString);
                        message = (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = getString(R.string.try_again);
                    }
                    String title = getResources().getString(R.string.error);
                    new MaterialMessageDialog(NewUnitActivity.this, title, message, true).show();

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                new MaterialMessageDialog(NewUnitActivity.this, getResources().getString(R.string.error),
                        getResources().getString(R.string.try_again), true).show();
            }
        });
    }

    /**
     * Each tap sets the adapter, closes the keyboard, shows the occupant panel in the shared sheet
     * and attaches the item click handler. The sheet toggle is posted 100 ms later, after these
     * visibility changes.
     */
    void initOccupantTypeMaterialSelectField() {

        occupantType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewOccupantType.setAdapter(unitTypeAdapter);
                closeKeyboard(NewUnitActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    }
                }, 100);
                recyclerViewCreditType.setVisibility(View.GONE);
                select_upload.setVisibility(View.GONE);
                recyclerViewOccupantType.setVisibility(View.VISIBLE);

                RecyclerItemClickListener.attach(recyclerViewOccupantType, new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                occupantMobileNumber.getTextInputEditText().requestFocus();
                                // setText fires the shared TextWatcher before selectedOccupantType
                                // is updated on the next line, so the watcher still sees the old
                                // type. That is why checkContinueEnabling runs again at the end.
                                occupantType.getTextInputEditText().setText(unitTypeAdapter.occupantType.get(position).toString());
                                occupantType.setValid(R.mipmap.form_field_icon_blue_building_unit_type_focus,
                                        getResources().getColor(R.color.text_color_blue_valid));

                                selectedOccupantType = unitTypeAdapter.occupantType.get(position);

                                if (selectedOccupantType != null) {
                                    setViewBySelectedOccupantType();
                                }
                                checkContinueEnabling();
                            }
                        }
                ));

            }
        });

    }

    /**
     * The list order is debt, creditor, nothing, and the clicked position indexes
     * adapter.creditTypeList. Debt and creditor show the amount field and move focus to it;
     * nothing hides the field and moves focus to people count.
     */
    void initCreditTypeMaterialSelectField() {
        List<CreditType> creditTypeList = new ArrayList<>();
        creditTypeList.add(CreditType.debt);
        creditTypeList.add(CreditType.creditor);
        creditTypeList.add(CreditType.nothing);

        adapter = new UnitCreditAdapter(this, creditTypeList);
        creditType.getClickableView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewCreditType.setAdapter(adapter);
                closeKeyboard(NewUnitActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MaterialSelectField.toggleBottomSheetHalf(sheetBehavior);
                    }
                }, 100);
                recyclerViewCreditType.setVisibility(View.VISIBLE);
                recyclerViewOccupantType.setVisibility(View.GONE);
                select_upload.setVisibility(View.GONE);

                RecyclerItemClickListener.attach(recyclerViewCreditType, new RecyclerItemClickListener(getActivity(),
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                // As with the occupant type, the TextWatcher fires here before
                                // selectedType is assigned, so the explicit checkContinueEnabling
                                // call at the end is what reflects the new choice.
                                creditType.getTextInputEditText().setText(adapter.creditTypeList.get(position).toString());
                                creditType.setValid(R.mipmap.form_field_icon_blue_unit_balance_focus,
                                        getResources().getColor(R.color.text_color_blue_valid));

                                selectedType = adapter.creditTypeList.get(position);
                                if (selectedType.equals(CreditType.debt)) {
                                    first_credit_action = "decrease";

                                    creditAmount.setVisibility(View.VISIBLE);
                                    creditAmount.getTextInputEditText().requestFocus();
                                } else if (selectedType.equals(CreditType.creditor)) {
                                    first_credit_action = "increase";
                                    creditAmount.setVisibility(View.VISIBLE);
                                    creditAmount.getTextInputEditText().requestFocus();
                                } else {
                                    first_credit_action = "nothing";
                                    creditAmount.setVisibility(View.GONE);
                                    peopleCount.getTextInputEditText().requestFocus();
                                }
                                checkContinueEnabling();
                            }
                        }
                ));
            }
        });
    }

    /**
     * Back first closes the bottom sheet if any panel is showing; only a second press leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {

        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        else super.onBackPressed();
    }

    /**
     * Strips every non-digit character by removing all its occurrences, e.g. "0912 345-6789"
     * becomes "09123456789". A number such as "+98 912 345 6789" becomes "989123456789" and then
     * fails the "09" check.
     */
    public String removeCharsFromNumber(String number) {
        for (char c : number.toCharArray()) {
            if (!Character.isDigit(c)) {
                number = number.replace(String.valueOf(c), "");
            }
        }
        return number;
    }

    /**
     * For contact results, the picked contact's _id and has_phone_number are read. If the contact
     * has a number, every phone row for that contact is cleaned and either written to the
     * requesting field or rejected; with several numbers, the last row processed decides the
     * field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CONTACT_LIST_OWNER || requestCode == REQUEST_CODE_CONTACT_LIST_OCCUPNAT) {
            if (resultCode == RESULT_OK) {
                // The contact query assumes data and the cursor are non-null. Both cursors are
                // closed once read.
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                    String number = cursor.getString(cursor.getColumnIndex("has_phone_number"));

                    // has_phone_number is read as text and parsed; only the value 1 leads to the
                    // phone lookup.
                    int hasNumber = Integer.valueOf(number);
                    if (hasNumber == 1) {
                        Cursor response = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                new String[]{contactId}, null);
                        while (response.moveToNext()) {
                            String num = response.getString(response.getColumnIndex("data1"));
                            num = removeCharsFromNumber(num);
                            switch (requestCode) {
                                case REQUEST_CODE_CONTACT_LIST_OWNER: {
                                    // Numbers shorter than 11 digits or without the "09" prefix
                                    // are rejected and the field is cleared. Longer numbers pass
                                    // this test, but the field's 11-character LengthFilter also
                                    // applies to setText.
                                    if (num.length() < 11 || !num.startsWith("09")) {
                                        ownerMobileNumber.setError(getResources()
                                                .getString(R.string.error_contact_number_no_valid));
                                        ownerMobileNumber.getTextInputEditText().setText("");
                                    } else {
                                        ownerMobileNumber.getTextInputEditText().setText(num);
                                    }
                                }
                                break;
                                case REQUEST_CODE_CONTACT_LIST_OCCUPNAT: {
                                    if (num.length() < 11 || !num.startsWith("09")) {
                                        occupantMobileNumber.setError(getResources()
                                                .getString(R.string.error_contact_number_no_valid));
                                        occupantMobileNumber.getTextInputEditText().setText("");
                                    } else {
                                        occupantMobileNumber.getTextInputEditText().setText(num);
                                    }
                                }
                                break;
                            }
                        }
                        response.close();
                    } else {
                        // A contact with no phone number gets a separate error message, and the
                        // target field is cleared.
                        switch (requestCode) {
                            case REQUEST_CODE_CONTACT_LIST_OWNER: {
                                ownerMobileNumber.setError(getResources()
                                        .getString(R.string.error_contact_number));
                                ownerMobileNumber.getTextInputEditText().setText("");
                            }
                            break;
                            case REQUEST_CODE_CONTACT_LIST_OCCUPNAT: {
                                occupantMobileNumber.setError(getResources()
                                        .getString(R.string.error_contact_number));
                                occupantMobileNumber.getTextInputEditText().setText("");
                            }
                            break;
                        }
                    }
                }
                cursor.close();
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 2000)
                onSelectFromGalleryResult(data);
            else if (requestCode == 1000) {
                onCaptureImageResult(data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // For contacts, the actual permission state is checked rather than grantResults, and
            // the picker opens with the code saved in pendingContactRequestCode.
            case REQUEST_READ_CONTACT:
                //If permission is granted
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    try {
                        //Read the contacts
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, pendingContactRequestCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                break;
            // Codes 200 and 300 are the camera and storage requests made by the two photo methods;
            // when the first result is granted, the matching intent is launched.
            case 200:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 1000);

                }
                break;
            case 300:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select File"), 2000);

                }
                break;
        }
    }

    /**
     * Launches the capture intent with code 1000 when CAMERA is granted; otherwise it requests
     * CAMERA under code 200, which onRequestPermissionsResult picks up.
     */
    private void takePhotoFromCamera() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 1000);
        } else {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.CAMERA}, 200);
        }
    }

    /**
     * Opens a chooser for any image type with code 2000 when READ_EXTERNAL_STORAGE is granted;
     * otherwise it requests the permission under code 300.
     */
    private void pickPhotoFromGalley() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), 2000);
        } else {
            ActivityCompat.requestPermissions(this, new String[]
                    {Manifest.permission.READ_EXTERNAL_STORAGE}, 300);
        }
    }

    /**
     * Cancelling the dialog does nothing, so the image is dropped and the upload tile stays.
     * Accepting swaps the tile for a round preview and uploads the bitmap through a Uri from
     * ImageUtil.getImageUri to the base_url resource plus the upload path.
     */
    protected void showConfirmImageDialog(final Bitmap bitmap) {
        new ConfirmImageDialog(this, false, bitmap, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }, new ConfirmImageDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialog) {
                upload_image_layout.setVisibility(View.GONE);
                idCardImageView.setVisibility(View.VISIBLE);
                idCardImageView.setImageBitmap(bitmap);
                uploadFile(NewUnitActivity.this, getString(R.string.base_url) + "api/v1/upload_and_add_image_log", ImageUtil.getImageUri(NewUnitActivity.this, bitmap));
            }
        }).show();
    }

    /**
     * Resolves the Uri to a file path, compresses the file and posts it as multipart part "image"
     * with the literal "unit" argument. On success, it shows the server's msg, stores the returned
     * image id in uploadedImageId for the later unit request and moves the bar to 80.
     */
    private void uploadFile(final Context context, String url, Uri fileUri) {
        File file = new File(ImageUtil.getRealPathFromURI(NewUnitActivity.this, fileUri));
        file = ImageUtil.compressImageFile(NewUnitActivity.this, file);
        UploadServiceGenerator uploadServiceGenerator = new UploadServiceGenerator(this);
        UploadAPI uploadAPI = uploadServiceGenerator.createService(UploadAPI.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        final MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestBody);
        Call<com.lannedor.billpay.models.ResponseBody> call = uploadAPI.upload(url, "unit", body);
        call.enqueue(new Callback<com.lannedor.billpay.models.ResponseBody>() {
            @Override
            public void onResponse(Call<com.lannedor.billpay.models.ResponseBody> call, Response<com.lannedor.billpay.models.ResponseBody> response) {
                if (response.isSuccessful()) {
                    MessageToast messageToast = new MessageToast(context, response.body().msg + "");
                    messageToast.show(Toast.LENGTH_SHORT);
                    com.lannedor.billpay.models.ResponseBody.DataObj dataObj = response.body().data;
                    uploadedImageId = dataObj.getUser_image_id();
                    setUploadProgress(80);
                } else {
                    // On a rejected or failed upload, the preview is hidden, the upload tile comes
                    // back and becomes clickable again, and a retry toast appears; uploadedImageId
                    // keeps its previous value.
                    upload_image_layout.setVisibility(View.VISIBLE);
                    idCardImageView.setVisibility(View.GONE);
                    disableProgress();
                    MessageToast messageToast = new MessageToast(context, context.getString(R.string.try_again));
                    messageToast.show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<com.lannedor.billpay.models.ResponseBody> call, Throwable t) {
                Log.v(TAG, "uploadFile failed");
                upload_image_layout.setVisibility(View.VISIBLE);
                idCardImageView.setVisibility(View.GONE);
                disableProgress();
                MessageToast messageToast = new MessageToast(context, context.getString(R.string.try_again));
                messageToast.show(Toast.LENGTH_SHORT);

            }
        });
    }

    /**
     * Directly sets the upload bar. Only uploadFile calls it, passing 80 after a successful
     * upload.
     */
    void setUploadProgress(int progress) {
        uploadProgressBar.setProgress(progress);
    }

    /**
     * Decodes the full picked image into a bitmap. Null data is ignored, and a read error shows a
     * retry toast instead of the dialog.
     */
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                if (bm != null) {
                    showConfirmImageDialog(bm);
                }
            } catch (IOException e) {
                e.printStackTrace();
                MessageToast messageToast = new MessageToast(this, getString(R.string.try_again));
                messageToast.show(Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Takes the bitmap from the intent's "data" extra, which ACTION_IMAGE_CAPTURE returns as a
     * thumbnail. A file named after the current time in milliseconds is created on external
     * storage, and write errors are only printed. The confirmation dialog always receives the
     * thumbnail bitmap.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        showConfirmImageDialog(thumbnail);
    }

    /**
     * Toggles only whether the upload tile accepts taps. disableProgress makes it clickable again
     * after a failed upload.
     */
    private void enableProgress() {
        upload_image_layout.setClickable(false);
    }

    private void disableProgress() {
        upload_image_layout.setClickable(true);

    }
}
