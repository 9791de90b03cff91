/*
 * Loads one grouped bill for a building from the remote cartable API and shows it as a summary
 * card, a set of date, reference and description rows, and a list of per-unit entries. onCreate
 * builds the views and toolbar, and then every onResume reads the category id, building id and
 * status string from the intent and starts an asynchronous load. The load's callback fills
 * thisGroupFactor, which the confirm, edit and delete actions later send back to the server. Each
 * network method shows the progress layout, stops if ApiAccess.forceOnline returns true, registers
 * a callback that hides progress, and then sends its request.
 */
package com.lannedor.billpay.activity.managerActivities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.FactorAdapterInterface;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseParallexActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.PayBillViewActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.FactorUnitAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.dialog.AddFactorItemDialog;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.WidgetLayout;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.BuildingCartableManager;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCartable;
import com.lannedor.billpay.utils.FactorUtils;
import com.lannedor.billpay.utils.TimeUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.lannedor.billpay.widget.DetailsView;
import com.lannedor.billpay.widget.FactorView;
import com.lannedor.billpay.widget.ToolsActionBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FactorAdapterInterface so that FactorUnitAdapter, which gets this activity as its
 * fourth constructor argument, can call removeFactorFixItem to trigger a reload.
 */
public class GroupCartableDetailActivity extends BaseParallexActivity implements FactorAdapterInterface {

    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Intent extra keys: the category id is sent to getCartableDetail, and the status extra is
     * expected to be "new", "not_paid" or "paid".
     */
    public static final String FACTOR_CATEGORY_ID = "factor_category_id";
    public static final String FACTOR_STATUS = "factor_status";

    /**
     * Kept after onResume so that removeFactorFixItem can request the same group again.
     */
    String categoryId;
    FactorUnitAdapter factorUnitAdapter;
    protected ToolsActionBarView actionBarView;
    FactorView factorView;
    DetailsView created_date , expired_date , description,payed_date,ref_id;
    RecyclerView recyclerView;
    WidgetLayout widgetFactor;
    /**
     * Resolved from the "this_building" long extra, with -1 when absent; its spBuildingId is
     * stamped onto every parsed group and unit.
     */
    Building thisBuilding;
    /**
     * Null until the first successful load parses an element, so confirm, edit or delete clicked
     * before then pass null to the API.
     */
    GroupCartable thisGroupFactor;

    /**
     * Replaced with a new list on each successful load rather than cleared, so the previous
     * adapter keeps its old list until the new adapter is attached.
     */
    ArrayList<BuildingCartableManager> factorUnits = new ArrayList<>();

    /**
     * Set from the intent in onResume, then moved to not_paid after confirmation or to paid after
     * manual payment; it is passed to factorView and reused on reloads.
     */
    ApiCartable.FactorStatus factorStatus;

    @Override
    public void onStart() {
        activityTAG = "PayBillViewActivity";
        super.onStart();
    }

    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is stored as the app context only when none has been set yet.
        SabzpardazApp.getInstance();
        if (SabzpardazApp.getContext() == null) {
            SabzpardazApp.getInstance().setContext(this);
        }
        isMain = false;
        handleBackKey = false;
        // Fonts must be loaded before ui_init, because the collapsing toolbar reads
        // Static.Fonts.getfontMedium() there.
        Static.Fonts.load(this);

