/*
 * Builds the per-unit breakdown of a manual factor from the header and element lines chosen in the
 * previous step, lets the user adjust it, and submits it. ui_init splits each element's amount
 * evenly over the target units into NewFactor entries, and designItemView folds those into one
 * UnitView per unit in unitViews. unitViews is the single working model: the edit, delete and
 * resync handlers change it, then rebuild the adapter and recompute the received total from it.
 * The confirm button serializes unitViews into the create request, and a successful reply opens
 * the group's cartable detail and closes both wizard screens.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.BuildingCartableFixManager;
import com.lannedor.billpay.models.FactorItems;
import com.lannedor.billpay.models.NewFactor;
import com.lannedor.billpay.models.NewFactorRequest;
import com.lannedor.billpay.utils.FactorUtils;
import com.lannedor.billpay.utils.FactorUtils.UnitView;
import com.lannedor.billpay.utils.Utils;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.adapter.NewFactorUnitViewAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.EditFactorItemDialog;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.widget.NumberTextWatcherForThousand;
import com.lannedor.billpay.view.widget.WizzardButtonView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives edit and delete taps from NewFactorUnitViewAdapter through ReturnActionCallback; each
 * tap reports an item index and a unit index into unitViews.
 */
public class NewFactorPart2Activity extends BaseActivity implements NewFactorUnitViewAdapter.ReturnActionCallback {
    protected WizzardButtonView btn_continue;
    TextView factorTitle;
    protected String amount;
    TextView factorAmount;
    /**
     * Element lines of the factor, each with its own total amount; their sum is the factor amount
     * shown, and each is the source total when prices are resynced.
     */
    ArrayList<BuildingCartableFixManager> extraElements;
    /**
     * Factor header whose amount, group title, title, credit type and deadline go into the create
     * request; without it the screen closes.
     */
    BuildingCartableFixManager extraFactor;
    /**
     * One entry per unit and element pair, each holding a single ResultFactor with that unit's
     * share; designItemView is the only reader.
     */
    ArrayList<NewFactor> newFactorArrayList = new ArrayList<>();
    /**
     * Per-unit item lists shown by the adapter and sent on confirm; a unit whose last item is
     * deleted is removed from this list.
     */
    ArrayList<UnitView> unitViews = new ArrayList<>();
    NewFactorUnitViewAdapter adapter;
    RecyclerView recyclerViewUnitFactor;
    /**
     * Scratch reference that designItemView reuses for the UnitView it is currently filling.
     */
    UnitView unitView;
    Building thisBuilding;
    /**
     * Units the factor is split over: the selected ids when any are given, otherwise every unit of
     * the building.
     */
    List<BuildingUnits> thisUnitList = new ArrayList<>();
    ArrayList<Long> extraSelectedUnitId;
    TextView recievedAmount;
    /**
     * Mirrors the checkbox; it is sent as 1 or 0 and chooses the status passed to the next screen.
     */
    boolean sendFactor = false;
    CheckBox sendFactorCheckBox;
    ImageView refreshPrice;

