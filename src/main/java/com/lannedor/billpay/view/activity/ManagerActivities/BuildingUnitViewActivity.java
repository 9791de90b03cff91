/*
 * Shows one building unit to its manager and lets them edit, re-budget or delete it. ui_init reads
 * the building and unit ids from the launching Intent, loads both records from the local database,
 * and wires up the views, popup menus and dialogs. Each onResume fetches the unit from the server.
 * parseBuildingUnitString copies the reply into thisUnit and the in-memory thisBuilding, saves the
 * unit and fills the charge and credit-log lists, then setView fills the remaining views and, with
 * location permission, the map. Every edit is sent to the server and then triggers a fresh fetch.
 * The embedded MapView receives each activity lifecycle call it needs, forwarded from the matching
 * override.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.PayedCharge;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.UnitPayHistoryAdapter;
import com.lannedor.billpay.view.adapter.SimpleItemAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.AddNoteDialog;
import com.lannedor.billpay.view.dialog.DialogConfirm;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.dialog.WidgetHelpDialog;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.DetailsView;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so that showMap can pass this activity to getMapAsync. The
 * activity is also registered as the app bar's offset listener, and onOffsetChanged below ignores
 * the offsets.
 */
public class BuildingUnitViewActivity extends BaseParallexActivity implements OnMapReadyCallback {
    /**
     * Intent extra key under which the full credit-log list is handed to UnitCreditLogsActivity
     * when the factors section is tapped.
     */
    public final static String UNIT_CREDIT_LOG_LIST = "unit_credit_log_list";
    /**
     * Intent extra key for the local unit id. When it is absent, unitId keeps its -1 default and
     * ui_init calls finish().
     */
    public final static String UNIT_ID = "unit_id";
    NestedScrollView nestedScrollView;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    CircleImageView collapseIcon;
    TextView collapseSubTitle, collapseTitle;
    protected ToolsActionBarView actionBarView;
    protected TextView houseArea;
    protected TextView houseMembers;
    protected TextView houseRooms;
    protected MapView mapView;
    protected DrawerLayout mDrawerLayout;
    /**
     * Holds the savedInstanceState given to onCreate, so that ui_init can pass it to
     * mapView.onCreate.
     */
    Bundle thisBundle;
    ImageView plusWater, plusElec, plusGas, noteImg;
    TextView arcTextWater, arcTextElec, arcTextGas, empty_tag, noteText;
    View empty_charge, empty_credit_log;
    WidgetLayout merged_unit_charges, merged_unit_factors, merged_unit_note, merged_unit_properties, merged_unit_occupant_properties;
    View layoutDisable, layoutProgressBar, permission_status;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept as a field because the accept listener reads its EditText through this field rather
     * than through the DialogInterface it receives.
     */
    DialogConfirm dialog;
    AddNoteDialog addNoteDialog;

    RecyclerView recyclerViewCreditLog, recyclerViewCharges;
    TextView permission_status_name;

    /**
     * Loaded from the local database in ui_init. parseBuildingUnitString later overwrites its
     * latitude and longitude in memory, and onMapReady reads them.
     */
    Building thisBuilding;
    /**
     * Loaded from the local database in ui_init. Each server fetch overwrites its fields and saves
     * it, and every edit sends this same instance to the server.
     */
    BuildingUnits thisUnit;

    DetailsView unitOccupantName, unitOccupantMobile, unitOwnerName, unitOwnerMobile, credit, unitType;
    /**
     * Sentinel -1 means no unit id was supplied. ui_init then calls finish().
     */
    long unitId = -1;
    protected boolean isMain = false;
    protected boolean handleBackKey = true;
    /**
     * Set once the coarse-location request is denied or cancelled. After that, setView stops
     * asking again for the lifetime of this activity instance.
     */
    boolean denyShowMap = false;
    /**
     * Holds every credit-log entry from the latest parse that contained logs. Only the first three
     * entries go to the on-screen preview, and this full list is what the show-all click passes
     * on.
     */
    ArrayList<PayedCharge> creditLogList = new ArrayList<>();

    @Override
    public void onStart() {
        // The tag is assigned before super.onStart(), so the base class already has it during its
        // own onStart.
        activityTAG = "BuildingUnitViewActivity";
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs first. The bundle is then stored before ui_init, because ui_init
        // hands it to the MapView.
        thisBundle = savedInstanceState;
        ui_init();
    }

