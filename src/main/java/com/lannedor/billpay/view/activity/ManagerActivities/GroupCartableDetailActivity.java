/*
 * Shows one group of cartable factors for a building: it loads the group from the server, fills
 * the header widgets and a per-unit list, and lets the manager edit, delete or confirm the group.
 * Each onResume reads the category id, building id and status string from the launching intent and
 * calls getGroupFactorData, so the screen reloads every time it comes back to the foreground.
 * getGroupFactorData parses every element of the response's data array twice, once into a
 * GroupCartable through parseCartable and once into a BuildingCartableManager, and keeps the last
 * parsed group in thisGroupFactor, which the edit, delete and confirm actions all read. A
 * successful confirm or a removeFactorFixItem callback from the list adapter runs the same reload,
 * while a successful delete closes the screen. Each enqueued request shows layoutProgressBar first
 * and hides it in both of its callbacks.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.callback.FactorAdapterInterface;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.ConfirmCartableRequest;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.models.NewFactor;
import com.lannedor.billpay.utils.FactorUtils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.timeDate.TimeUtil;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.FactorUnitAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.material_components.WidgetLayout;
import com.lannedor.billpay.view.widget.DetailsView;
import com.lannedor.billpay.view.widget.FactorView;
import com.lannedor.billpay.view.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupCartableDetailActivity extends BaseParallexActivity implements FactorAdapterInterface {

    @Override
    public void onStart() {
        // activityTAG is inherited from the base class and is assigned before super.onStart(), so
        // it already holds this value while the base onStart runs.
        activityTAG = "PayBillViewActivity";
        super.onStart();
    }

    /**
     * Category id taken from the intent in onResume; it is kept so that later reloads after a
     * confirm or an adapter callback can request the same group again.
     */
    String categoryId;
    protected ToolsActionBarView actionBarView;
    GroupCartable thisGroupFactor;
    Button confirmAll;
    /**
     * One entry per building unit in the loaded group, rebuilt on each successful load; the edit
     * button walks this list to build the data for the edit screen.
     */
    ArrayList<BuildingCartableManager> factorUnits = new ArrayList<>();
    RecyclerView recyclerView;
    FactorUnitAdapter factorUnitAdapter;
    DetailsView created_date, expired_date, description, payed_date, ref_id;
    CollapsingToolbarLayout collapsingToolbar;
    Building thisBuilding;
    FactorView factorView;
    /**
     * Collects the items of every unit whose group record parsed, and is passed as "extra_element"
     * to the item editor. It is reset at the start of every response, including failed ones.
     */
    ArrayList<BuildingCartableFixManager> extraElements = new ArrayList<>();
    WidgetLayout widgetFactor;
    AppBarLayout appBarLayout;

    /**
     * Intent extra keys that onResume reads; FACTOR_STATUS holds one of the strings "new", "paid"
     * or "not_paid".
     */
    public static final String FACTOR_CATEGORY_ID = "factor_category_id";
    public static final String FACTOR_STATUS = "factor_status";
    /**
     * Status of the group as the server filters it; it controls whether the confirm button is
     * visible, and confirmFactor switches it to not_paid after a successful confirm.
     */
    ApiCartable.FactorStatus factorStatus;

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the app context only when none has been set yet.
        if (SabzpardazApp.getContext() == null) SabzpardazApp.getInstance().setContext(this);
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        isMain = false;
        handleBackKey = false;
        // Fonts must be loaded before ui_init, because ui_init reads Static.Fonts.getfontMedium()
        // for the collapsing toolbar titles.
        Static.Fonts.load(this);
        // ui_init has to run first, since initActionBar uses actionBarView, which is found only
        // after the content view is set.
        ui_init();
        initActionBar();
    }

    /**
     * Builds the layout, looks up every widget and attaches the listeners that do not depend on
     * loaded data. The edit and delete buttons are wired later by initActionBarButtons, once the
     * group is known.
     */
    protected void ui_init() {
        setContentView(R.layout.activity_group_cartable_view);
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        actionBarView = findViewById(R.id.toolsActionBar);
        confirmAll = findViewById(R.id.confirm_all);
        factorView = findViewById(R.id.factor_view);
        factorView.setPunchWhite(false);
        widgetFactor = findViewById(R.id.widget_factor);

        // The widget's own title is hidden, leaving its menu icon as the entry point to the edit
        // popup.
        widgetFactor.getTitleView().setVisibility(View.GONE);
        // Opens a popup menu with one edit entry. Its extras come from thisBuilding and
        // thisGroupFactor, so the menu only makes sense after getGroupFactorData has filled them.
        // The icon is shown or hidden per load by initActionBarButtons.
        widgetFactor.getMenuIcon().setOnClickListener(view -> {
            // Wrapping the context applies R.style.menuStyle to the popup.
            ContextThemeWrapper wrapper = new
                    ContextThemeWrapper(this, R.style.menuStyle);
            PopupMenu popup = new PopupMenu(wrapper, view);

            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    // Hands the group's title, description, deadline (formatted through
                    // TimeUtil.getShamsidate) and group id to EditFactorActivity. onResume reloads
                    // the group when the user comes back.
                    case R.id.edit_factor: {
                        Intent intent = new Intent(GroupCartableDetailActivity.this, EditFactorActivity.class);
                        intent.putExtra("this_building", thisBuilding.spBuildingId);
                        intent.putExtra("title", thisGroupFactor.getGroupTitle());
                        intent.putExtra("description", thisGroupFactor.getDescription());
                        intent.putExtra("date", TimeUtil.getShamsidate(thisGroupFactor.getExpireDate()));
                        intent.putExtra("factorGroupID", thisGroupFactor.getGroupId());
                        startActivity(intent);
                        return true;
                    }
                }
                // Any other menu id is reported as not handled.
                return false;
            });
            popup.inflate(R.menu.menu_factor_edit);
            popup.show();
        });

        created_date = findViewById(R.id.created_date);
        expired_date = findViewById(R.id.expired_date);
        description = findViewById(R.id.description);
        payed_date = findViewById(R.id.payed_date);
        ref_id = findViewById(R.id.ref_id);

        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The toolbar becomes the support action bar with home-as-up turned off; going back is
            // handled by the back button of actionBarView instead.
            setSupportActionBar(mActionBarToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title means the title only appears once the bar collapses, in
        // white, medium font, aligned centre-right.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER | Gravity.RIGHT);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        // Hides the action bar's text view from the start, using a duration of 0.
        PayBillViewActivity.startAlphaAnimation(actionBarView.getTxt(), 0, View.INVISIBLE);
        appBarLayout = findViewById(R.id.app_bar);
        // The activity registers itself as the app bar's offset listener through the AppBarLayout
        // listener interface it inherits.
        appBarLayout.addOnOffsetChangedListener(this);

        recyclerView = findViewById(R.id.recycle_view_units);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Asks for confirmation before sending the group. confirmFactor returns at once if
        // thisGroupFactor is still null, so tapping before the data has loaded does nothing.
        confirmAll.setOnClickListener(view -> {
            MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(GroupCartableDetailActivity.this, getString(R.string.send_factor)
                    , getString(R.string.confirm_send_factor), true, di -> confirmFactor(GroupCartableDetailActivity.this, thisGroupFactor));
            materialDeleteDialog.show();
        });
    }

    /**
     * Sets up the custom action bar: an empty title, a hidden menu, the add drawable as the action
     * icon, and back mapped to onBackPressed.
     */
    private void initActionBar() {
        if (actionBarView != null) {
            actionBarView.setTitle("");
            actionBarView.getTxt().setVisibility(View.VISIBLE);
            actionBarView.getMenu().setVisibility(View.GONE);
            actionBarView.setAction(ContextCompat.getDrawable(this, R.drawable.ic_add));
            actionBarView.getBack().setOnClickListener(view -> {
                onBackPressed();
            });
        }
    }


    /**
     * Reloads on every resume, so changes made in the edit screens started from here show up when
     * the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                categoryId = getIntent().getStringExtra(FACTOR_CATEGORY_ID);
                // The building id is read as a long with -1 as the default; Building.get resolves
                // it to the local building record.
                thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
                if (getIntent().hasExtra(FACTOR_STATUS)) {
                    // Maps the status string to the enum. Any other string leaves factorStatus at
                    // its previous value.
                    switch (getIntent().getStringExtra(FACTOR_STATUS)) {
                        case "new":
                            factorStatus = ApiCartable.FactorStatus.newFactor;
                            break;
                        case "paid":
                            factorStatus = ApiCartable.FactorStatus.paid;
                            break;
                        case "not_paid":
                            factorStatus = ApiCartable.FactorStatus.not_paid;
                            break;
                    }
                    getGroupFactorData(thisBuilding, this, categoryId, factorStatus);
                    // The confirm button only makes sense for a new, unsent group; for paid and
                    // not_paid it is hidden.
                    confirmAll.setVisibility(factorStatus.equals(ApiCartable.FactorStatus.newFactor) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Fetches the group detail for building and category cid, then rebuilds the list, header and
     * action buttons from the response. status is passed to FactorView.setGroupFactor to pick how
     * the group is drawn. When ApiAccess.forceOnline returns true, the request is not sent and the
     * spinner is hidden again.
     */
    public void getGroupFactorData(Building building, Context context, String cid, ApiCartable.FactorStatus status) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        Call<Object> getCartable = RetrofitClient.getApiService(context).getCartableDetail(building.spBuildingId, cid);
        getCartable.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                // Cleared before the success check, so a failed response also leaves no items from
                // an earlier load.
                extraElements = new ArrayList<>();
                if (response.isSuccessful() && response.body() != null) {
                    factorUnits = new ArrayList<>();
                    try {
                        // deletable starts false and editable starts true. A single deletable
                        // record makes the group deletable, and a single non-editable record makes
                        // it non-editable. With records marked (editable 1, deletable 0) and
                        // (editable 0, deletable 1), the result is editable false and deletable
                        // true.
                        boolean deletable = false;
                        boolean editable = true;
                        // The body arrives as a generic Gson object tree; it is written back to
                        // JSON text so org.json can walk it.
                        String body = CustomGson.getGson().toJson(response.body());
                        JSONObject json = new JSONObject(body);
                        JSONArray array = (JSONArray) json.get("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = (JSONObject) array.get(i);
                            // Each array element is one unit's share of the group; the same object
                            // feeds both the group header and the unit row.
                            GroupCartable result = parseCartable(object, building.spBuildingId);
                            if (result != null && result.getDeletable()) deletable = true;
                            if (result != null && !result.getEditable()) editable = false;
                            BuildingCartableManager factor = BuildingCartableManager.parseFactor(object, building.spBuildingId);
                            factorUnits.add(factor);
                            if (result != null) {
                                // Runs for every parsed record, so the header, thisGroupFactor and
                                // the values read below all end up with the last record whose
                                // parse succeeded.
                                factorView.setGroupFactor(result, status);
                                thisGroupFactor = result;
                                // Only units whose group record parsed add their items to
                                // extraElements.
                                for (BuildingCartableFixManager fixManager : factor.getItems()) {
                                    extraElements.add(fixManager);
                                }
                            }
                        }
                        initActionBarButtons(editable, deletable);
                        // The adapter receives this activity as its FactorAdapterInterface, which
                        // is how removeFactorFixItem comes back here to reload.
                        factorUnitAdapter = new FactorUnitAdapter(GroupCartableDetailActivity.this, thisGroupFactor, factorUnits, GroupCartableDetailActivity.this);
                        recyclerView.setAdapter(factorUnitAdapter);
                        // A group with no unit records left is no longer worth showing, so the
                        // screen closes; this happens, for example, after its last unit is
                        // removed.
                        if (factorUnits.size() == 0)
                            finish();

                        if (thisGroupFactor != null && thisGroupFactor.getCreatedAt() != null)
                            created_date.getContentView().setText(TimeUtil.getShamsidate(thisGroupFactor.getCreatedAt()));

                        if (thisGroupFactor != null && thisGroupFactor.getPayedDate() != null)
                            payed_date.getContentView().setText(TimeUtil.getShamsidate(thisGroupFactor.getPayedDate()));

                        // A paid group shows its reference id and payment date and hides the
                        // deadline. Otherwise the payment fields are hidden, and the deadline is
                        // shown only when one was parsed.
                        if (thisGroupFactor != null && thisGroupFactor.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied)) {
                            ref_id.getContentView().setText(thisGroupFactor.getRefId());
                            ref_id.setVisibility(View.VISIBLE);
                            payed_date.setVisibility(View.VISIBLE);
                            expired_date.setVisibility(View.GONE);
                        } else {
                            ref_id.setVisibility(View.GONE);
                            payed_date.setVisibility(View.GONE);
                            if (thisGroupFactor != null && thisGroupFactor.getExpireDate() != null) {
                                expired_date.getContentView().setText(TimeUtil.getShamsidate(thisGroupFactor.getExpireDate()));
                                expired_date.setVisibility(View.VISIBLE);
                            } else
                                expired_date.setVisibility(View.GONE);
                        }

                        // The description row is shown only for a non-null, non-empty description.
                        if (thisGroupFactor != null && thisGroupFactor.getDescription() != null && !thisGroupFactor.getDescription().equals("")) {
                            description.setVisibility(View.VISIBLE);
                            description.getContentView().setText(thisGroupFactor.getDescription());
                        } else
                            description.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body leaves whatever was already bound and shows a retry
                        // toast.
                        new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                    }
                } else {
                    // The server's message is taken from the "msg" field of the error body. Any
                    // exception on that path (no error body, text that is not JSON, a missing or
                    // non-string msg) falls back to the generic try_again text.
                    String error;
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonError = new JSONObject(errorBody);
                        error = (String) jsonError.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        error = context.getString(R.string.try_again);
                    }
                    MessageToast messageToast = new MessageToast(context, error);
                    messageToast.show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                String error = context.getString(R.string.try_again);
                MessageToast messageToast = new MessageToast(context, error);
                messageToast.show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sets the visibility of the edit, delete and menu icons and re-attaches their click listeners
     * on each load, replacing the previous ones. The deletable branch runs second, so it decides
     * the edit button's final visibility: edit is shown only when deletable is true, while
     * editable controls only the widget menu icon.
     */
    private void initActionBarButtons(boolean editable, boolean deletable) {
        if (editable) {
            actionBarView.getEdit().setVisibility(View.VISIBLE);
            widgetFactor.getMenuIcon().setVisibility(View.VISIBLE);
        } else widgetFactor.getMenuIcon().setVisibility(View.GONE);

        if (deletable) {
            actionBarView.getDelete().setVisibility(View.VISIBLE);
            actionBarView.getEdit().setVisibility(View.VISIBLE);
        } else {
            actionBarView.getDelete().setVisibility(View.GONE);
            actionBarView.getEdit().setVisibility(View.GONE);
        }

        actionBarView.getEdit().setOnClickListener(view -> {
            // A click while a request is in progress is ignored, since factorUnits may be about to
            // be replaced.
            if (layoutProgressBar.getVisibility() == View.VISIBLE) return;
            ArrayList<NewFactor> newFactors = new ArrayList<>();
            for (BuildingCartableManager factor : factorUnits) {

                // If any unit has already paid, the group is not opened for editing. Instead, a
                // dialog offers deletion, and its accept button triggers the delete button's own
                // confirmation flow. The loop returns before any intent is built.
                if (factor.getPayment_status() == BuildingCartableManager.PaymentStatus.paied) {
                    MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(GroupCartableDetailActivity.this,
                            getResources().getString(R.string.edit_factor),
                            String.format(getResources().getString(R.string.cant_edit)), true, di -> actionBarView.getDelete().performClick());
                    materialDeleteDialog.setConfirmText(getString(R.string.delete));
                    materialDeleteDialog.show();
                    return;
                }
                // Builds one NewFactor per item and per fix of each unit, each carrying a single
                // unit and amount pair. For two units that each have one item and one fix, that
                // gives four entries, and the two built from fixes are marked with setFix(true).
                for (BuildingCartableFixManager item : factor.getItems()) {
                    ArrayList<FactorUtils.ResultFactor> resultFactors = new ArrayList<>();
                    NewFactor newFactor = new NewFactor();
                    newFactor.setFixManager(item);
                    FactorUtils.ResultFactor resultFactor = new FactorUtils.ResultFactor();
                    resultFactor.setUnitId(factor.getBuildingUnitId());
                    // Parsing and re-printing the amount turns it into a plain decimal long, so
                    // "0500" becomes "500". A non-numeric amount throws NumberFormatException,
                    // which is not caught here.
                    resultFactor.setAmount(String.valueOf(Long.valueOf(Long.parseLong(item.getAmount()))));
                    resultFactors.add(resultFactor);
                    newFactor.setUnitamounts(resultFactors);
                    newFactors.add(newFactor);
                }
                for (BuildingCartableFixManager fix : factor.getFixes()) {
                    ArrayList<FactorUtils.ResultFactor> resultFactors = new ArrayList<>();
                    NewFactor newFactor = new NewFactor();
                    newFactor.setFixManager(fix);
                    FactorUtils.ResultFactor resultFactor = new FactorUtils.ResultFactor();
                    resultFactor.setUnitId(factor.getBuildingUnitId());
                    resultFactor.setAmount(String.valueOf(Long.valueOf(Long.parseLong(fix.getAmount()))));
                    resultFactors.add(resultFactor);
                    newFactor.setUnitamounts(resultFactors);
                    newFactor.setFix(true);
                    newFactors.add(newFactor);
                }
            }
            Intent intent = new Intent(GroupCartableDetailActivity.this, EditFactorItemsActivity.class);
            intent.putExtra("this_building", thisBuilding.spBuildingId);
            intent.putExtra("newFactors", newFactors);
            // extra_factor is the group's first item with its amount replaced by the sum of all
            // the group's items. For item amounts "100" and "250", it is sent with amount "350".
            if (thisGroupFactor != null && thisGroupFactor.getItems() != null && thisGroupFactor.getItems().size() > 0) {
                BuildingCartableFixManager building = new BuildingCartableFixManager();
                building = thisGroupFactor.getItems().get(0);
                long amount = 0;
                for (BuildingCartableFixManager unit : thisGroupFactor.getItems()) {
                    amount = amount + Long.parseLong(unit.getAmount());
                }
                building.setAmount(String.valueOf(amount));
                intent.putExtra("extra_factor", building);
            }
            // The group id, the collected items and the edit-mode flag tell
            // EditFactorItemsActivity to edit the existing group rather than create a new one.
            intent.putExtra("factorGroupID", thisGroupFactor.getGroupId());
            intent.putExtra("extra_element", extraElements);
            intent.putExtra("is_edit_mode", true);
            startActivity(intent);
        });

        // Deletion always goes through a confirmation dialog; the actual request is made by
        // deleteGroupFactor on accept.
        actionBarView.getDelete().setOnClickListener(view -> {
            MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(GroupCartableDetailActivity.this,
                    getResources().getString(R.string.delete),
                    String.format(getResources().getString(R.string.are_you_sure_remove_factor)), true,
                    new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            deleteGroupFactor(GroupCartableDetailActivity.this, thisGroupFactor);
                        }
                    });
            materialDeleteDialog.show();

        });
    }

    /**
     * Deletes the whole group by its id and closes the screen on success. Server errors are shown
     * in a dialog rather than a toast, and a transport failure shows a retry toast.
     */
    public void deleteGroupFactor(Context context, GroupCartable item) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        // Without a group id there is nothing to identify on the server, so no request is sent.
        if (item.getGroupId() == null)
            return;

        Call<Object> getCartable = RetrofitClient.getApiService(context).deleteCartableFactor(item.getGroupId());
        getCartable.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // The group no longer exists, so the detail screen is closed instead of being
                    // reloaded.
                    finish();
                } else {
                    String error;
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonError = new JSONObject(errorBody);
                        error = (String) jsonError.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        error = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context, title, error, true);
                    materialMessageDialog.show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                String error = context.getString(R.string.try_again);
                MessageToast messageToast = new MessageToast(context, error);
                messageToast.show(Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Sends the group id together with its fixes and items, encoded by the BuildingCartableManager
     * helpers, to confirm the group. After a successful confirm, the local status moves to
     * not_paid and the group is fetched again with that status.
     */
    public void confirmFactor(Context context, GroupCartable groupCartable) {
        // Nothing to confirm until the group has loaded.
        if (groupCartable == null)
            return;
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        ConfirmCartableRequest confirmRequest = new ConfirmCartableRequest();
        confirmRequest.setFactorGroupID(groupCartable.getGroupId());
        confirmRequest.setFixes(BuildingCartableManager.getFixJsonArray(groupCartable.getFixes()));
        confirmRequest.setItems(BuildingCartableManager.getItemJsonArray(groupCartable.getItems()));
        Call<Object> getCartable = RetrofitClient.getApiService(context).confirmCartableFactorGroup(confirmRequest);
        getCartable.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // The status changes before the reload below, so getGroupFactorData sends the
                    // new status and the confirm button stays hidden.
                    factorStatus = ApiCartable.FactorStatus.not_paid;
                    confirmAll.setVisibility(View.GONE);
                    String text = getResources().getString(R.string.success_confirm_factor);
                    MessageToast messageToast = new MessageToast(GroupCartableDetailActivity.this, text);
                    messageToast.show(Toast.LENGTH_SHORT);
                    getGroupFactorData(thisBuilding, GroupCartableDetailActivity.this, categoryId, factorStatus);
                } else {
                    String error;
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonError = new JSONObject(errorBody);
                        error = (String) jsonError.get("msg");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        error = context.getString(R.string.try_again);
                    }
                    String title = context.getResources().getString(R.string.error);
                    MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context, title, error, true);
                    materialMessageDialog.show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                String error = context.getString(R.string.try_again);
                MessageToast messageToast = new MessageToast(context, error);
                messageToast.show(Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

    }

    /**
     * Adapter callback after a fix item has been removed; the arguments are not used, and the
     * whole group is fetched again from the server instead.
     */
    @Override
    public void removeFactorFixItem(GroupCartable item, BuildingCartableFixManager fix) {
        getGroupFactorData(thisBuilding, this, categoryId, factorStatus);
    }

    /**
     * Turns one element of the detail response into a GroupCartable tied to building id. It
     * returns null when any JSONException occurs, for example when a required key such as
     * group_id, fixes or items is missing. Date fields that fail to parse are left unset, and the
     * rest of the record is still built.
     */
    public static GroupCartable parseCartable(JSONObject object, Long id) {
        try {
            GroupCartable result = new GroupCartable();
            result.setBuildingId(id);

            result.setGroupId(object.getString("group_id"));
            result.setGroupTitle(object.getString("title"));
            result.setDescription(object.getString("description"));
            // total_amount is read as a long and stored as its decimal string.
            result.setAmount(String.valueOf(object.getLong("total_amount")));
            result.setShareMonth(String.valueOf(object.get("share_month")));
            result.setShareYear(String.valueOf(object.get("share_year")));
            // editable and deleteable are set only when their keys are present, and only the value
            // 1 counts as true.
            if (object.has("editable"))
                result.setEditable(object.getInt("editable") == 1);
            if (object.has("deleteable"))
                result.setDeletable(object.getInt("deleteable") == 1);
            // One parser is shared by every date field; Locale.US keeps the digits and separators
            // in the fixed pattern independent of the device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                result.setCreatedAt(simpleDateFormat.parse(String.valueOf(object.get("created_at"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // deadline_date is optional, while created_at is required: a missing created_at makes
            // object.get throw and the whole record is dropped.
            if (object.has("deadline_date")) {
                try {
                    result.setExpireDate(simpleDateFormat.parse(String.valueOf(object.get("deadline_date"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Only a value equal to the string "1" marks the group as paid. A numeric value such
            // as 1 or 1.0 compares unequal to a String, so it yields not_paied.
            result.setPayment_status(object.get("payment_status").equals("1") ? BuildingCartableManager.PaymentStatus.paied : BuildingCartableManager.PaymentStatus.not_paied);

            if (result.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied)) {
                if (object.has("transaction_pay")) {
                    // The field is read as text and parsed again, which works whether it arrives
                    // as a nested JSON array or as a string holding array text.
                    JSONArray transaction_pay = new JSONArray(String.valueOf(object.get("transaction_pay")));
                    if (transaction_pay.length() > 0) {
                        // The first transaction supplies the reference id and payment date. A paid
                        // record with an empty transaction list falls back to the record's own
                        // updated_at and gets no reference id.
                        JSONObject transaction = transaction_pay.getJSONObject(0);
                        result.setRefId(transaction.getString("refid"));
                        try {
                            result.setPayedDate(simpleDateFormat.parse(String.valueOf(transaction.get("updated_at"))));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            result.setPayedDate(simpleDateFormat.parse(String.valueOf(object.get("updated_at"))));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Fixes and items both map into BuildingCartableFixManager. Fixes take their title
            // from share_fix_title and their amount from share_fix_amount, while items use
            // share_item_info and share_item_amount and also keep unit_share_factor_id.
            JSONArray aray = new JSONArray(String.valueOf(object.get("fixes")));
            List<BuildingCartableFixManager> fixes = new ArrayList<>();

            for (int j = 0; j < aray.length(); j++) {
                JSONObject obj = (JSONObject) aray.get(j);
                BuildingCartableFixManager fix = new BuildingCartableFixManager();
                fix.setId(String.valueOf(obj.getLong("id")));
                fix.setTitle(String.valueOf(obj.get("share_fix_title")));
                fix.setAmount(String.valueOf(obj.getLong("share_fix_amount")));
                fixes.add(fix);
            }
            result.setFixes(fixes);

            aray = new JSONArray(String.valueOf(object.get("items")));
            List<BuildingCartableFixManager> items = new ArrayList<>();

            for (int j = 0; j < aray.length(); j++) {
                JSONObject obj = (JSONObject) aray.get(j);
                BuildingCartableFixManager fix = new BuildingCartableFixManager();
                fix.setId(String.valueOf(obj.getLong("id")));
                fix.setTitle(String.valueOf(obj.get("share_item_info")));
                fix.setShareFactorID(String.valueOf(obj.get("unit_share_factor_id")));
                fix.setAmount(String.valueOf(obj.getLong("share_item_amount")));
                items.add(fix);
            }
            result.setItems(items);


            // Reached only when every required key was read; the JSONException path falls through
            // to return null, which the caller checks.
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