    @Override
    public void onStart() {
        // Set before super.onStart so the base class already sees this screen's tag when it runs.
        activityTAG = "NewFactorPart2Activity";
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both onCreate overloads clear the same two base-class flags after the base setup has
        // run.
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
        setContentView(R.layout.activity_new_factor_part2);
        setSelectedSlidingBarItem(null);

        if (actionBar != null) {
            actionBar.getTitleView().setText(getString(R.string.new_factor));
            actionBar.getMenuIcon().setVisibility(View.GONE);
        }

        factorAmount = ((TextView) findViewById(R.id.factor_preview_amount));
        recievedAmount = ((TextView) findViewById(R.id.factor_recieved_amount));
        factorTitle = ((TextView) findViewById(R.id.factor_preview_title));
        sendFactorCheckBox = (CheckBox) findViewById(R.id.send_factor);
        refreshPrice = (ImageView) findViewById(R.id.refresh_price);

        // The navigation drawer stays closed and cannot be swiped open on this wizard screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        recyclerViewUnitFactor = (RecyclerView) findViewById(R.id.unit_factors_recycler);
        recyclerViewUnitFactor.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewUnitFactor.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUnitFactor.setHasFixedSize(true);

        extraFactor = (BuildingCartableFixManager) getIntent().getSerializableExtra(NewFactorActivity.EXTRA_FACTOR);
        extraElements = (ArrayList<BuildingCartableFixManager>) getIntent().getSerializableExtra(NewFactorActivity.EXTRA_ELEMENT);
        // A missing building id falls back to -1 and is passed to Building.get as is.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        // Selected unit ids are optional; without them the factor is split across all units of the
        // building.
        if (getIntent().hasExtra(NewFactorActivity.EXTRA_SELECTED_UNIT)) {
            this.extraSelectedUnitId = (ArrayList<Long>) getIntent().getSerializableExtra(NewFactorActivity.EXTRA_SELECTED_UNIT);
        }

        // Without a factor header there is nothing to build, so the screen closes before any list
        // or button is set up.
        if (extraFactor == null) {
            finish();
            return;
        } else {

            btn_continue = (WizzardButtonView) findViewById(R.id.btn_continue);
            btn_continue.getTextView().setText("تایید نهایی");
            // The button is made valid at once, so confirm is available as soon as the screen
            // opens.
            enableContinue();
            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends whatever unitViews holds at tap time, including any edits, deletions
                    // and resyncs made on this screen.
                    createNewManulaFactor(NewFactorPart2Activity.this, unitViews, extraFactor, sendFactor);
                }
            });


            // The building is resolved again here, and if it is not found the screen closes before
            // any amounts are computed.
            thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
            if (thisBuilding == null) {
                finish();
                return;
            }
        }

        factorTitle.setText(extraFactor.getGroupTitle());
        // The factor total is the sum of the raw element amounts, so elements of 1000 and 500 are
        // shown as 1,500 once separators are added.
        Long amount = Long.valueOf(0);
        for (BuildingCartableFixManager b : extraElements) {
            amount += Long.parseLong(b.getAmount());
        }
        factorAmount.setText("مبلغ فاکتور: " + Utils.addThousandsSeparator(amount) + " ریال");
        if (extraSelectedUnitId == null || extraSelectedUnitId.size() == 0) {
            thisUnitList = BuildingUnits.getUnitList(thisBuilding);
        } else {
            for (Long unitId : extraSelectedUnitId) {
                thisUnitList.add(BuildingUnits.get(unitId));
            }
        }

        // Divisor for the equal split; every element is shared across this many units.
        int unitCount = thisUnitList.size();

        // For each unit and each element a NewFactor holding one share is created, so 3 units and
        // 2 elements give 6 entries.
        for (BuildingUnits unit : thisUnitList) {
            for (BuildingCartableFixManager b : extraElements) {
                ArrayList<FactorUtils.ResultFactor> resultFactorArrayList = new ArrayList<>();
                NewFactor newFctor = new NewFactor();
                newFctor.setFixManager(b);

                FactorUtils.ResultFactor rf = new FactorUtils.ResultFactor();
                rf.setUnitId(unit.spUnitId);
                // Integer division drops the remainder: an element of 1000 over 3 units gives 333
                // to each, so the shares total 999 and the received amount can fall short of the
                // factor amount.
                rf.setAmount(String.valueOf(Long.valueOf(Long.parseLong(b.getAmount()) / unitCount)));
                resultFactorArrayList.add(rf);
                newFctor.setUnitamounts(resultFactorArrayList);
                newFactorArrayList.add(newFctor);
            }

        }

        // Groups the shares into one UnitView per unit and attaches the adapter.
        designItemView(newFactorArrayList);

        NewFactorPart2Activity context = NewFactorPart2Activity.this;

        // Only the flag changes here; it is read when confirm is tapped.
        sendFactorCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> sendFactor = isChecked);
        // Refresh asks for confirmation first, then re-splits each element over the items that
        // still carry its title.
        refreshPrice.setOnClickListener(v -> context.syncUnitPrices(context.extraElements));


    }


    @Override
    public void onResume() {
        super.onResume();
        checkContinueEnabling();
        refreshReceivedAmount();
    }

    private void refreshReceivedAmount() {
        // The received amount is recomputed from the current items on every resume and after each
        // change. Separators are stripped before parsing, and any unparsable amount makes the
        // whole label show 0.
        Long receivedAmountCalc = 0L;

        try{
            for (UnitView uv : unitViews) {
                for (BuildingCartableFixManager cartableFixManager : uv.getItems()) {
                    receivedAmountCalc += Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(cartableFixManager.getAmount()));
                }
            }
            recievedAmount.setText("مبلغ دریافتی: " + Utils.addThousandsSeparator(receivedAmountCalc) + " ریال");

        }catch (Exception e){
            recievedAmount.setText("مبلغ دریافتی: 0 ریال");
        }



    }


    @Override
    public void finish() {
        super.finish();
    }

    private void checkContinueEnabling() {
    }

    private void enableContinue() {
        btn_continue.setValid();
    }

    private void disableContinue() {
        btn_continue.setInvalid();
    }

    /**
     * Posts the factor with unitViews serialized per unit by FactorUtils.getJsonString and, on
     * success, moves on to the created group's cartable detail.
     */
    public void createNewManulaFactor(final Context context, ArrayList<UnitView> unitViews, BuildingCartableFixManager buildingCartableFixManager, boolean sendFactor) {
        startProgress(layoutProgressBar);
        // When ApiAccess.forceOnline returns true the request is not sent and the progress
        // indicator is stopped again.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }

        ArrayList<String> factors = FactorUtils.getJsonString(unitViews);
        // Amount, group title and title come from the factor header, not from the edited items;
        // the fixed 0 and the 1 or 0 send flag follow them in the constructor.
        NewFactorRequest newFactorRequest = new NewFactorRequest(factors, thisBuilding.spBuildingId, buildingCartableFixManager.getAmount(), buildingCartableFixManager.getGroupTitle(), buildingCartableFixManager.getTitle(), 0, sendFactor ? 1 : 0);
        // Credit type and deadline are optional and are only set when the header carries them.
        if (buildingCartableFixManager.getCreditType() != null)
            newFactorRequest.setCreditType(buildingCartableFixManager.getCreditType().toString());
        if (buildingCartableFixManager.getExpiredDate() != null)
            newFactorRequest.setDeadlineDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(buildingCartableFixManager.getExpiredDate()));
        RetrofitClient.getApiService(context).createNewFactor(newFactorRequest).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // The untyped body is turned back into JSON text with the app's Gson so
                        // its fields can be read by name.
                        JSONObject jObj = new JSONObject(CustomGson.getGson().toJson(response.body()));

                        JSONArray data = (JSONArray) jObj.get("data");
                        Intent intent = new Intent(context, GroupCartableDetailActivity.class);
                        intent.putExtra("this_building", thisBuilding.spBuildingId);
                        // The first entry of data supplies the group id the detail screen opens
                        // with; if data is empty a JSONException is thrown, it is only logged, and
                        // this screen stays open.
                        intent.putExtra("factor_category_id", data.getJSONObject(0).getString("group_id"));
                        // A sent factor opens in the not_paid status, an unsent one in newFactor.
                        intent.putExtra("factor_status", (sendFactor ? ApiCartable.FactorStatus.not_paid : ApiCartable.FactorStatus.newFactor).toString());

                        startActivity(intent);

                        // The first wizard step is closed through its static reference as well, so
                        // back does not lead into the wizard again.
                        if (NewFactorActivity.activity != null)
                            NewFactorActivity.activity.finish();
                        NewFactorPart2Activity.this.finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On an error reply the server's msg field is shown; any failure to read it
                    // falls back to the try-again string.
                    String msg = "";
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        msg = (String) jObjError.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    MessageToast mToast = new MessageToast(context, msg);
                    mToast.show(Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Network failures show only the generic retry message and leave the items as they
                // are.
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                MessageToast mToast = new MessageToast(context, msg);
                mToast.show(Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Builds unitViews from the per-unit shares, walking thisUnitList in order so each unit
     * appears once and in that order.
     */
    private void designItemView(ArrayList<NewFactor> newFactors1) {
        for (BuildingUnits unit : thisUnitList) {
            for (NewFactor nefactor : newFactors1) {
                // Entries without shares are skipped.
                if (nefactor.getUnitamounts() != null && nefactor.getUnitamounts().size() > 0) {
                    for (FactorUtils.ResultFactor r : nefactor.getUnitamounts()) {
                        // Only the share that belongs to the current unit is used.
                        if (r.getUnitId() == unit.spUnitId) {
                            ArrayList<FactorItems> items;
                            // The first match for a unit creates its UnitView with one item; later
                            // matches add to that unit's existing list.
                            if (FactorUtils.contain(unitViews, unit.spUnitId) == null) {
                                unitView = new UnitView();
                                items = new ArrayList<>();
                                unitView.setUnitId(unit.spUnitId);
                                unitView.setUnitName(unit.name);
                                FactorItems factorItems = new FactorItems();
                                factorItems.setAmount(r.getAmount());
                                factorItems.setTitle(nefactor.getFixManager().getTitle());
                                items.add(factorItems);
                                unitViews.add(unitView);


                            } else {
                                unitView = FactorUtils.contain(unitViews, unit.spUnitId);
                                items = unitView.getItems();
                                FactorItems factorItems = new FactorItems();
                                factorItems.setAmount(r.getAmount());
                                factorItems.setTitle(nefactor.getFixManager().getTitle());

                                // An item is only appended when FactorUtils.contains finds no
                                // match for it among the unit's items.
                                if (FactorUtils.contains(items, factorItems) == null)
                                    items.add(factorItems);
                            }
                            unitView.setItems(items);
                        }
                    }
                }
            }

        }
        adapter = new NewFactorUnitViewAdapter(this, unitViews, this);
        recyclerViewUnitFactor.setAdapter(adapter);
        // The received-amount label is refreshed for the new items.
        refreshReceivedAmount();
    }


    @Override
    public void onEditClick(int position, int unitPosition) {
        NewFactorPart2Activity context = this;

        // The callback runs when the dialog is confirmed and writes the new title and the
        // comma-stripped amount back into the same item.
        EditFactorItemDialog dialog = new EditFactorItemDialog(this, true, null, (dialog1, title, amount) -> {
            // unitPosition indexes unitViews, the list the adapter shows.
            UnitView unit = unitViews.get(unitPosition);
            for (UnitView uv : unitViews) {
                if (uv == unit) {
                    uv.getItems().get(position).setAmount(NumberTextWatcherForThousand.trimCommaOfString(amount));
                    uv.getItems().get(position).setTitle(title);
                    break;
                }
            }
            // The adapter is rebuilt instead of notified, then the received total is recomputed.
            context.adapter = new NewFactorUnitViewAdapter(context, context.unitViews, context);
            context.recyclerViewUnitFactor.setAdapter(context.adapter);
            context.refreshReceivedAmount();
        });

        // The dialog is prefilled with the item's current amount and title before it is shown.
        UnitView unit = unitViews.get(unitPosition);
        for (UnitView uv : unitViews) {
            if (uv == unit) {
                dialog.setAmount(uv.getItems().get(position).getAmount());
                dialog.setTitle(uv.getItems().get(position).getTitle());
                break;
            }
        }
        dialog.show();
        // Asks for the soft keyboard to be visible as soon as the dialog window appears.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onDeleteClick(final int position, final int unitPosition) {
        MaterialDeleteDialog dialog = new MaterialDeleteDialog(
                this,
                getResources().getString(R.string.delete),
                String.format(getResources().getString(R.string.are_you_sure), "قلم برای این واحد"), true, new MaterialDeleteDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialogInterface) {

                // The item at position is removed from the UnitView at unitPosition.
                for (UnitView uv : unitViews) {
                    if (uv == unitViews.get(unitPosition)) {
                        // Removing by index shifts the unit's later items down by one.
                        uv.getItems().remove(position);
                    }

                }
                // Drop units that have no items left
                Iterator<UnitView> iterator = unitViews.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getItems().size() == 0) {
                        iterator.remove();
                    }
                }
                // Dropping empty units shifts unit indexes, so a new adapter is set and later edit
                // and delete taps report positions in the trimmed list.
                adapter = new NewFactorUnitViewAdapter(NewFactorPart2Activity.this, unitViews, NewFactorPart2Activity.this);
                recyclerViewUnitFactor.setAdapter(adapter);
                refreshReceivedAmount();
            }
        });
        dialog.show();
    }

    /**
     * Re-spreads each element's total evenly over the items that still carry its exact title,
     * across all units.
     */
    private void syncUnitPrices(ArrayList<BuildingCartableFixManager> extraElements) {

        MaterialDeleteDialog dialog = new MaterialDeleteDialog(
                this,
                // Dialog Title
                getResources().getString(R.string.sync_factor_price_title),
                // Description
                getResources().getString(R.string.sync_factor_price_description),
                true, new MaterialDeleteDialog.OnAcceptListener() {
            @Override
            public void onAccept(DialogInterface dialogInterface) {

                for (int i = 0; i < extraElements.size(); i++) {
                    BuildingCartableFixManager bc = extraElements.get(i);
                    String paramTitleMainItem = bc.getTitle();
                    String paramAmountMainItem = bc.getAmount();

                    int countSameExtras = 0;

                    // Counts matching items; an item whose title was edited no longer matches and
                    // is left out of both the count and the update.
                    for (UnitView uv : unitViews) {
                        for (BuildingCartableFixManager bc2 : uv.getItems()) {
                            if (bc2.getTitle().equals(paramTitleMainItem)) {
                                countSameExtras++;
                            }
                        }
                    }

                    // Elements with no matching item left are skipped, which also keeps the
                    // divisor above zero.
                    if (countSameExtras > 0) {
                        // For example, an element of 900 still present in 2 of 3 units gives 450
                        // to each remaining item; any remainder is dropped.
                        Long updateAmount = Long.valueOf(Long.parseLong(NumberTextWatcherForThousand.trimCommaOfString(paramAmountMainItem)) / countSameExtras);

                        for (UnitView uv : unitViews) {
                            for (BuildingCartableFixManager bc2 : uv.getItems()) {
                                if (bc2.getTitle().equals(paramTitleMainItem)) {
                                    bc2.setAmount(String.valueOf(updateAmount));
                                }
                            }
                        }
                    }

                }
                // As after an edit or delete, the adapter is rebuilt and the received total is
                // recomputed.
                adapter = new NewFactorUnitViewAdapter(NewFactorPart2Activity.this, unitViews, NewFactorPart2Activity.this);
                recyclerViewUnitFactor.setAdapter(adapter);
                refreshReceivedAmount();
            }
        });
        dialog.show();
    }
}