        // ui_init has to run first: initActionBar reads actionBarView, and if that were still null
        // its guard would skip all toolbar wiring.
        ui_init();
        initActionBar();

    }
    /**
     * Inflates the layout, looks up every view into its field, styles the collapsing toolbar and
     * wires the confirm-all button; nothing here depends on intent data.
     */
    protected void ui_init() {

        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity_group_cartable_view);


        layoutProgressBar = (View) findViewById(R.id.layoutProgressBar);
        actionBarView = (ToolsActionBarView) findViewById(R.id.toolsActionBar);


        confirmAll = findViewById(R.id.confirm_all);

        factorView =  findViewById(R.id.factor_view);
        factorView.setPunchWhite(false);

        widgetFactor = (WidgetLayout) findViewById(R.id.widget_factor);
        // The widget's own action bar and title are hidden; only its content area is used.
        widgetFactor.getActionBar().setVisibility(View.GONE);
        widgetFactor.getTitleView().setVisibility(View.GONE);


        created_date = (DetailsView) findViewById(R.id.created_date);
        expired_date = (DetailsView) findViewById(R.id.expired_date);
        description = (DetailsView) findViewById(R.id.description);
        payed_date = (DetailsView) findViewById(R.id.payed_date);
        ref_id = (DetailsView) findViewById(R.id.ref_id);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar only on Lollipop and above; home-as-up stays
        // off because back is handled by actionBarView's back button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);


        }
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The expanded title is transparent and the collapsed one is white, so the title shows
        // only once the app bar has collapsed.
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(this, R.color.mytransparent));
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(this, R.color.white));
        collapsingToolbar.setCollapsedTitleTypeface(Static.Fonts.getfontMedium());
        collapsingToolbar.setCollapsedTitleGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        collapsingToolbar.setExpandedTitleTypeface(Static.Fonts.getfontMedium());
        // Starts the action bar text invisible with a zero duration, so it is hidden at once.
        PayBillViewActivity.startAlphaAnimation(actionBarView.getTxt(), 0, View.INVISIBLE);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Registers this activity as the offset listener; its onOffsetChanged body is empty, so
        // scrolling changes nothing beyond the collapsing toolbar itself.
        appBarLayout.addOnOffsetChangedListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view_units);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Sends whatever thisGroupFactor holds at click time; onResume shows this button only for
        // new bills.
        confirmAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmFactor(GroupCartableDetailActivity.this,thisGroupFactor);
            }
        });

    }

    /**
     * Sets an empty title and hides the menu, then wires back, edit and delete; edit and delete
     * visibility is decided later in onResume.
     */
    private void initActionBar() {
        // toolbar

        if (actionBarView != null) {
            actionBarView.setTitle("");

            actionBarView.getTxt().setVisibility(View.VISIBLE);

            actionBarView.getMenu().setVisibility(View.GONE);

            actionBarView.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });


            //edit factor
            actionBarView.getEdit().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog gets thisBuilding, true and null; on accept, a fix item carrying
                    // only the dialog's title is sent with the dialog's factors list to the loaded
                    // group.
                    addFactorItemDialog = new AddFactorItemDialog(GroupCartableDetailActivity.this, thisBuilding, true, null, new AddFactorItemDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            BuildingCartableFixManager thisManager = new BuildingCartableFixManager();
                            thisManager.setTitle(addFactorItemDialog.titleStr);
                            addItemToFactor(GroupCartableDetailActivity.this,addFactorItemDialog.factors,thisGroupFactor,thisManager);
                        }
                    });
                    addFactorItemDialog.show();
                }
            });

            // delete factor
            actionBarView.getDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for confirmation first; only the accept path calls deleteGroupFactor
                    // with the currently loaded group.
                    new MaterialDeleteDialog(GroupCartableDetailActivity.this, getResources().getString(R.string.delete),
                            String.format(getResources().getString(R.string.are_you_sure_remove_factor)),
                            true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialog) {
                            deleteGroupFactor(GroupCartableDetailActivity.this,thisGroupFactor);
                        }
                    }).show();
                }
            });





        }
    }

    /**
     * Held in a field so the accept callback can read titleStr and factors from the same dialog
     * instance it was created with.
     */
    AddFactorItemDialog addFactorItemDialog;

    /**
     * Sends new lines for the given group; on success it only hides progress, so the shown data is
     * not reloaded here, and on failure the server message appears as a toast.
     */
    private void addItemToFactor(Context context , ArrayList<FactorUtils.ResultFactor> factorData , GroupCartable thisFactor , BuildingCartableFixManager fixItem) {
        BaseActivity.startProgress(layoutProgressBar);

        try {
            //check network connection
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiCartable api = new ApiCartable(context);
            // The callback is set before the request call below so the result is delivered to it.
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object ExtraData) {
                    BaseActivity.stopProgress(layoutProgressBar);

                    if (ResultCode != ApiAccess.ResultCode_Success) { //not success
                        //error
                        new MessageToast(context, Message).show(0);
                    }

                }
            });
            api.addItemToFactor(thisBuilding, factorData, thisFactor,fixItem);

        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }


    /**
     * Runs on every return to the foreground, so the group is fetched again each time, including
     * after dialogs or other screens close.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(getIntent()!= null && getIntent().getExtras()!= null ){
            categoryId = getIntent().getStringExtra(FACTOR_CATEGORY_ID);
            thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));

            // Without a status extra nothing is loaded and the three action controls keep their
            // layout visibility.
            if(getIntent().hasExtra(FACTOR_STATUS)){ //get factor unit
                String mStatus = getIntent().getStringExtra(FACTOR_STATUS);
                // A status string matching none of the three cases leaves factorStatus at its
                // previous value, which is null on the first resume.
                switch (mStatus){
                    case "new":
                        factorStatus = ApiCartable.FactorStatus.newFactor;
                        break;

                    case "not_paid":
                        factorStatus = ApiCartable.FactorStatus.not_paid;
                        break;

                    case "paid":
                        factorStatus = ApiCartable.FactorStatus.paid;
                        break;
                }
                //show details
                getGroupFactorData(thisBuilding, this, categoryId, factorStatus);
                // Confirm, edit and delete are visible only for a new bill; for example, "paid"
                // maps to FactorStatus.paid and hides all three.
                confirmAll.setVisibility(factorStatus.equals(ApiCartable.FactorStatus.newFactor) ? View.VISIBLE : View.GONE);

                actionBarView.getEdit().setVisibility(factorStatus.equals(ApiCartable.FactorStatus.newFactor) ? View.VISIBLE : View.GONE);
                actionBarView.getDelete().setVisibility(factorStatus.equals(ApiCartable.FactorStatus.newFactor) ? View.VISIBLE : View.GONE);

            }

        }

    }

    /**
     * Fetches the group for categoryId and, in the callback, parses and renders it; parse and
     * encoding errors are handled inside the callback, request errors in the outer catch.
     */
    public void getGroupFactorData(Building thisBuilding, Context context, String categoryId, ApiCartable.FactorStatus factorStatus ) {
        BaseActivity.startProgress(layoutProgressBar);

        try {
            //check network connection
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiCartable apiCartable = new ApiCartable(context);
            apiCartable.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object ExtraData) {
                    BaseActivity.stopProgress(layoutProgressBar);

                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        JSONObject factorJson;
                        // A fresh list per response, so units from an earlier load never mix with
                        // new ones.
                        factorUnits = new ArrayList<>();
                        try {
                            // ExtraData is expected to be the raw UTF-8 bytes of a JSON object
                            // whose "data" key holds an array; a missing key or wrong type raises
                            // JSONException, handled below.
                            byte[] outputBytes = (byte[]) ExtraData;
                            String outputString = new String(outputBytes, "UTF-8");
                            JSONObject json = new JSONObject(outputString);
                            JSONArray array = (JSONArray) json.get("data");

                            for (int i = 0; i < array.length(); i++) {
                                factorJson = (JSONObject) array.get(i);
                                // Each element is parsed twice: as the group header through
                                // parseCartable and as a unit row through
                                // BuildingCartableManager.parseFactor.
                                GroupCartable thisFactor_1 = parseCartable(factorJson,thisBuilding.spBuildingId);
                                BuildingCartableManager thisFactor = BuildingCartableManager.parseFactor(factorJson,thisBuilding.spBuildingId);
                                factorUnits.add(thisFactor);

                                // The summary card is updated for each element that parses, and
                                // the last one wins; with three parsable elements the card is set
                                // three times and thisGroupFactor ends as the third.
                                if(thisFactor_1!= null ){
                                    factorView.setGroupFactor(thisFactor_1, factorStatus);
                                    thisGroupFactor = thisFactor_1;
                                }

                            }

                            // The adapter is built even when no header parsed, in which case it
                            // receives a null or previous group along with the unit list.
                            factorUnitAdapter = new FactorUnitAdapter(GroupCartableDetailActivity.this, thisGroupFactor , factorUnits, GroupCartableDetailActivity.this);
                            recyclerView.setAdapter(factorUnitAdapter);

                            // thisGroupFactor is not reset before the loop, so on a reload where
                            // nothing parses, the earlier group's details are rendered again; it
                            // is null only if no load has ever parsed one.
                            if(thisGroupFactor == null){
                                return;
                            }
                            if(thisGroupFactor.getCreatedAt() != null ){
                                created_date.getContentView().setText(TimeUtil.getShamsidate(thisGroupFactor.getCreatedAt()));
                            }
                            if(thisGroupFactor.getPayedDate() != null ){
                                payed_date.getContentView().setText(TimeUtil.getShamsidate(thisGroupFactor.getPayedDate()));
                            }

                            // Paid groups show reference id and paid date and hide the expiry row;
                            // unpaid groups do the reverse.
                            if(thisGroupFactor.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied)){
                                ref_id.getContentView().setText(thisGroupFactor.getRefId());
                                ref_id.setVisibility(View.VISIBLE);
                                payed_date.setVisibility(View.VISIBLE);
                                expired_date.setVisibility(View.GONE);
                            }else{
                                ref_id.setVisibility(View.GONE);
                                payed_date.setVisibility(View.GONE);

                                // The expiry row is shown only when a deadline was parsed;
                                // otherwise it keeps its current visibility.
                                if(thisGroupFactor.getExpireDate() != null ){
                                    expired_date.getContentView().setText(TimeUtil.getShamsidate(thisGroupFactor.getExpireDate()));
                                    expired_date.setVisibility(View.VISIBLE);
                                }
                            }

                            // Both null and empty descriptions hide the row.
                            if(thisGroupFactor.getDescription() != null && !thisGroupFactor.getDescription().equals("")){
                                description.setVisibility(View.VISIBLE);
                                description.getContentView().setText(thisGroupFactor.getDescription());
                            }else{
                                description.setVisibility(View.GONE);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            new MessageToast(context, context.getString(R.string.try_again)).show(0);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }else{
                        //error
                        new MessageToast(context, Message).show(0);
                    }


                }
            });
            apiCartable.getCartableDetail(thisBuilding,categoryId);

        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }

    }

    /**
     * Builds a GroupCartable from one "data" element; missing required keys throw JSONException
     * and give null, while a date that fails to parse is only logged and left unset.
     */
    public static GroupCartable parseCartable(JSONObject jsonObject , Long spBuildingId) {
        try {
            GroupCartable groupFactor = new GroupCartable();
            groupFactor.setBuildingId(spBuildingId);
            groupFactor.setGroupId(jsonObject.getString("group_id"));
            groupFactor.setGroupTitle(jsonObject.getString("title"));
            groupFactor.setDescription(jsonObject.getString("description"));
            groupFactor.setAmount(jsonObject.getString("total_amount"));
            // String.valueOf accepts both numeric and string JSON values for month and year.
            groupFactor.setShareMonth(String.valueOf(jsonObject.get("share_month")));
            groupFactor.setShareYear(String.valueOf(jsonObject.get("share_year")));

            // Pattern yyyy-MM-dd HH:mm:ss with Locale.US, so the fields are read with ASCII digits
            // whatever the device locale; the same formatter is reused for every date below.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date date = format.parse(String.valueOf(jsonObject.get("created_at")));
                groupFactor.setCreatedAt(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The deadline is optional; created_at is read with get(), so its absence throws and
            // the whole group becomes null.
            if (jsonObject.has("deadline_date")){
                try {
                    Date payedDate = format.parse(String.valueOf(jsonObject.get("deadline_date")));
                    groupFactor.setExpireDate(payedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Compares the raw value with the string "1": a JSON string "1" gives paied, but a
            // numeric 1 is an Integer, which is not equal to "1", so it gives not_paied.
            groupFactor.setPayment_status(jsonObject.get("payment_status").equals("1") ? BuildingCartableManager.PaymentStatus.paied : BuildingCartableManager.PaymentStatus.not_paied);

             // Transaction data is read only for paid groups that carry the key; otherwise refId
             // and paid date stay unset.
             if (groupFactor.getPayment_status().equals(BuildingCartableManager.PaymentStatus.paied) && jsonObject.has("transaction_pay") ) {
                // Wrapping through String.valueOf lets the field be either a JSON array or a
                // string holding array text.
                JSONArray transPayArray = new JSONArray(String.valueOf(jsonObject.get("transaction_pay")));
                if(transPayArray.length() > 0 ){
                    // Only the first transaction supplies the reference id and paid date.
                    JSONObject transPayJson = transPayArray.getJSONObject(0);
                    groupFactor.setRefId(transPayJson.getString("refid"));
                    try {
                        Date payedDate = format.parse(String.valueOf(transPayJson.get("updated_at")));
                        groupFactor.setPayedDate(payedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }else{
                    // With an empty transaction list, the group's own updated_at is used as the
                    // paid date and no reference id is set.
                    try {
                        Date payedDate = format.parse(String.valueOf(jsonObject.get("updated_at")));
                        groupFactor.setPayedDate(payedDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }


            // "fixes" is required; each entry maps id, share_fix_title and share_fix_amount onto a
            // BuildingCartableFixManager.
            JSONArray fixArray = new JSONArray(String.valueOf(jsonObject.get("fixes")));
            JSONObject factorFixJson = null;
            BuildingCartableFixManager fixItem;
            List<BuildingCartableFixManager> fixes = new ArrayList<>();
            for (int i=0 ; i< fixArray.length() ; i++){
                factorFixJson= (JSONObject) fixArray.get(i);
                fixItem= new BuildingCartableFixManager();
                fixItem.setId(String.valueOf(factorFixJson.get("id")));
                fixItem.setTitle(String.valueOf(factorFixJson.get("share_fix_title")));
                fixItem.setAmount(String.valueOf(factorFixJson.get("share_fix_amount")));

                fixes.add(fixItem);
            }
            groupFactor.setFixes(fixes);


            // "items" is required and uses the same holder class, with share_item_info as the
            // title.
            JSONArray itemArray = new JSONArray(String.valueOf(jsonObject.get("items")));
            JSONObject factorItemJson = null;
            BuildingCartableFixManager factorItem;
            List<BuildingCartableFixManager> items = new ArrayList<>();
            for (int i=0 ; i< itemArray.length() ; i++){
                factorItemJson = (JSONObject) itemArray.get(i);
                factorItem = new BuildingCartableFixManager();
                factorItem.setId(String.valueOf(factorItemJson.get("id")));
                factorItem.setTitle(String.valueOf(factorItemJson.get("share_item_info")));
                factorItem.setAmount(String.valueOf(factorItemJson.get("share_item_amount")));

                items.add(factorItem);
            }
            groupFactor.setItems(items);

            return groupFactor;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException; the load callback skips null results.
        return null;
    }

    /**
     * Required by the offset listener registered in ui_init; it has an empty body.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    /**
     * On success the activity finishes, returning to the previous screen; server errors appear in
     * a dialog rather than a toast.
     */
    public void deleteGroupFactor(Context context, GroupCartable thisGroupFactor) {
        BaseActivity.startProgress(layoutProgressBar);

        try {
            //check network connection
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiCartable api = new ApiCartable(context);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object ExtraData) {
                    BaseActivity.stopProgress(layoutProgressBar);

                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        finish();
                    } else { //not success
                        String Title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, Title, Message, true).show();
                    }

                }
            });
            api.deleteCartableFactor(thisGroupFactor);

        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Shown only while the bill is new; a successful confirm or manual pay hides it.
     */
    Button confirmAll;

    /**
     * Confirms the group; on success, status moves to not_paid and the confirm button hides, while
     * edit and delete keep their visibility until onResume runs again.
     */
    public void confirmFactor(Context context, GroupCartable thisGroupFactor) {
        BaseActivity.startProgress(layoutProgressBar);

        try {
            //check network connection
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiCartable api = new ApiCartable(context);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object ExtraData) {
                    BaseActivity.stopProgress(layoutProgressBar);

                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        // The local status change affects later reloads started through
                        // removeFactorFixItem, which pass factorStatus on to the summary card.
                        factorStatus = ApiCartable.FactorStatus.not_paid;
                        confirmAll.setVisibility(View.GONE);
                        String message = getResources().getString(R.string.success_confirm_factor);
                        new MessageToast(GroupCartableDetailActivity.this, message).show(0);
                    } else { //not success
                        //error
                        String Title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, Title, Message, true).show();
                    }

                }
            });
            api.confirmCartableFactorGroup(thisGroupFactor);

        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }


    }

    /**
     * Records manual payment; on success, status becomes paid and confirm hides, with no success
     * message shown.
     */
    public void confirmFactorManulaPay(GroupCartable thisFactor, Context context) {
        BaseActivity.startProgress(layoutProgressBar);

        try {
            //check network connection
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }

            ApiCartable api = new ApiCartable(context);
            api.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int ResultCode, String Message, Object ExtraData) {
                    BaseActivity.stopProgress(layoutProgressBar);

                    if (ResultCode == ApiAccess.ResultCode_Success) {
                        factorStatus = ApiCartable.FactorStatus.paid;
                        confirmAll.setVisibility(View.GONE);
                    } else { //not success
                        //error
                        String Title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, Title, Message, true).show();
                    }

                }
            });
            api.confirmCartableFactorManualPayGroup(thisFactor);

        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }

    }


    /**
     * Ignores both arguments and reloads the whole group with the stored building, category and
     * status, rebuilding the adapter.
     */
    @Override
    public void removeFactorFixItem(GroupCartable thisFactor, BuildingCartableFixManager fixItem) {
        getGroupFactorData(thisBuilding,this,categoryId,factorStatus);
    }
}