    /**
     * Inflates the layout, resolves the building and unit from the Intent extras and local
     * storage, and attaches every click, menu and refresh listener. No server data is loaded here;
     * that happens in onResume.
     */
    protected void ui_init() {
        isMain = false;
        handleBackKey = true;
        setContentView(R.layout.activity_unit_view);

        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The support action bar is installed only on Lollipop and later. Its title and home
        // button are left to the custom ToolsActionBarView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        // Can run before thisUnit is loaded because its click listeners read thisUnit and
        // thisBuilding only when they are tapped.
        initActionBar();

        // "this_building" holds a local building id, with -1 as the default. A null result from
        // Building.get leads to finish() below.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (getIntent().hasExtra(UNIT_ID))
            unitId = getIntent().getLongExtra(UNIT_ID, -1);
        if (unitId == -1)
            finish();

        if (thisBuilding == null)
            finish();

        // The unit is looked up by the local id taken from the UNIT_ID extra.
        thisUnit = BuildingUnits.get(unitId);
        if (thisUnit == null)
            finish();


        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The expanded title is made transparent so the collapsing-toolbar title only becomes
        // readable once the app bar collapses. The collapsed title is shown in white,
        // right-aligned.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        // Registers this activity for app bar offset callbacks, which onOffsetChanged receives.
        appBarLayout.addOnOffsetChangedListener(this);


        houseArea = (TextView) findViewById(R.id.house_area);
        houseMembers = (TextView) findViewById(R.id.house_members);
        houseRooms = (TextView) findViewById(R.id.house_rooms);
        mapView = (MapView) findViewById(R.id.houseMapImage);
        layoutDisable = findViewById(R.id.layoutDisable);
        stopDisable();
        layoutDisable.setOnClickListener(v -> stopDisable());
        // Any exception from the MapView's onCreate is only printed, and the rest of the screen
        // setup continues.
        try {
            mapView.onCreate(thisBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        collapseIcon = (CircleImageView) findViewById(R.id.collapse_layout_icon);
        collapseSubTitle = (TextView) findViewById(R.id.collapse_layout_subtitle);
        collapseTitle = (TextView) findViewById(R.id.collapse_layout_title);
        empty_tag = (TextView) findViewById(R.id.empty_tag);
        noteText = (TextView) findViewById(R.id.note_textview);
        noteImg = (ImageView) findViewById(R.id.empty_note_imageview);
        arcTextWater = (TextView) findViewById(R.id.arc_text_water);
        arcTextElec = (TextView) findViewById(R.id.arc_text_elec);
        arcTextGas = (TextView) findViewById(R.id.arc_text_gas);
        plusWater = (ImageView) findViewById(R.id.plus_water);
        plusElec = (ImageView) findViewById(R.id.plus_elec);
        plusGas = (ImageView) findViewById(R.id.plus_gas);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        empty_charge = (View) findViewById(R.id.empty_charge);
        empty_credit_log = (View) findViewById(R.id.empty_credit_log);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        appBarLayout.addOnOffsetChangedListener(this);
        recyclerViewCreditLog = findViewById(R.id.list_credit_log);

        // Both lists use a vertical LinearLayoutManager. Their adapters are created only after a
        // server reply is parsed.
        recyclerViewCreditLog.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewCreditLog.setItemAnimator(new DefaultItemAnimator());

        recyclerViewCharges = findViewById(R.id.list_charges);
        recyclerViewCharges.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewCharges.setItemAnimator(new DefaultItemAnimator());

        permission_status = (View) findViewById(R.id.permission_status);
        permission_status_name = (TextView) findViewById(R.id.permission_status_name);
        // The status row is always shown. Its label text is filled from the server's
        // permission_status value during parsing.
        permission_status.setVisibility(View.VISIBLE);

        unitOccupantMobile = (DetailsView) findViewById(R.id.occupant_mobile);
        unitOccupantName = (DetailsView) findViewById(R.id.occupant_name);
        unitOwnerName = (DetailsView) findViewById(R.id.owner_name);
        unitOwnerMobile = (DetailsView) findViewById(R.id.owner_mobile);
        credit = (DetailsView) findViewById(R.id.credit);
        unitType = (DetailsView) findViewById(R.id.unit_type);
        merged_unit_occupant_properties = (WidgetLayout) findViewById(R.id.merged_unit_occupant_properties);
        merged_unit_properties = (WidgetLayout) findViewById(R.id.merged_unit_properties);
        merged_unit_charges = (WidgetLayout) findViewById(R.id.merged_unit_charges);
        merged_unit_factors = (WidgetLayout) findViewById(R.id.merged_unit_factors);
        // The factors section's right button becomes a transparent "show all" button.
        // parseBuildingUnitString shows it only when at least one credit-log entry exists.
        merged_unit_factors.getButtonRight().setTransparent();
        merged_unit_factors.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        merged_unit_factors.getButtonRight().getTextView().setText(getResources().getString(R.string.show_all));
        // Tapping the factors section opens the full log screen with whatever creditLogList holds
        // at click time, which is the most recently parsed list.
        merged_unit_factors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BuildingUnitViewActivity.this, UnitCreditLogsActivity.class);
                intent.putExtra(UNIT_CREDIT_LOG_LIST, creditLogList);
                startActivity(intent);
            }
        });
        // The budget menu has two actions. One edits the unit's credit through an input dialog;
        // the other opens ChangeUnitBudgetActivity.
        merged_unit_factors.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(BuildingUnitViewActivity.this, R.style.menuStyle);
                PopupMenu popup = new PopupMenu(ctw, v);//Creating the instance of PopupMenu
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_unit_Budget:
                                // The dialog carries a text input for the amount. Empty input is
                                // ignored. Commas are stripped before the value is passed on, so
                                // "1,500,000" becomes "1500000", which changeUnitCredit then
                                // parses as 1500000.
                                dialog = new DialogConfirm(getResources().getString(R.string.edit_unit_budget), "", true, false,
                                        BuildingUnitViewActivity.this, true, null, new DialogConfirm.OnAcceptListener() {
                                    @Override
                                    public void onAccept(DialogInterface dialog) {
                                        EditText editText = (EditText) BuildingUnitViewActivity.this.dialog.findViewById(R.id.edittext);
                                        if (editText.getText().toString().length() > 0)
                                            changeUnitCredit(BuildingUnitViewActivity.this, thisUnit, NumberTextWatcherForThousand.trimCommaOfString(editText.getText().toString()));
                                    }
                                }, true, getResources().getString(R.string.amount));
                                dialog.show();
                                return true;
                            case R.id.archive_unit_Budget:
                                // ChangeUnitBudgetActivity receives the server-side ids,
                                // spBuildingId and spUnitId, not the local ids this activity was
                                // started with.
                                Intent intent = new Intent(getActivity(), ChangeUnitBudgetActivity.class);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                intent.putExtra("building_unit_Id", thisUnit.spUnitId);
                                startActivity(intent);
                                return true;
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.unit_budget_menu);//Inflating the Popup using xml file
                popup.show();//displaying the popup
            }
        });
        merged_unit_note = (WidgetLayout) findViewById(R.id.merged_unit_note);
        // The edit action opens NewUnitActivity for this unit, passing the server-side unit and
        // building ids.
        merged_unit_occupant_properties.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(BuildingUnitViewActivity.this, R.style.menuStyle);
                PopupMenu popup = new PopupMenu(ctw, v);//Creating the instance of PopupMenu
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_merged_unit:
                                Intent intent = new Intent(BuildingUnitViewActivity.this, NewUnitActivity.class);
                                intent.putExtra("building_unit_Id", thisUnit.spUnitId);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                                return true;
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.merged_unit_properties_section_menu);//Inflating the Popup using xml file
                popup.show();//displaying the popup
            }
        });
        // The charges section has no popup menu.
        merged_unit_charges.getMenuIcon().setVisibility(View.GONE);
        // Same edit action as the occupant section: it opens NewUnitActivity with the server-side
        // ids.
        merged_unit_properties.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(BuildingUnitViewActivity.this, R.style.menuStyle);
                PopupMenu popup = new PopupMenu(ctw, v);//Creating the instance of PopupMenu
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_merged_unit:
                                Intent intent = new Intent(BuildingUnitViewActivity.this, NewUnitActivity.class);
                                intent.putExtra("building_unit_Id", thisUnit.spUnitId);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                                return true;
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.merged_unit_properties_section_menu);//Inflating the Popup using xml file
                popup.show();//displaying the popup
            }
        });
        merged_unit_occupant_properties.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(BuildingUnitViewActivity.this, R.style.menuStyle);
                PopupMenu popup = new PopupMenu(ctw, v);//Creating the instance of PopupMenu
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_merged_unit:
                                Intent intent = new Intent(BuildingUnitViewActivity.this, NewUnitActivity.class);
                                intent.putExtra("building_unit_Id", thisUnit.spUnitId);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                                return true;
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.merged_unit_properties_section_menu);//Inflating the Popup using xml file
                popup.show();//displaying the popup
            }
        });
        merged_unit_note.getButtonRight().setVisibility(View.VISIBLE);
        merged_unit_note.getButtonRight().setTransparent();
        merged_unit_note.getButtonRight().getIcon().setImageResource(R.mipmap.icon_edit_box);
        merged_unit_note.getButtonRight().getTextView().setText(getResources().getString(R.string.add_edit_note));
        // Opens the note dialog prefilled with the current note. On accept, the note is set on
        // thisUnit in memory and the whole unit is sent to the server. The unit's update() is
        // called only after the server accepts the change.
        merged_unit_note.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNoteDialog = new AddNoteDialog(BuildingUnitViewActivity.this, true, null, new AddNoteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog, String text) {
                        thisUnit.setNote(text);
                        updateUnitToServer(thisUnit);
                    }
                }, thisUnit.note, getResources().getString(R.string.enter_note));
                addNoteDialog.show();
                // The soft keyboard is forced open. This is done after show(), once the dialog has
                // a window to configure.
                addNoteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        merged_unit_note.getMenuIcon().setVisibility(View.GONE);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
        // A pull starts a server fetch and then stops the swipe spinner at once, without waiting
        // for the reply. Loading is shown through layoutProgressBar instead.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUnitDataFromServer(BuildingUnitViewActivity.this, thisUnit);
                refreshItems();
            }
        });
        // Tapping the status row opens a help dialog explaining the permission states.
        permission_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = getResources().getString(R.string.help_status);
                WidgetHelpDialog dialog = new WidgetHelpDialog(BuildingUnitViewActivity.this, description);
                dialog.setTitle(getResources().getString(R.string.help));
                dialog.show();
            }
        });
    }

    /**
     * Does no loading of its own; it only ends the pull-to-refresh animation.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        // Stop refresh animation
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's lifecycle callbacks forwarded to it. onCreate, onStart,
        // onResume, onPause, onStop, onSaveInstanceState, onDestroy and onLowMemory are each
        // passed on.
        mapView.onResume();
        // The unit is fetched again on every resume. Changes made in NewUnitActivity or
        // ChangeUnitBudgetActivity therefore appear when the user returns here.
        getUnitDataFromServer(this, thisUnit);
    }

    @Override
    public void onPause() {
        // The MapView is paused before the activity itself.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map state is written into the same bundle, after the base class has saved its own
        // state.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * This method is used to add actions to views like buttons and click listeners, etc.
     */
    private void initActionBar() {
        // Every action-bar button is set up only when the custom action bar view exists in the
        // layout.
        if (actionBarView != null) {
            actionBarView.getAction().setVisibility(View.GONE);
            actionBarView.getTxt().setVisibility(View.GONE);
            actionBarView.getMenu().setImageResource(R.mipmap.ic_menu_white_48dp);
            actionBarView.getMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu button toggles the drawer that slides in from the right edge.
                    if (!mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.openDrawer(Gravity.RIGHT);
                    } else {
                        mDrawerLayout.closeDrawer(Gravity.RIGHT);

                    }
                }
            });
            actionBarView.getDelete().setVisibility(View.VISIBLE);
            actionBarView.getDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation message inserts the unit name into the are_you_sure text.
                    // Only an accept starts the server delete.
                    new MaterialDeleteDialog(BuildingUnitViewActivity.this, getResources().getString(R.string.delete),
                            String.format(getResources().getString(R.string.are_you_sure), "واحد " + thisUnit.name), true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            deleteUnitFromServer(BuildingUnitViewActivity.this, thisUnit, layoutProgressBar);
                        }
                    }).show();

                }
            });
            actionBarView.getEdit().setVisibility(View.VISIBLE);
            actionBarView.getEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit button opens NewUnitActivity with the server-side unit and building
                    // ids, like the section menus do.
                    Intent intent = new Intent(BuildingUnitViewActivity.this, NewUnitActivity.class);
                    intent.putExtra("building_unit_Id", thisUnit.spUnitId);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                }
            });
            actionBarView.getBack().setVisibility(View.VISIBLE);
            actionBarView.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onBackPressed, which finishes this activity directly.
                    onBackPressed();
                }
            });
        }
    }

    /**
     * This method is used to update TextViews with necessary data.
     */
    private void setCreditText(String credit, DetailsView detailsView) {
        // Skips both null and the literal text "null". In either case the credit view keeps its
        // previous text. setView passes thisUnit.credit, so the parameter and the field hold the
        // same value.
        if (credit != null && !credit.equals("null")) {
            // The sign decides the format. For example, -250000 is shown as the
            // thousands-separated absolute value 250000, with a minus before the currency label,
            // in red. A value of 0 or more is shown unsigned, in green.
            if (Long.parseLong(credit) >= 0)
                detailsView.getContentView().setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(thisUnit.credit))) + " ریال");
            else {
                detailsView.getContentView().setText(Utils.addThousandsSeparator(Long.valueOf(Math.abs(Long.parseLong(thisUnit.credit)))) + "- ریال");
            }
            detailsView.getContentView().setTextColor(Long.parseLong(thisUnit.credit) >= 0 ? getResources().getColor(R.color.green_text_color) : getResources().getColor(R.color.red_text_color));
        }
    }

    /**
     * This method shows the map of the building location.
     */
    protected void showMap() {
        // Makes the map visible and requests the GoogleMap asynchronously. Markers are added in
        // onMapReady.
        mapView.setVisibility(View.VISIBLE);
        if (mapView != null)
            mapView.getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView is destroyed after the activity's own teardown.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Low-memory notices are passed to the MapView as well.
        mapView.onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request code 2 is the code setView uses for the coarse-location request.
        switch (requestCode) {

            case 2: {
                // A grant shows the map. A denial, or an empty result from a cancelled request,
                // sets denyShowMap so setView does not ask again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMap();
                } else {
                    denyShowMap = true;
                }
            }

        }

    }

    /**
     * This acts as a callback when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        new Handler().postDelayed(() -> {
            Log.e("asdasd", thisBuilding.longitude + "");
        }, 2000);
        // A marker is placed only when both stored coordinates are non-zero. A building whose
        // latitude or longitude is exactly 0 is treated as having no location.
        if (googleMap != null && thisBuilding.latitude != 0 && thisBuilding.longitude != 0) {

            Log.e("asdasd", thisBuilding.longitude + "");
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(thisBuilding.latitude, thisBuilding.longitude));
            options.title(thisUnit.name);
            options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_icon));
            final Marker marker = googleMap.addMarker(options);
            // The info window, titled with the unit name, is opened right away instead of waiting
            // for a tap on the marker.
            marker.showInfoWindow();
            // The camera moves to the building at zoom level 10. The my-location button is then
            // disabled.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(thisBuilding.latitude, thisBuilding.longitude), 10));
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /**
     * The progress overlay starts at once. When ApiAccess.forceOnline returns true, no request is
     * sent and the overlay is stopped again.
     */
    public void deleteUnitFromServer(Context context, BuildingUnits buildingUnits, View layoutProgressBar) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        // The delete is addressed by the unit's server id, spUnitId.
        Call<Object> call = RetrofitClient.getApiService(context).deleteBuildingUnitData(buildingUnits.spUnitId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                // Success needs both a 2xx status and a non-null body. Only then is the local
                // record deleted and the screen closed.
                if (response.isSuccessful() && response.body() != null) {
                    buildingUnits.delete();
                    finish();
                } else {
                    String message;
                    try {
                        // The server's message is taken from the "msg" field of the JSON error
                        // body. Any failure along the way falls back to try_again: no error body,
                        // invalid JSON, a missing key, or a non-string value.
                        String errorBody = response.errorBody().string();
                        message = (String) new JSONObject(errorBody).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, title, message, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                BaseActivity.stopProgress(layoutProgressBar);
                String message = context.getString(R.string.try_again);
                // Network-level failures get a short toast instead of the dialog used for server
                // errors.
                new MessageToast(context, message).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Fetches the unit by its server id with admin=true. On success the reply is parsed into
     * thisUnit and the screen is redrawn.
     */
    private void getUnitDataFromServer(Context context, BuildingUnits unit) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("admin", "true");
        Call<Object> call = RetrofitClient.getApiService(context).getHouseBuildingsUnitData(unit.spUnitId, params);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The raw reply is stored on the unit together with a fetch timestamp. The
                        // Gson-deserialized body is turned back into JSON text so org.json can
                        // walk it.
                        thisUnit.setJsonObjectString(CustomGson.getGson().toJson(response.body()));
                        thisUnit.setLastUpdate(new Date());
                        JSONObject obj2 = new JSONObject(CustomGson.getGson().toJson(response.body()));
                        // The unit data sits under the top-level "data" object. A JSONException
                        // here or in parsing is printed, and the screen keeps its previous
                        // contents.
                        JSONObject objectBuilding = (JSONObject) obj2.get("data");
                        parseBuildingUnitString(objectBuilding);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String message;
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        message = (String) jObjError.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = context.getString(R.string.try_again);
                    }
                    // Fetch errors are shown as a toast, while edit and delete errors use a
                    // dialog.
                    new MessageToast(context, message).show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable throwable) {
                BaseActivity.stopProgress(layoutProgressBar);
                String message = context.getString(R.string.try_again);
                new MessageToast(context, message).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * The unit object sits under the key "0" inside "data". Each field is copied only when its key
     * is present, so absent keys leave the previous local values in place.
     */
    public void parseBuildingUnitString(JSONObject objectUnit) {
        try {
            objectUnit = objectUnit.getJSONObject("0");
            if (objectUnit.has("id"))
                thisUnit.setSpUnitId(objectUnit.getLong("id"));
            if (objectUnit.has("name"))
                thisUnit.setName(objectUnit.getString("name"));
            // JSONObject.get throws for a missing key rather than returning null. equals(null) is
            // true for JSONObject.NULL, so an explicit JSON null is skipped here as well.
            if (objectUnit.has("building_id") && objectUnit.get("building_id") != null
                    && !objectUnit.get("building_id").equals(null))
                thisUnit.setBuildingId(objectUnit.getLong("building_id"));
            // getLong also accepts numeric strings, so both 1500 and "1500" are stored as the text
            // "1500".
            if (objectUnit.has("credit"))
                thisUnit.setCredit(String.valueOf(objectUnit.getLong("credit")));
            if (objectUnit.has("area"))
                thisUnit.setArea(objectUnit.getString("area"));
            if (objectUnit.has("rooms"))
                thisUnit.setRooms(objectUnit.getString("rooms"));
            if (objectUnit.has("people") && objectUnit.get("people") != null
                    && !objectUnit.get("people").equals(null))
                thisUnit.setPeopleCount(objectUnit.getString("people"));
            if (objectUnit.has("admin_note"))
                thisUnit.setNote(objectUnit.getString("admin_note"));
            // Only the exact text "1" marks the unit empty. A JSON number 1 also reads as "1"
            // through getString, while "0" or "true" count as not empty.
            if (objectUnit.has("is_unit_empty"))
                thisUnit.setEmpty(objectUnit.getString("is_unit_empty").equals("1"));
            if (objectUnit.has("image_url"))
                thisUnit.setImageUrl(objectUnit.getString("image_url"));
            // The value is read as a string and parsed again. This works whether the server sends
            // a nested object or a JSON-encoded string. An unrecognised user_type leaves the
            // occupant fields unchanged.
            if (objectUnit.has("building_users")) {
                String tempString = objectUnit.getString("building_users");
                JSONObject building_users = new JSONObject(tempString);
                switch (building_users.getString("user_type")) {
                    case "owner":
                        thisUnit.setOccupantType(BuildingUnits.OccupantType.owner);
                        thisUnit.setOccupantName(building_users.getString("user_name"));
                        thisUnit.setOccupantMobile(building_users.getString("mobile"));
                        break;
                    // For tenants and landlords, the owner comes from the separate
                    // building_users_landlord object, whose keys carry a _landlord suffix. The
                    // owner case leaves the owner fields untouched.
                    case "tenant":
                        thisUnit.setOccupantType(BuildingUnits.OccupantType.tenant);
                        thisUnit.setOccupantName(building_users.getString("user_name"));
                        thisUnit.setOccupantMobile(building_users.getString("mobile"));
                        if (objectUnit.has("building_users_landlord")) {
                            building_users = new JSONObject(objectUnit.getString("building_users_landlord"));
                            thisUnit.setOwnerName(building_users.getString("user_name_landlord"));
                            thisUnit.setOwnerMobile(building_users.getString("mobile_landlord"));
                        }
                        break;
                    case "landlord":
                        thisUnit.setOccupantType(BuildingUnits.OccupantType.landlord);
                        thisUnit.setOccupantName(building_users.getString("user_name"));
                        thisUnit.setOccupantMobile(building_users.getString("mobile"));
                        if (objectUnit.has("building_users_landlord")) {
                            building_users = new JSONObject(objectUnit.getString("building_users_landlord"));
                            thisUnit.setOwnerName(building_users.getString("user_name_landlord"));
                            thisUnit.setOwnerMobile(building_users.getString("mobile_landlord"));
                        }
                        break;
                }
            }
            if (objectUnit.has("building")) {
                String tempString = objectUnit.getString("building");
                JSONObject building_users = new JSONObject(tempString);
                // Only the in-memory Building receives the coordinates; nothing in this method
                // saves it. Both keys must be present, and each value is parsed from text to a
                // double.
                if (building_users.has("latitude_building")
                        && building_users.has("longitude_building")){
                    thisBuilding.latitude=Double.parseDouble(building_users.getString("latitude_building"));
                    thisBuilding.longitude=Double.parseDouble(building_users.getString("longitude_building"));
                }
            }
            // The unit is saved before the lists are parsed, so a failure in either list does not
            // undo the saved fields.
            thisUnit.update();//save new information in DB
            // Each charge element is handed unchanged to SimpleItemAdapter with the same icon. A
            // failure is caught locally, so the credit logs and status below are still processed.
            if (objectUnit.has("building_unit_share_fixed")) {
                ArrayList<Object> costList = new ArrayList<>();
                ArrayList<Integer> iconList = new ArrayList<>();
                JSONArray costArray;
                try {
                    costArray = new JSONArray(objectUnit.getString("building_unit_share_fixed"));
                    for (int i = 0; i < costArray.length(); i++) {
                        costList.add(costArray.get(i));
                        iconList.add(R.mipmap.bottom_sheet_icon_budget_type_unit_charge);
                    }
                    SimpleItemAdapter adapter = new SimpleItemAdapter(this, costList, iconList, R.layout.unit_charge_item_layout);
                    recyclerViewCharges.setAdapter(adapter);
                    // An empty charge array shows the empty placeholder instead of the list.
                    empty_charge.setVisibility(costList.size() > 0 ? View.GONE : View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Replaces creditLogList with a fresh list. If parsing fails partway, the entries read
            // so far stay in creditLogList, but the preview adapter is not replaced.
            if (objectUnit.has("building_unit_credit_logs")) {
                creditLogList = new ArrayList<>();
                ArrayList<PayedCharge> paymentList = new ArrayList();
                JSONArray costArray;
                try {
                    JSONObject logsJson = new JSONObject(objectUnit.getString("building_unit_credit_logs"));
                    costArray = new JSONArray(logsJson.getString("unit_credit_logs"));
                    for (int i = 0; i < costArray.length(); i++) {
                        JSONObject logObject = (JSONObject) costArray.get(i);
                        PayedCharge paymentItem = new PayedCharge();
                        paymentItem.setTitle(logObject.getString("description"));
                        // "increase" sets the status true and "decrease" sets it false. Any other
                        // action leaves the PayedCharge's default status.
                        switch (logObject.getString("action")) {
                            case "increase":
                                paymentItem.setStatus(true);
                                break;
                            case "decrease":
                                paymentItem.setStatus(false);
                                break;
                        }
                        // Dates are expected as year-month-day, a space, then 24-hour time, parsed
                        // with the English locale. An unparseable date is printed and the entry is
                        // still added without a date.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                        try {
                            paymentItem.setDate(df.parse(logObject.getString("log_date")));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        paymentItem.setPrice(logObject.getString("amount"));
                        creditLogList.add(paymentItem);
                        // Entries at index 0, 1 and 2 form the on-screen preview. The full list is
                        // shown only through UNIT_CREDIT_LOG_LIST.
                        if (i < 3)
                            paymentList.add(paymentItem);
                    }
                    UnitPayHistoryAdapter adapter = new UnitPayHistoryAdapter(this, paymentList);
                    recyclerViewCreditLog.setAdapter(adapter);
                    empty_credit_log.setVisibility(creditLogList.size() > 0 ? View.GONE : View.VISIBLE);
                    // The show-all button appears only when at least one log entry was parsed.
                    merged_unit_factors.getButtonRight().setVisibility(creditLogList.size() > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (objectUnit.has("permission_status")) {
                String tempString = objectUnit.getString("permission_status");
                // Known status codes are mapped to their Persian labels. An unknown code leaves
                // the label as it was.
                switch (tempString) {
                    case "pending":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.pending.toPersianString());
                        break;
                    case "rejected":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.rejected.toPersianString());
                        break;
                    case "rejected_report":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.rejected_report.toPersianString());
                        break;
                    case "accepted_new":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.accepted_new.toPersianString());
                        break;
                    case "accepted_merge":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.accepted_merge.toPersianString());
                        break;
                    case "accepted_old":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.accepted_old.toPersianString());
                        break;
                    case "deleted":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.deleted.toPersianString());
                        break;
                    case "unsubscribe":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.unsubscribe.toPersianString());
                        break;
                }
            }
            // The views are refreshed only after a complete parse. A JSONException outside the
            // inner try blocks skips setView entirely.
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the screen from thisUnit, and from thisBuilding for the map. It is called after each
     * successful parse.
     */
    private void setView() {
        if (actionBarView != null) {
            collapseTitle.setText("واحد " + thisUnit.name);
            collapseSubTitle.setText("مشاهده واحد ساختمانی");
        }
        //update map
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // With permission already granted, the map is refreshed on every redraw.
            showMap();

        } else {
            // The request is asynchronous. Its answer arrives in onRequestPermissionsResult under
            // code 2, which shows the map on a grant.
            if (!denyShowMap)
                ActivityCompat.requestPermissions(BuildingUnitViewActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 2);
        }
        // A null or literal "null" value leaves the layout's text unchanged. An empty value shows
        // not_entered. Anything else gets a suffix, so "4" is shown as 4 followed by the people
        // label.
        if (thisUnit.peopleCount != null && !thisUnit.peopleCount.equals("null")) {
            if (thisUnit.peopleCount.isEmpty()) {
                houseMembers.setText(getString(R.string.not_entered));
            } else {
                houseMembers.setText(thisUnit.peopleCount + " نفر");
            }
        }
        if (thisUnit.rooms != null && !thisUnit.rooms.equals("null")) {
            if (thisUnit.rooms.isEmpty()) {
                houseRooms.setText(getString(R.string.not_entered));
            } else {
                houseRooms.setText(thisUnit.rooms + " اتاق");
            }
        }
        if (thisUnit.area != null && !thisUnit.area.equals("null")) {
            if (thisUnit.area.isEmpty()) {
                houseArea.setText(getString(R.string.not_entered));
            } else {
                houseArea.setText(thisUnit.area + " متر");
            }
        }
        // The "empty unit" tag is shown only when the unit is flagged empty.
        empty_tag.setVisibility(thisUnit.isEmpty ? View.VISIBLE : View.GONE);

        // The branch depends on the occupant type. Owner hides the owner rows, and landlord hides
        // the occupant rows and shows the owner instead. For a tenant, the owner rows are shown
        // unless null or "null"; an empty value is written as not_entered in red, and a filled one
        // in green.
        if (thisUnit.occupantType != null) {
            switch (thisUnit.occupantType) {
                case owner:
                    unitOccupantName.getContentView().setText(thisUnit.occupantName);
                    unitOccupantMobile.getContentView().setText(thisUnit.occupantMobile);
                    unitOwnerName.setVisibility(View.GONE);
                    unitOwnerMobile.setVisibility(View.GONE);
                    break;
                case tenant:
                    unitOccupantName.getContentView().setText(thisUnit.occupantName);
                    unitOccupantMobile.getContentView().setText(thisUnit.occupantMobile);

                    unitOwnerName.setVisibility((thisUnit.ownerName != null && !thisUnit.ownerName.equals("null")) ? View.VISIBLE : View.GONE);
                    unitOwnerMobile.setVisibility((thisUnit.ownerMobile != null && !thisUnit.ownerMobile.equals("null")) ? View.VISIBLE : View.GONE);
                    unitOwnerName.getContentView().setText(TextUtils.isEmpty(thisUnit.ownerName) ? getString(R.string.not_entered) : thisUnit.ownerName);
                    unitOwnerMobile.getContentView().setText(TextUtils.isEmpty(thisUnit.ownerMobile) ? getString(R.string.not_entered) : thisUnit.ownerMobile);

                    unitOwnerName.getContentView().setTextColor(TextUtils.isEmpty(thisUnit.ownerName) ? ContextCompat.getColor(this, R.color.red_text_color) : ContextCompat.getColor(this, R.color.green_text_color));
                    unitOwnerMobile.getContentView().setTextColor(TextUtils.isEmpty(thisUnit.ownerMobile) ? ContextCompat.getColor(this, R.color.red_text_color) : ContextCompat.getColor(this, R.color.green_text_color));

                    break;
                case landlord:
                    unitOwnerName.getContentView().setText(thisUnit.ownerName);
                    unitOwnerMobile.getContentView().setText(thisUnit.ownerMobile);
                    unitOccupantName.setVisibility(View.GONE);
                    unitOccupantMobile.setVisibility(View.GONE);
                    break;
            }
            // The type label is the enum constant's toString() text.
            unitType.getContentView().setText(thisUnit.occupantType.toString());
        }
        setCreditText(thisUnit.credit, credit);
        // A null or "null" note shows the empty-note image, and the note text view keeps its
        // previous text.
        if (thisUnit.note != null && !thisUnit.note.equals("null")) {
            noteText.setText(thisUnit.note);
            noteImg.setVisibility(View.GONE);
        } else {
            noteImg.setVisibility(View.VISIBLE);
        }
        // A non-empty image URL is loaded by Glide into the round header icon. Null or empty falls
        // back to the default unit image.
        if (thisUnit.getImageUrl() != null && !thisUnit.getImageUrl().equals(""))
            Glide.with(this).load(thisUnit.getImageUrl()).into(collapseIcon);
        else
            collapseIcon.setImageResource(R.mipmap.list_icon_unit_profile_img);
    }

    /**
     * Sends the whole unit to the server, including every field, not just the edited one. On
     * success the unit is saved locally and then fetched again.
     */
    public void updateUnitToServer(BuildingUnits update_unit) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(this, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        // Owner, tenant and image fields are sent only when set. image_id is included only when
        // the image's server id is non-zero.
        HashMap<String, String> optionalParams = new HashMap<>();
        if (update_unit.ownerName != null)
            optionalParams.put("owner_name", update_unit.ownerName);
        if (update_unit.ownerMobile != null)
            optionalParams.put("owner_mobile", update_unit.ownerMobile);
        if (update_unit.occupantName != null)
            optionalParams.put("tenant_name", update_unit.occupantName);
        if (update_unit.occupantMobile != null)
            optionalParams.put("tenant_mobile", update_unit.occupantMobile);
        if (update_unit.getImageSpId() != 0L)
            optionalParams.put("image_id", String.valueOf(update_unit.getImageSpId()));
        // The empty flag is sent as "1" or "0", the same encoding parseBuildingUnitString reads
        // back.
        Call<Object> call = RetrofitClient.getApiService(this).updateBuildingUnit(
                String.valueOf(update_unit.occupantType.name())
                , String.valueOf(update_unit.buildingId)
                , String.valueOf(update_unit.spUnitId), update_unit.name
                , update_unit.peopleCount, update_unit.area, update_unit.note
                , update_unit.rooms, update_unit.isEmpty ? "1" : "0", optionalParams);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // The local save happens only after the server accepts. The follow-up fetch
                    // then overwrites thisUnit with the server's own copy.
                    thisUnit.update();
                    getUnitDataFromServer(BuildingUnitViewActivity.this, thisUnit);
                } else {
                    String message;
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        message = (String) jObjError.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = getString(R.string.try_again);
                    }
                    // Server-side errors are shown in a dialog using the "msg" field of the error
                    // body, or try_again if it cannot be read.
                    new MaterialMessageDialog(BuildingUnitViewActivity.this,
                            getResources().getString(R.string.error),
                            message,
                            true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                new MaterialMessageDialog(BuildingUnitViewActivity.this,
                        getResources().getString(R.string.error),
                        getResources().getString(R.string.try_again),
                        true).show();
            }
        });


    }

    /**
     * Sends a credit correction for the unit under the action name "edit_unit_credit". The amount
     * goes as a Long in an Object-valued map.
     */
    public void changeUnitCredit(Context context, BuildingUnits buildingUnits, String credit) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        HashMap<String, Object> optionalParams = new HashMap<>();
        // Commas are stripped again here, which has no effect on input that is already comma-free.
        // A null credit sends no amount at all.
        if (credit != null)
            optionalParams.put("amount", Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(credit)));
        Call<Object> call = RetrofitClient.getApiService(context).changeUnitCreditCorrection(
                "edit_unit_credit",
                String.valueOf(buildingUnits.spUnitId)
                , optionalParams);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // Reloads the unit from the server, so the new credit and its log entry are
                    // shown.
                    getUnitDataFromServer(context, thisUnit);
                } else {
                    String message;
                    try {
                        String errorBody = response.errorBody().string();
                        message = (String) new JSONObject(errorBody).get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    // Server-side errors use a dialog, while network failures below use a toast.
                    new MaterialMessageDialog(context, title, message, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                String message = context.getString(R.string.try_again);
                new MessageToast(context, message).show(Toast.LENGTH_SHORT);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back always closes this screen directly, without running the base class's back handling.
        finish();
    }

    /**
     * Offsets from the app bar listener registered in ui_init arrive here and are ignored.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

}
