/*
 * Shows one building unit to its manager and lets them edit, re-budget or delete it. ui_init reads
 * the building and unit ids from the intent, loads both local records and wires the views and
 * menus. Every onResume then fetches the unit from the server. parseBuildingUnitString copies the
 * returned JSON into the shared thisUnit, saves it, fills the charge and credit-log lists and the
 * permission label, and calls setView to render the fields and, once location permission is
 * granted, a map pin. Note, credit and delete actions call the server first, and on success either
 * re-fetch the unit or finish, so the screen always redraws from server data.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.UnitPayHistoryAdapter;
import com.lannedor.billpay.adapter.SimpleItemAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.dialog.AddNoteDialog;
import com.lannedor.billpay.dialog.DialogConfirm;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.dialog.WidgetHelpDialog;
import com.lannedor.billpay.material_components.WidgetLayout;
import com.lannedor.billpay.models.PayedCharge;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiMergedUnit;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCredit;
import com.lannedor.billpay.remote_api.BuildingApi.ApiUnit;
import com.lannedor.billpay.tools.ImageTools;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.DetailsView;
import com.lannedor.billpay.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.widget.ToolsActionBarView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that showMap can pass the activity itself to getMapAsync. It
 * also registers itself with the app bar for offset changes.
 */
public class BuildingUnitViewActivity extends BaseParallexActivity implements OnMapReadyCallback {
    /**
     * Intent extra key for the unit's local id. Without it, unitId keeps its -1 sentinel and
     * ui_init calls finish().
     */
    public static final String UNIT_ID = "unit_id";
    /**
     * Extra key for the full credit-log list passed to UnitCreditLogsActivity. The ArrayList goes
     * through the Serializable overload of putExtra.
     */
    public static final String UNIT_CREDIT_LOG_LIST = "unit_credit_log_list";
    protected ToolsActionBarView actionBarView;
    protected DrawerLayout mDrawerLayout;
    protected MapView mapView;
    protected TextView houseArea, houseMembers, houseRooms;
    protected boolean isMain = false;
    protected boolean handleBackKey = true;
    /**
     * Set when the user refuses coarse location. setView runs after every fetch and checks this
     * flag, so a refusal is not followed by a new permission prompt on each refresh of this
     * activity instance.
     */
    boolean denyShowMap = false;
    TextView arcTextWater, arcTextElec, arcTextGas;
    DetailsView unitOccupantMobile, unitOccupantName, unitOwnerName, unitOwnerMobile, credit, unitType;
    WidgetLayout merged_unit_properties, merged_unit_factors, merged_unit_charges, merged_unit_occupant_properties, merged_unit_note;
    ImageView plusWater, plusElec, plusGas;
    TextView noteText;
    ImageView noteImg;
    RecyclerView recyclerViewCharges;
    RecyclerView recyclerViewCreditLog;
    SwipeRefreshLayout swipeRefreshLayout;
    DialogConfirm dialog;
    /**
     * Holds every credit-log entry from the last fetch, while the on-screen list shows at most
     * three. It starts empty, so "show all" tapped before any fetch opens the log screen with no
     * entries.
     */
    ArrayList<PayedCharge> creditLogList = new ArrayList<>();
    View layoutDisable, permission_status;
    TextView empty_tag, permission_status_name;
    NestedScrollView nestedScrollView;
    /**
     * Holds savedInstanceState so that ui_init can hand it to mapView.onCreate.
     */
    Bundle thisBundle;
    AddNoteDialog addNoteDialog;
    View layoutProgressBar, empty_charge, empty_credit_log;
    CollapsingToolbarLayout collapsingToolbar;
    CircleImageView collapseIcon;
    TextView collapseTitle, collapseSubTitle;
    AppBarLayout appBarLayout;
    Building thisBuilding;
    BuildingUnits thisUnit;
    /**
     * -1 means no unit id was supplied.
     */
    long unitId = -1;

    @Override
    public void onStart() {
        // The tag is assigned before super.onStart() runs, so it is already in place during the
        // base class's start handling.
        activityTAG = "BuildingUnitViewActivity";
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before ui_init because ui_init passes it to the map view.
        thisBundle = savedInstanceState;
        ui_init();
    }


    /**
     * Inflates the layout, loads the building and unit, and attaches every click and refresh
     * handler. Data is not filled in here; that happens only after a server fetch.
     */
    protected void ui_init() {
        isMain = false;
        handleBackKey = true;
        setContentView(R.layout.activity_unit_view);
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar only on API 21 and above. It is set up to
        // show a custom view and no home-as-up arrow.
        if (Build.VERSION.SDK_INT >= 21) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        initActionBar();
        // The building id comes from the "this_building" extra and is looked up in local storage;
        // the unit is looked up the same way by unitId.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        if (getIntent().hasExtra(UNIT_ID))
            unitId = getIntent().getLongExtra(UNIT_ID, -1);
        // Each missing piece (no unit id, no local building, no local unit) triggers finish().
        if (unitId == -1)
            finish();
        if (thisBuilding == null)
            finish();
        thisUnit = BuildingUnits.get(unitId);
        if (thisUnit == null)
            finish();

        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        collapsingToolbar = (CollapsingToolbarLayout)
                findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title means the title text only appears once the bar collapses,
        // in white and right-aligned.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        // The activity is the offset listener, and its onOffsetChanged does nothing.
        appBarLayout.addOnOffsetChangedListener(this);
        houseArea = (TextView) findViewById(R.id.house_area);
        houseMembers = (TextView) findViewById(R.id.house_members);
        houseRooms = (TextView) findViewById(R.id.house_rooms);
        mapView = (MapView) findViewById(R.id.houseMapImage);
        layoutDisable = findViewById(R.id.layoutDisable);
        // stopDisable() runs once now and again whenever the layoutDisable overlay is tapped.
        stopDisable();
        layoutDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDisable();
            }
        });
        // The map is created with the saved bundle. Any exception is printed and ignored so the
        // rest of the screen still builds.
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
        empty_charge = findViewById(R.id.empty_charge);
        empty_credit_log = findViewById(R.id.empty_credit_log);

        collapsingToolbar = (CollapsingToolbarLayout)
                findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nested_scroll);
        appBarLayout.addOnOffsetChangedListener(this);

        // Both lists use vertical linear layouts. Their adapters are attached only after a fetch,
        // in parseBuildingUnitString.
        recyclerViewCreditLog = (RecyclerView) findViewById(R.id.list_credit_log);
        recyclerViewCreditLog.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewCreditLog.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCharges = (RecyclerView) findViewById(R.id.list_charges);
        recyclerViewCharges.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewCharges.setItemAnimator(new DefaultItemAnimator());
        permission_status = findViewById(R.id.permission_status);
        permission_status_name = findViewById(R.id.permission_status_name);
        // Shown from the start. Its label is filled from the server's permission_status, and
        // tapping it opens a help dialog.
        permission_status.setVisibility(View.VISIBLE);
        unitOccupantMobile = findViewById(R.id.occupant_mobile);
        unitOccupantName = findViewById(R.id.occupant_name);
        unitOwnerName = findViewById(R.id.owner_name);
        unitOwnerMobile = findViewById(R.id.owner_mobile);
        credit = findViewById(R.id.credit);
        unitType = findViewById(R.id.unit_type);
        merged_unit_occupant_properties = findViewById(R.id.merged_unit_occupant_properties);


        merged_unit_properties = findViewById(R.id.merged_unit_properties);
        merged_unit_charges = findViewById(R.id.merged_unit_charges);
        merged_unit_factors = findViewById(R.id.merged_unit_factors);
        // The right-hand button is styled as a "show all" link. parseBuildingUnitString shows it
        // only when at least one credit log exists.
        merged_unit_factors.getButtonRight().setTransparent();
        merged_unit_factors.getButtonRight().getIcon().setImageResource(R.mipmap.icon_dashboard_list);
        merged_unit_factors.getButtonRight().getTextView().setText(getResources().getString(R.string.show_all));
        // Tapping the section opens the log screen with the full creditLogList, not only the three
        // entries shown here.
        merged_unit_factors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BuildingUnitViewActivity.this, UnitCreditLogsActivity.class);
                intent.putExtra(UNIT_CREDIT_LOG_LIST, creditLogList);
                startActivity(intent);
            }
        });

        // The budget menu has two actions. The first edits the credit through a confirm dialog
        // with an amount field. The second opens ChangeUnitBudgetActivity.
        merged_unit_factors.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(BuildingUnitViewActivity.this, R.style.menuStyle);
                PopupMenu popupMenu = new PopupMenu(ctw, v);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_unit_Budget:
                                dialog = new DialogConfirm(getResources().getString(R.string.edit_unit_budget), "", true, false,
                                        BuildingUnitViewActivity.this, true, null, new DialogConfirm.OnAcceptListener() {
                                    @Override
                                    public void onAccept(DialogInterface dialogInterface) {
                                        // The amount field lives inside the confirm dialog. An
                                        // empty field is ignored. Otherwise the text goes through
                                        // trimCommaOfString before being sent as the new credit.
                                        EditText Amount = (EditText) dialog.findViewById(R.id.edittext);
                                        if (Amount.getText().toString().length() > 0) {
                                            changeUnitCredit(BuildingUnitViewActivity.this, thisUnit, NumberTextWatcherForThousand.trimCommaOfString(Amount.getText().toString()));
                                        }
                                    }
                                }, true, getResources().getString(R.string.amount));
                                dialog.show();
                                return true;
                            case R.id.archive_unit_Budget:
                                // ChangeUnitBudgetActivity receives server-side ids (spBuildingId,
                                // spUnitId), not the local ids read from the intent.
                                Intent intent = new Intent(getActivity(), ChangeUnitBudgetActivity.class);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                intent.putExtra("building_unit_Id", thisUnit.spUnitId);
                                startActivity(intent);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.inflate(R.menu.unit_budget_menu);
                popupMenu.show();
            }
        });

        merged_unit_note = findViewById(R.id.merged_unit_note);
        // The section menu has one action, edit_merged_unit, which opens NewUnitActivity with the
        // server ids of the unit and the building.
        merged_unit_occupant_properties.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(BuildingUnitViewActivity.this, R.style.menuStyle);
                PopupMenu popupMenu = new PopupMenu(ctw, v);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_merged_unit:
                                Intent intent = new Intent(BuildingUnitViewActivity.this, NewUnitActivity.class);
                                intent.putExtra("building_unit_Id", thisUnit.spUnitId);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.inflate(R.menu.merged_unit_properties_section_menu);
                popupMenu.show();
            }
        });
        // The charges section has no menu.
        merged_unit_charges.getMenuIcon().setVisibility(View.GONE);
        // Same edit menu as the occupant section: it opens NewUnitActivity for this unit.
        merged_unit_properties.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(BuildingUnitViewActivity.this, R.style.menuStyle);
                PopupMenu popupMenu = new PopupMenu(ctw, v);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_merged_unit:
                                Intent intent = new Intent(BuildingUnitViewActivity.this, NewUnitActivity.class);
                                intent.putExtra("building_unit_Id", thisUnit.spUnitId);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.inflate(R.menu.merged_unit_properties_section_menu);
                popupMenu.show();
            }
        });
        merged_unit_occupant_properties.getMenuIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(BuildingUnitViewActivity.this, R.style.menuStyle);
                PopupMenu popupMenu = new PopupMenu(ctw, v);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.edit_merged_unit:
                                Intent intent = new Intent(BuildingUnitViewActivity.this, NewUnitActivity.class);
                                intent.putExtra("building_unit_Id", thisUnit.spUnitId);
                                intent.putExtra("this_building", thisBuilding.spBuildingId);
                                startActivity(intent);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.inflate(R.menu.merged_unit_properties_section_menu);
                popupMenu.show();
            }
        });
        merged_unit_note.getButtonRight().setVisibility(View.VISIBLE);
        merged_unit_note.getButtonRight().setTransparent();
        merged_unit_note.getButtonRight().getIcon().setImageResource(R.mipmap.icon_edit_box);
        merged_unit_note.getButtonRight().getTextView().setText(getResources().getString(R.string.add_edit_note));
        // The note dialog opens pre-filled with the current note. On accept, the note is set on
        // thisUnit in memory and the whole unit is sent by updateUnitToServer, which re-fetches on
        // success.
        merged_unit_note.getButtonRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNoteDialog = new AddNoteDialog(BuildingUnitViewActivity.this, true, null, new AddNoteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialog, String noteText) {
                        thisUnit.setNote(noteText);
                        updateUnitToServer(thisUnit);
                    }
                }, thisUnit.note, getResources().getString(R.string.enter_note));
                addNoteDialog.show();
                // The soft-input mode is set after show() because getWindow() belongs to the shown
                // dialog; this opens the keyboard together with it.
                addNoteDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        // The note section has no menu, so the right-hand button is its only editor.
        merged_unit_note.getMenuIcon().setVisibility(View.GONE);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
        // Pull-to-refresh starts a fetch, then stops the swipe spinner right away through
        // refreshItems. The fetch's own progress overlay (layoutProgressBar) covers the rest of
        // the wait.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUnitDataFromServer(BuildingUnitViewActivity.this, thisUnit);
                refreshItems();
            }
        });
        // Tapping the status row opens a help dialog with the status explanation text.
        permission_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String helptext = getResources().getString(R.string.help_status);
                WidgetHelpDialog widgetHelpDialog = new WidgetHelpDialog(BuildingUnitViewActivity.this, helptext);
                widgetHelpDialog.setTitle(getResources().getString(R.string.help));
                widgetHelpDialog.show();
            }
        });

    }

    /**
     * Does no loading of its own; it only ends the swipe-refresh animation through
     * onItemsLoadComplete.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the host's lifecycle calls forwarded. onStart, onResume, onPause, onStop,
        // onSaveInstanceState, onDestroy and onLowMemory do this.
        mapView.onResume();
        // A fetch runs on every resume, including the return from NewUnitActivity or
        // ChangeUnitBudgetActivity, so edits made there show up here.
        getUnitDataFromServer(this, thisUnit);
    }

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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map's state is written into the same bundle after the activity's own. It comes back
        // through thisBundle into mapView.onCreate on re-creation.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Runs only if the layout contains the tools action bar. The menu icon toggles the right-hand
     * drawer, delete asks for confirmation before deleteUnitFromServer, edit opens
     * NewUnitActivity, and back calls onBackPressed.
     */
    private void initActionBar() {
        if (actionBarView != null) {
            actionBarView.getAction().setVisibility(View.GONE);
            actionBarView.getTxt().setVisibility(View.GONE);
            actionBarView.getMenu().setImageResource(R.mipmap.ic_menu_white_48dp);
            actionBarView.getMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works as a toggle: it opens the right drawer when closed and closes it
                    // otherwise.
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
                    String title = getResources().getString(R.string.delete);
                    // The confirmation text fills the are_you_sure format with a fixed label
                    // followed by the unit name.
                    String message = String.format(getResources().getString(R.string.are_you_sure), "واحد " + thisUnit.name);
                    MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(BuildingUnitViewActivity.this, title, message, true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            deleteUnitFromServer(BuildingUnitViewActivity.this, thisUnit, layoutProgressBar);
                        }
                    });
                    materialDeleteDialog.show();
                }
            });
            actionBarView.getEdit().setVisibility(View.VISIBLE);
            actionBarView.getEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    onBackPressed();
                }
            });


        }
    }

    /**
     * Skips both Java null and the literal "null", which org.json's getString returns for a JSON
     * null. The number is read from thisUnit.credit. For example, "-25000" parses to -25000: the
     * absolute value 25000 is formatted with separators, given the negative suffix and coloured
     * red. "25000" gets the plain suffix and green. The value must be a whole number that fits in
     * a long.
     */
    private void setCreditText(String credit, DetailsView creditDetail) {
        if (credit != null && !credit.equals("null")) {
            if (Long.parseLong(credit) >= 0.0)
                creditDetail.getContentView().setText(Utils.addThousandsSeparator(Long.valueOf(Long.parseLong(thisUnit.credit))) + " ریال");
            else
                creditDetail.getContentView().setText(Utils.addThousandsSeparator(Math.abs((Long.parseLong(thisUnit.credit)))) + "- ریال");
            creditDetail.getContentView().setTextColor(Long.parseLong(thisUnit.credit) >= 0.0 ? getResources().getColor(R.color.green_text_color) : getResources().getColor(R.color.red_text_color));
        }
    }

    /**
     * App-bar offset changes are received but deliberately ignored here.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }

    /**
     * getMapAsync delivers the map later, through onMapReady on this activity.
     */
    protected void showMap() {
        mapView.setVisibility(View.VISIBLE);
        if (mapView != null) {
            mapView.getMapAsync(this);
        }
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 2 matches the coarse-location request made in setView. Only the first result is
            // checked because only one permission is requested.
            case 2: {
                // An interrupted request delivers no results
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMap();

                } else {
                    denyShowMap = true;
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A coordinate of exactly 0.0 counts as unset, so no marker is placed. Otherwise, the pin
        // is titled with the unit name, its info window opens, and the camera animates to zoom
        // level 10 with the my-location button off.
        if (googleMap != null && thisBuilding.latitude != 0.0 && thisBuilding.longitude != 0.0) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(thisBuilding.latitude, thisBuilding.longitude));
            markerOptions.title(thisUnit.name.toString());
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_pin_icon));
            googleMap.addMarker(markerOptions).showInfoWindow();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(thisBuilding.latitude, thisBuilding.longitude), 10));
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /**
     * Shows progress, then returns early with progress stopped when ApiAccess.forceOnline returns
     * true. Otherwise it sends the delete and waits for the callback. Any exception while setting
     * up the call stops progress and shows a retry toast.
     */
    public void deleteUnitFromServer(final Context context, final BuildingUnits unit, final View layoutProgressBar) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiUnit apiUnit = new ApiUnit(context);
            apiUnit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int Status, String ErrorMessage, Object Data) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (Status == ApiAccess.ResultCode_Success) {
                        // The local record is deleted only after the server confirms. A failed
                        // call leaves the unit both here and on the server, and shows the server's
                        // error message.
                        unit.delete();
                        finish();
                    } else {
                        String Title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, Title, ErrorMessage, true).show();
                    }
                }
            });
            apiUnit.deleteUnit(unit);
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }


    /**
     * Follows the same progress and forceOnline pattern as the other calls. The unit argument
     * supplies only the server id, and all results are written into the shared thisUnit.
     */
    private void getUnitDataFromServer(final Context context, final BuildingUnits unit) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiMergedUnit mergedUnit = new ApiMergedUnit(context);
            mergedUnit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int Status, String ErrorMessage, Object Data) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (Status == ApiAccess.ResultCode_Success) {
                        try {
                            // The raw UTF-8 response and the fetch time are stored on thisUnit.
                            // They are saved with the other fields when parseBuildingUnitString
                            // calls thisUnit.update().
                            thisUnit.setJsonObjectString(new String((byte[]) Data, "UTF-8"));
                            thisUnit.setLastUpdate(new Date());
                            // The response is decoded a second time to read the "data" object. The
                            // expected shape is {"data": {"0": {unit fields}}}.
                            JSONObject unitObject = (JSONObject) new JSONObject(new String((byte[]) Data, "UTF-8")).get("data");
                            parseBuildingUnitString(unitObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        new MessageToast(context, ErrorMessage).show(0);
                    }
                }
            });
            mergedUnit.getUnitData(unit.spUnitId, true);
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Required keys are id, name, credit, area, rooms, admin_note and is_unit_empty, plus
     * building_id and people. get() throws when a key is absent. A JSONException jumps to the
     * final catch, which skips thisUnit.update() and setView(), so the screen keeps its previous
     * values.
     */
    public void parseBuildingUnitString(JSONObject jsonObject) {
        try {
            JSONObject jsonData = jsonObject.getJSONObject("0");
            // The id may arrive as a number or as a string. Both 42 and "42" become 42 through
            // String.valueOf and parseLong.
            thisUnit.setSpUnitId(Long.parseLong(String.valueOf((jsonData.get("id")))));
            thisUnit.setName(jsonData.getString("name"));

            // In org.json, JSONObject.NULL.equals(null) is true, so an explicit JSON null here
            // leaves the stored building id unchanged instead of failing parseLong.
            if (jsonData.get("building_id") != null && !jsonData.get("building_id").equals(null))
                thisUnit.setBuildingId(Long.parseLong(String.valueOf(jsonData.get("building_id"))));
            thisUnit.setCredit(jsonData.getString("credit"));
            thisUnit.setArea(jsonData.getString("area"));
            thisUnit.setRooms(jsonData.getString("rooms"));

            if (jsonData.get("people") != null && !jsonData.get("people").equals(null))
                thisUnit.setPeopleCount(jsonData.getString("people"));
            thisUnit.setNote(jsonData.getString("admin_note"));
            // Only the exact string "1" marks the unit empty; "0", "true" or any other value count
            // as occupied.
            thisUnit.setEmpty(jsonData.getString("is_unit_empty").equals("1"));
            if (jsonData.has("image_url"))
                thisUnit.setImageUrl(jsonData.getString("image_url"));

            if (jsonData.has("building_users")) {
                // building_users is read as a string and then parsed. getString of a nested object
                // returns its JSON text, so this works whether the server sends an object or an
                // encoded string.
                JSONObject jsonObject1 = new JSONObject(jsonData.getString("building_users"));
                String userType = jsonObject1.getString("user_type");
                // An unrecognised user_type leaves the occupant type, name and mobile as they
                // were. For tenant and landlord, the owner details come from
                // building_users_landlord, using keys with the _landlord suffix.
                switch (userType) {
                    case "owner":
                        thisUnit.setOccupantType(BuildingUnits.OccupantType.owner);
                        thisUnit.setOccupantName(jsonObject1.getString("user_name"));
                        thisUnit.setOccupantMobile(jsonObject1.getString("mobile"));
                        break;
                    case "tenant":
                        thisUnit.setOccupantType(BuildingUnits.OccupantType.tenant);
                        thisUnit.setOccupantName(jsonObject1.getString("user_name"));
                        thisUnit.setOccupantMobile(jsonObject1.getString("mobile"));
                        if (jsonData.has("building_users_landlord")) {
                            JSONObject ownerObject = new JSONObject(jsonData.getString("building_users_landlord"));
                            thisUnit.setOwnerName(ownerObject.getString("user_name_landlord"));
                            thisUnit.setOwnerMobile(ownerObject.getString("mobile_landlord"));
                        }
                        break;
                    case "landlord":
                        thisUnit.setOccupantType(BuildingUnits.OccupantType.landlord);
                        thisUnit.setOccupantName(jsonObject1.getString("user_name"));
                        thisUnit.setOccupantMobile(jsonObject1.getString("mobile"));
                        if (jsonData.has("building_users_landlord")) {
                            JSONObject ownerObject = new JSONObject(jsonData.getString("building_users_landlord"));
                            thisUnit.setOwnerName(ownerObject.getString("user_name_landlord"));
                            thisUnit.setOwnerMobile(ownerObject.getString("mobile_landlord"));
                        }
                        break;
                }
            }

            // The unit is saved before the optional sections are parsed. Those sections catch
            // their own errors, so a bad charge or log list does not stop the scalar fields from
            // being stored.
            thisUnit.update();
            // Each array element is added as-is, with one shared icon. An empty array hides the
            // list behind empty_charge. A parse error prints the error and leaves the previous
            // adapter in place.
            if (jsonData.has("building_unit_share_fixed")) {
                ArrayList<Object> itemArray = new ArrayList<>();
                ArrayList<Integer> iconArray = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(jsonData.getString("building_unit_share_fixed"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        itemArray.add(jsonArray.get(i));
                        iconArray.add(R.mipmap.bottom_sheet_icon_budget_type_unit_charge);

                    }
                    SimpleItemAdapter simpleItemAdapter = new SimpleItemAdapter(this, itemArray, iconArray, R.layout.unit_charge_item_layout);
                    recyclerViewCharges.setAdapter(simpleItemAdapter);
                    empty_charge.setVisibility(itemArray.size() > 0 ? View.GONE : View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (jsonData.has("building_unit_credit_logs")) {
                // The list is replaced before parsing. If an entry fails, the entries already read
                // stay in creditLogList, and neither the adapter nor the empty views are updated.
                creditLogList = new ArrayList<>();
                ArrayList<PayedCharge> payedCharges = new ArrayList<>();
                try {
                    JSONObject creditObject = new JSONObject(jsonData.getString("building_unit_credit_logs"));
                    // The logs are nested: building_unit_credit_logs holds an object whose
                    // unit_credit_logs key holds the array.
                    JSONArray jsonArray = new JSONArray(creditObject.getString("unit_credit_logs"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        PayedCharge charge = new PayedCharge();
                        charge.setTitle(object.getString("description"));
                        // "increase" maps to status true and "decrease" to false. Any other action
                        // leaves the PayedCharge's default status.
                        switch (object.getString("action")) {
                            case "increase":
                                charge.setStatus(true);
                                break;
                            case "decrease":
                                charge.setStatus(false);
                                break;
                        }
                        // An English locale makes the parse independent of the device locale. The
                        // text must look like "yyyy-MM-dd HH:mm:ss". A date that fails to parse is
                        // left unset, but the entry is still kept.
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
                        try {
                            charge.setDate(format.parse(object.getString("log_date")));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The amount is kept as text, unparsed.
                        charge.setPrice(object.getString("amount"));
                        creditLogList.add(charge);
                        // Only the first three entries are shown here
                        if (i < 3)
                            payedCharges.add(charge);
                    }
                    // The adapter shows at most the first three entries. The empty view and the
                    // "show all" button depend on the full list, so one entry hides the empty view
                    // and shows the button.
                    UnitPayHistoryAdapter adapter = new UnitPayHistoryAdapter(this, payedCharges);
                    recyclerViewCreditLog.setAdapter(adapter);
                    empty_credit_log.setVisibility(creditLogList.size() > 0 ? View.GONE : View.VISIBLE);
                    merged_unit_factors.getButtonRight().setVisibility(creditLogList.size() > 0 ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Each known status string maps to the PermissionStatus constant of the same name and
            // its toPersianString() text. An unknown or absent status leaves the label unchanged.
            if (jsonData.has("permission_status")) {
                String status = jsonData.getString("permission_status");
                switch (status) {
                    case "accepted_old":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.accepted_old.toPersianString());
                        break;
                    case "rejected_report":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.rejected_report.toPersianString());
                        break;
                    case "rejected":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.rejected.toPersianString());
                        break;
                    case "pending":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.pending.toPersianString());
                        break;
                    case "accepted_new":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.accepted_new.toPersianString());
                        break;
                    case "accepted_merge":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.accepted_merge.toPersianString());
                        break;
                    case "deleted":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.deleted.toPersianString());
                        break;
                    case "unsubscribe":
                        permission_status_name.setText(BuildingUnits.PermissionStatus.unsubscribe.toPersianString());
                        break;
                    default:
                        break;
                }
            }


            // Runs only when all required fields parsed, so the screen never renders from a
            // half-read object.
            setView();
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * Draws everything from thisUnit. It is called after each successful parse, so every fetch
     * redraws the whole screen.
     */
    private void setView() {
        // The header title and subtitle are only set when the tools action bar exists. The title
        // uses the same fixed prefix plus the unit name as the delete dialog.
        if (actionBarView != null) {
            collapseTitle.setText("واحد " + thisUnit.name);
            collapseSubTitle.setText("مشاهده واحد ساختمانی");
        }

        // If permission is granted, the map is shown at once. If not, it is requested with code 2,
        // unless this activity instance already saw a refusal; the answer arrives in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!denyShowMap)
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);
        } else {
            showMap();
        }

        // A null or "null" count, rooms or area leaves that view's text as it was.
        if (thisUnit.peopleCount != null && !thisUnit.peopleCount.equals("null"))
            houseMembers.setText(thisUnit.peopleCount);
        if (thisUnit.rooms != null && !thisUnit.rooms.equals("null"))
            houseRooms.setText(thisUnit.rooms);
        if (thisUnit.area != null && !thisUnit.area.equals("null"))
            houseArea.setText(thisUnit.area);

        if (thisUnit.isEmpty) {
            empty_tag.setVisibility(View.VISIBLE);
        } else {
            empty_tag.setVisibility(View.GONE);
        }
        // occupantType is null when neither the server nor the local record supplied
        // building_users, and then the whole occupant block is skipped. For owner, the occupant is
        // the owner, so the owner rows are hidden. For tenant, the owner rows appear only with
        // real values. For landlord, only the owner rows are filled.
        if (thisUnit.occupantType != null ) {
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
                    unitOwnerName.getContentView().setText(thisUnit.ownerName);
                    unitOwnerMobile.getContentView().setText(thisUnit.ownerMobile);
                    break;
                case landlord:
                    unitOwnerName.getContentView().setText(thisUnit.ownerName);
                    unitOwnerMobile.getContentView().setText(thisUnit.ownerMobile);
                    unitOccupantName.setVisibility(View.GONE);
                    unitOccupantMobile.setVisibility(View.GONE);
                    break;
            }
            unitType.getContentView().setText(thisUnit.occupantType.toString());

        }
        // The credit field is redrawn on every setView, so a change made through changeUnitCredit
        // appears after the re-fetch.
        setCreditText(thisUnit.credit, credit);
        // With no note, the placeholder image is shown; with a note, the image is hidden and the
        // text set.
        if (thisUnit.note != null && !thisUnit.note.equals("null")) {
            noteText.setText(thisUnit.note);
            noteImg.setVisibility(View.GONE);
        } else {
            noteImg.setVisibility(View.VISIBLE);
        }
        // A non-empty URL starts an asynchronous download into the header icon; otherwise the
        // default unit image is used.
        if (thisUnit.getImageUrl() != null && !thisUnit.getImageUrl().equals(""))
            new ImageTools.DownloadImageTask(collapseIcon).execute(thisUnit.getImageUrl());
        else
            collapseIcon.setImageResource(R.mipmap.list_icon_unit_profile_img);
    }

    /**
     * Sends the whole unit, including any field already changed in memory, such as the note. The
     * local copy is saved only after the server accepts it. On failure, the in-memory change
     * remains but is not saved.
     */
    public void updateUnitToServer(final BuildingUnits unit) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(this, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiUnit apiUnit = new ApiUnit(this);
            apiUnit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int Status, String ErrorMessage, Object Data) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (Status == ApiAccess.ResultCode_Success) {
                        thisUnit.update();
                        // Fetches the unit again and redraws with the server's values.
                        getUnitDataFromServer(BuildingUnitViewActivity.this, thisUnit);
                    } else {
                        new MaterialMessageDialog(BuildingUnitViewActivity.this, getResources().getString(R.string.error), ErrorMessage, true).show();
                    }
                }
            });
            apiUnit.updateUnit(unit);
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MaterialMessageDialog(this, getResources().getString(R.string.error), getResources().getString(R.string.try_again), true).show();
        }
    }

    /**
     * The credit string is sent as given; the dialog caller has already removed its commas.
     * Nothing is changed locally before the server answers.
     */
    public void changeUnitCredit(final Context context, final BuildingUnits unit, String credit) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiCredit apiCredit = new ApiCredit(context);
            apiCredit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int Status, String ErrorMessage, Object Data) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (Status == ApiAccess.ResultCode_Success) {
                        // Reloads the unit, so the new credit comes back from the
                        // server rather than from local state.
                        getUnitDataFromServer(context, thisUnit);
                    } else {
                        String Title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, Title, ErrorMessage, true).show();
                    }
                }
            });
            apiCredit.editUnitCredit(unit, credit);
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    @Override
    public void onBackPressed() {
        // Calls finish() directly instead of the default back handling, so the drawer is not
        // closed first, even when open.
        finish();
    }


}
