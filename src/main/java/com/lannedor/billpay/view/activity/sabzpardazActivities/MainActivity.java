/*
 * Hosts the app's main screen: a fragment container switched by a four-item bottom navigation bar
 * and by intent extras, plus a contextual "fade" action bar that list fragments open through the
 * interaction-listener callbacks to edit, delete or archive a selected row. Deletes and archives
 * go to the server through Retrofit first; only a successful response with a body changes local
 * records and the adapter's list, while an error body is read for a "msg" field and shown in a
 * dialog. The static fields customNavigationBar, transaction and the selected-item index let the
 * static helpers loadFragment, designNavigationBar and setShortcutsSelected work from any Context,
 * so those helpers need onCreate to have bound the bar first. The activity also replays queued
 * offline actions when connectivity returns, and shows an update banner for EventBus events
 * received while it is started.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.callback.FragmentInteractionListenerInterface;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.BuildingUnitCharge;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.MergedUnit;
import com.lannedor.billpay.data.db.MessageBox;
import com.lannedor.billpay.data.db.OfflineAction;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.data.db.Shortcut.fragmentsTagName;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.eventbus.RefreshBillsEvent;
import com.lannedor.billpay.eventbus.UpdateAvailableEvent;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.receiver.ConnectivityReceiver;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.UnreadTaskUtil;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.lannedor.billpay.utils.tools.MainMenuClickListener;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBoardActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBuildingPropertiesActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewChargeActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewUnitActivity;
import com.lannedor.billpay.view.activity.barcode.SimpleScannerActivity;
import com.lannedor.billpay.view.adapter.CardsManagemnetAdapter;
import com.lannedor.billpay.view.adapter.CustomPayBillAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingBoardListAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingListAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.BuildingUnitListAdapter;
import com.lannedor.billpay.view.adapter.Manager_Adapters.SharedFixtAdapter;
import com.lannedor.billpay.view.adapter.MergedUnitAdapter;
import com.lannedor.billpay.view.adapter.PayBillAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.fragments.BuildingFragment.BuildingManagmentFragment;
import com.lannedor.billpay.view.fragments.BuildingFragment.ListAdminFactorsFragment;
import com.lannedor.billpay.view.fragments.BuildingFragment.ListBuildingFragment;
import com.lannedor.billpay.view.fragments.FragmentBase;
import com.lannedor.billpay.view.fragments.FragmentBillList;
import com.lannedor.billpay.view.fragments.FragmentHome;
import com.lannedor.billpay.view.fragments.FragmentListMergedUnit;
import com.lannedor.billpay.view.fragments.FragmentPayBillList;
import com.lannedor.billpay.view.fragments.FragmentSetting;
import com.lannedor.billpay.view.material_components.CustomNavigationBar;
import com.lannedor.billpay.view.material_components.CustomNavigationBarItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as both the fragments' interaction listener and the app's connectivity listener; the
 * second role is registered in onCreate and released in onDestroy.
 */
public class MainActivity extends BaseActivity implements FragmentInteractionListenerInterface, ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Static so the static navigation helpers can reach it without an instance; it is assigned in
     * onCreate, so it holds the bar of the most recently created MainActivity.
     */
    public static CustomNavigationBar customNavigationBar;
    /**
     * Intent extra key; when it is present and "this_building" is not, setFragmentFromIntent opens
     * the merged-unit list with a "refresh" flag set to true.
     */
    public static final String ADD_NEW_BUILDING_UNIT_NOTIFICATION = "add_new_building_unit_notification";

    /**
     * Request code passed with the READ_PHONE_STATE request made from onCreate.
     */
    public static final int PERMISSION_PHONE_STATE_PERMISSION = 200;
    /**
     * Holds the transaction begun by the most recent loadFragment call; every call overwrites it.
     */
    public static FragmentTransaction transaction;
    /**
     * Request code used when asking for both SMS permissions in onCreate.
     */
    public static final int PERMISSION_READ_SMS_PERMISSION = 200;
    /**
     * Kept so onDestroy unregisters the same instance; it stays null if creating or registering
     * the receiver throws before assignment.
     */
    private ConnectivityReceiver receiver;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, since every lookup here reads
        // views from activity_main.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isMain = true;
        handleBackKey = true;

        // A registration failure is only logged so the activity still opens. This activity becomes
        // the app's connectivity listener, and onNetworkConnectionChanged handles the changes;
        // onDestroy releases both.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            receiver = new ConnectivityReceiver();
            registerReceiver(receiver, filter);
            SabzpardazApp.getInstance().setConnectivityListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The action bar may be missing; when present the main screen hides back and the select
        // widget, and wires settings and the alarm bell.
        if (actionBar != null) {
            actionBar.getBack().setVisibility(View.GONE);
            actionBar.getSelectWidget().setVisibility(View.GONE);
            actionBar.getSelectWidget().setOnClickListener(new MainMenuClickListener(this));
            actionBar.getSetting().setOnClickListener(view -> {
                // Item 0 matches no bottom-bar item, so after opening settings any bar item passes
                // its "already selected" check and loads its screen again.
                selectedBottomNavigationItem = 0;
                loadFragment(MainActivity.this, new FragmentSetting(), fragmentsTagName.FragmentSetting.toString());
            });
            actionBar.getSetting().setVisibility(View.VISIBLE);
            actionBar.getAlarmFrame().setVisibility(View.VISIBLE);
            actionBar.getAlarmFrame().setOnClickListener(v ->
                    startActivity(new Intent(MainActivity.this, MessageBoxActivity.class)));
        }
        // Later server calls show and hide this progress layout through startProgress and
        // stopProgress, so it must be found before any of them runs.
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        // Must be bound before designNavigationBar or setShortcutsSelected run, since both
        // dereference it without a null check.
        customNavigationBar = findViewById(R.id.bottom_navigation);
        checkUpdateAction(MainActivity.this);
        // The phone-state permission is only asked for on API 26 and above, and then through the
        // settings fragment's explanation dialog rather than a direct system request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED)
                FragmentSetting.showDialogForPermission(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_PHONE_STATE_PERMISSION);

        }

        // The SMS request is made when either READ_SMS or RECEIVE_SMS is missing; both are
        // requested together so one grant covers receiving and reading.
        boolean isDenied = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED | ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED;
        if (isDenied)
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS},
                    PERMISSION_READ_SMS_PERMISSION);

        // Tapping the yellow no-network bar re-checks access; forceOnline returning true is
        // treated throughout this file as "cannot go online", so the explanatory dialog appears
        // only then.
        findViewById(R.id.error_net_access_layout).setOnClickListener(view -> {
            if (ApiAccess.forceOnline(MainActivity.this, 0, false)) {
                new MaterialMessageDialog(MainActivity.this, getResources().getString(R.string.error),
                        getResources().getString(R.string.access_net_dialog), true).show();
            }
        });

        // The launching intent is handled once here; onResume handles whatever intent is current
        // on each resume.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        if (Intent.ACTION_VIEW.equals(action)) {

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the following onResume, which reads getIntent, act on
        // the new extras instead of those from the original launch.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Both "title" and "Body" are needed to show the message; removing "title" afterwards
        // makes the check fail on later resumes, so the same dialog is shown only once.
        if (intent != null && intent.hasExtra("title") && intent.hasExtra("Body")) {
            showDialogMessage(this, intent.getExtras().getString("title"), intent.getExtras().getString("Body"));
            intent.removeExtra("title");
        }

        setFragmentFromIntent(intent);
        handleIntent(intent);


        // Each resume starts with the fade action bar and the yellow no-network bar hidden.
        findViewById(R.id.fade_actionbar).setVisibility(View.GONE);
        findViewById(R.id.error_net_access_layout).setVisibility(View.GONE);
        Intent i = getIntent();
        setFragmentFromIntent(i);

        // One or more unread messages give a fully opaque bell and a visible badge; with none the
        // bell is dimmed to 0.4 alpha and the badge is hidden.
        actionBar.getNotificationAlarm().setAlpha(MessageBox.getUnreadMessages().size() > 0 ? 1 : 0.4f);
        actionBar.getAlarmCircle().setVisibility(MessageBox.getUnreadMessages().size() > 0 ? View.VISIBLE : View.GONE);
        // Rebinding on every resume applies any change to the "building_role" preference made
        // while the activity was in the background.
        designNavigationBar(this);

    }

    /**
     * "this_building" takes priority over ADD_NEW_BUILDING_UNIT_NOTIFICATION; an intent carrying
     * neither loads nothing. Within the building case, "new_building_factor_for_admin" is checked
     * before "building_payment_success". For example, extras this_building=7 and
     * building_payment_success open the admin factors list with status paid for building 7.
     */
    private void setFragmentFromIntent(Intent i) {
        if (i.hasExtra("this_building")) {
            Intent intent1 = new Intent();
            // The building id is copied into a fresh intent as a long; getLongExtra yields -1 if
            // the extra was stored under another type.
            intent1.putExtra("this_building", i.getLongExtra("this_building", -1));
            if (i.hasExtra("new_building_factor_for_admin")) {
                intent1.putExtra(ListAdminFactorsFragment.SEND_FACTOR_STATUS, ApiCartable.FactorStatus.newFactor.toString());
                selectedBottomNavigationItem = 0;
                // The admin factors screens are loaded with a null tag, so they cannot be found
                // later by tag.
                loadFragment(MainActivity.this, new ListAdminFactorsFragment(intent1), null);
            } else if (i.hasExtra("building_payment_success")) {
                intent1.putExtra(ListAdminFactorsFragment.SEND_FACTOR_STATUS, ApiCartable.FactorStatus.paid.toString());
                selectedBottomNavigationItem = 0;
                loadFragment(MainActivity.this, new ListAdminFactorsFragment(intent1), null);
            } else {
                // With neither factor extra present, the building's management screen opens.
                selectedBottomNavigationItem = 0;
                loadFragment(MainActivity.this, new BuildingManagmentFragment(intent1), fragmentsTagName.BuildingManagmentFragment.toString());
            }
        } else if (i.hasExtra(ADD_NEW_BUILDING_UNIT_NOTIFICATION)) {
            Intent intent = new Intent();
            intent.putExtra("refresh", true);
            selectedBottomNavigationItem = 0;
            // The fresh intent carries only "refresh", telling the merged-unit list to reload.
            loadFragment(this, new FragmentListMergedUnit(intent), null);
        }
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        // Home is the default screen and maps to bar item 1, so a tap on item 1 right after start
        // is ignored by its "already selected" check.
        selectedBottomNavigationItem = 1;
        loadFragment(MainActivity.this, new FragmentHome(), fragmentsTagName.FragmentHome.toString());
    }

    /**
     * Context must be a FragmentActivity whose layout has fade_actionbar and fragment_container; a
     * wrong type, or commit after state has been saved, throws inside the try and is only printed,
     * so nothing loads. A null fragment only hides the fade bar.
     */
    public static void loadFragment(Context context, Fragment mFregment, String tag) {
        try {
            ((Activity) context).findViewById(R.id.fade_actionbar).setVisibility(View.GONE);
            if (mFregment != null) {
                transaction = ((FragmentActivity) context).getSupportFragmentManager()
                        .beginTransaction();
                // Adding to the back stack lets back or popStack return to the previous screen;
                // the tag lets the fragment be looked up by name later.
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment_container, mFregment, tag)
                        .commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs click handlers on the four items and sets the visibility of items 3 and 4 from the
     * role preference. Items 1 to 3 ignore a tap on the item already selected; item 4 reloads the
     * building list on every tap.
     */
    public static void designNavigationBar(Context context) {

        customNavigationBar.getItem1().getParentLayout().setOnClickListener(v -> {
            // A repeat tap on the current item returns early so the screen is not rebuilt and no
            // duplicate back-stack entry is added.
            if (selectedBottomNavigationItem == 1)
                return;

            // The index is updated before loading, so a second quick tap already sees the item as
            // selected.
            selectedBottomNavigationItem = 1;
            loadFragment(context, new FragmentHome(), fragmentsTagName.FragmentHome.toString());
            setShortcutsSelected(context, customNavigationBar.getItem1());
        });

        customNavigationBar.getItem2().getParentLayout().setOnClickListener(v -> {
            if (selectedBottomNavigationItem == 2)
                return;

            selectedBottomNavigationItem = 2;
            loadFragment(context, new FragmentBillList(), fragmentsTagName.FragmentPayBillList.toString());
            setShortcutsSelected(context, customNavigationBar.getItem2());
        });

        customNavigationBar.getItem3().getParentLayout().setOnClickListener(v -> {
            if (selectedBottomNavigationItem == 3)
                return;

            selectedBottomNavigationItem = 3;
            loadFragment(context, new FragmentListMergedUnit(), fragmentsTagName.FragmentListMergedUnit.toString());
            setShortcutsSelected(context, customNavigationBar.getItem3());
        });
        customNavigationBar.getItem4().getParentLayout().setOnClickListener(v -> {
            selectedBottomNavigationItem = 4;
            loadFragment(context, new ListBuildingFragment(), fragmentsTagName.ListBuildingFragment.toString());
            setShortcutsSelected(context, customNavigationBar.getItem4());
        });
        UnreadTaskUtil unreadTaskUtil = new UnreadTaskUtil(context, customNavigationBar, false, false);
        // The role defaults to "building_both". "building_manager" shows only item 4,
        // "building_user" shows only item 3, "building_both" shows both; any other stored value
        // leaves their visibility unchanged.
        if (Pref.get(context, "building_role", "building_both").equals("building_manager")) {
            customNavigationBar.getItem3().setVisibility(View.GONE);
            customNavigationBar.getItem4().setVisibility(View.VISIBLE);
        } else if (Pref.get(context, "building_role", "building_both").equals("building_user")) {
            customNavigationBar.getItem3().setVisibility(View.VISIBLE);
            customNavigationBar.getItem4().setVisibility(View.GONE);
        } else if (Pref.get(context, "building_role", "building_both").equals("building_both")) {
            customNavigationBar.getItem3().setVisibility(View.VISIBLE);
            customNavigationBar.getItem4().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets all four items to white text and plain icons, then highlights the one whose title
     * equals selected's title, checking items 1 to 4 in order so only the first match gets the
     * yellow icon and text. A null selected leaves every item plain; any exception is printed and
     * the remaining styling is skipped.
     */
    public static void setShortcutsSelected(Context context, CustomNavigationBarItem selected) {
        try {
            customNavigationBar.getItem1().getTitleTextView().setTextColor(context.getResources().getColor(R.color.white));
            customNavigationBar.getItem1().getIconImageView().setImageResource(R.mipmap.tab_new_home);

            customNavigationBar.getItem2().getTitleTextView().setTextColor(context.getResources().getColor(R.color.white));
            customNavigationBar.getItem2().getIconImageView().setImageResource(R.mipmap.tab_new_bill_energy);

            customNavigationBar.getItem3().getTitleTextView().setTextColor(context.getResources().getColor(R.color.white));
            customNavigationBar.getItem3().getIconImageView().setImageResource(R.mipmap.tab_new_unit);

            customNavigationBar.getItem4().getTitleTextView().setTextColor(context.getResources().getColor(R.color.white));
            customNavigationBar.getItem4().getIconImageView().setImageResource(R.mipmap.tab_new_building);

            if (selected != null) {
                // Matching is by title rather than by identity, so a selected item built elsewhere
                // with the same title still highlights the right slot.
                if (selected.title.equals(customNavigationBar.getItem1().title)) {
                    selected.getIconImageView().setImageResource(R.mipmap.tab_new_home_yellow);
                    selected.getTitleTextView().setTextColor(context.getResources().getColor(R.color.yellow));
                } else if (selected.title.equals(customNavigationBar.getItem2().title)) {
                    selected.getIconImageView().setImageResource(R.mipmap.tab_new_bill_energy_yellow);
                    selected.getTitleTextView().setTextColor(context.getResources().getColor(R.color.yellow));
                } else if (selected.title.equals(customNavigationBar.getItem3().title)) {
                    selected.getIconImageView().setImageResource(R.mipmap.tab_new_unit_yellow);
                    selected.getTitleTextView().setTextColor(context.getResources().getColor(R.color.yellow));
                } else if (selected.title.equals(customNavigationBar.getItem4().title)) {
                    selected.getIconImageView().setImageResource(R.mipmap.tab_new_building_yellow);
                    selected.getTitleTextView().setTextColor(context.getResources().getColor(R.color.yellow));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeActionBarTitle(String title) {
    }

    @Override
    public void hideModalActionbar() {
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void hideWhiteActionBar(BottomSheetBehavior behavior) {
    }

    @Override
    public void showModalActionbar() {
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void showWhiteActionBar(BottomSheetBehavior behavior) {
    }

    /**
     * Fragments report their title and creator id; getItemBy maps them to a bar item, which is
     * then highlighted.
     */
    @Override
    public void onFragmentInteraction(String title, long creatorId) {
        setShortcutsSelected(MainActivity.this, customNavigationBar.getItemBy(title, creatorId));
    }

    /**
     * Like every change* callback below, this opens the fade action bar for one selected row and
     * replaces its button listeners, so only the latest selection's handlers stay active. Card
     * deletion here is local only: no server call is made.
     */
    @Override
    public void changeCard(final BankCard bankCard, final ArrayList<BankCard> list, final CardsManagemnetAdapter adapter, RecyclerView recyclerView, int pos) {
        makeFadeActionBarVisible(MainActivity.this);
        // Back closes the fade bar and clears the row selection in the given RecyclerView.
        fadeActionBar.getBack().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
        });

        fadeActionBar.getDelete().setOnClickListener(v -> {
            MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(MainActivity.this, getResources().getString(R.string.delete),
                    String.format(getResources().getString(R.string.are_you_sure), bankCard.CardTitle),
                    true,
                    di -> {
                        // On confirm the card is removed from storage and from the adapter's list,
                        // then the bar closes and the adapter redraws.
                        if (bankCard != null) {
                            bankCard.delete();
                            list.remove(bankCard);
                            makeFadeActionBarGone(MainActivity.this);
                            deselectAll(recyclerView);
                            adapter.notifyDataSetChanged();
                        }
                    });
            materialDeleteDialog.show();
        });

        fadeActionBar.getEdit().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
            // The edit screen receives the card's ID so it can load and edit that card.
            Intent intent = new Intent(MainActivity.this, NewCardActivity.class);
            intent.putExtra("bankCardId" ,bankCard.ID);
            startActivity(intent);
        });
    }

    /**
     * The edit button is hidden, so only back and delete are offered for a merged unit. Deleting
     * asks the server to drop the house by its spMergedUnitId; the local record and list entry are
     * removed only after a successful reply.
     */
    @Override
    public void changeMergedUnit(final MergedUnit mergedUnit, final ArrayList<MergedUnit> mergedUnitList, final MergedUnitAdapter adapter ,RecyclerView recyclerView,int pos) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
        });
        fadeActionBar.getEdit().setVisibility(View.GONE);
        fadeActionBar.getEdit().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
            Intent intent = new Intent(MainActivity.this, NewMergedUnitActivity.class);
            intent.putExtra("houseId", mergedUnit.spMergedUnitId);
            startActivity(intent);
        });

        fadeActionBar.getDelete().setOnClickListener(v -> {
            MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(MainActivity.this, getResources().getString(R.string.delete),
                    String.format(getResources().getString(R.string.are_you_sure), mergedUnit.title),
                    true,
                    di -> {
                        if (mergedUnit != null)
                        {
                            // Progress is shown before the online check and hidden again when that
                            // check blocks the request.
                            MainActivity.startProgress(layoutProgressBar);
                        if (ApiAccess.forceOnline(MainActivity.this, 0, true)) {
                            MainActivity.stopProgress(layoutProgressBar);
                            return;
                        }
                        // dropHouse is sent asynchronously; the callback runs later, after the
                        // fade bar has already been closed below.
                        Call<Object> call = RetrofitClient.getApiService(getContext()).dropHouse(mergedUnit.spMergedUnitId);
                        call.enqueue(new Callback<Object>() {
                            @Override
                            public void onResponse(Call<Object> call, Response<Object> response) {
                                MainActivity.stopProgress(MainActivity.layoutProgressBar);
                                if (response.isSuccessful() && response.body() != null) {
                                    String msg = null;
                                    try {
                                        // The body is re-serialised with Gson and parsed as JSON
                                        // to read "msg". If "msg" is missing, the JSONException
                                        // skips only the toast, and the local delete still
                                        // happens.
                                        JSONObject jsonObject = new JSONObject(CustomGson.getGson().toJson(response.body()));
                                        msg = jsonObject.get("msg").toString();
                                        new MessageToast(MainActivity.this, msg).show(Toast.LENGTH_SHORT);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    mergedUnit.delete();
                                    mergedUnitList.remove(mergedUnit);
                                    makeFadeActionBarGone(MainActivity.this);
                                    deselectAll(recyclerView);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    String msg;
                                    try {
                                        // The error body is expected to be JSON with a string
                                        // "msg"; a null body, invalid JSON, a missing key or a
                                        // non-string value all fall back to the try_again text.
                                        String errorBody = response.errorBody().string();
                                        JSONObject jsonObject = new JSONObject(errorBody);
                                        msg = (String) jsonObject.get("msg");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        msg = MainActivity.this.getString(R.string.try_again);
                                    }
                                    new MessageToast(MainActivity.this, msg).show(Toast.LENGTH_SHORT);
                                }
                            }

                            @Override
                            public void onFailure(Call<Object> call, Throwable t) {
                                MainActivity.stopProgress(MainActivity.layoutProgressBar);
                                new MessageToast(MainActivity.this, MainActivity.this.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                            }
                        });

                        }

                        // This runs right after the request is queued, not when it completes, so
                        // the selection clears whether or not the server accepts the delete.
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(recyclerView);

                    },
                    di -> {
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(recyclerView);
                    });
            materialDeleteDialog.show();
        });
    }

    /**
     * Edit opens EditPayBillActivity for the pay bill's id and closes the fade bar without
     * clearing the row selection. Delete offers a choice between one period and all periods only
     * when the bill code has more than one stored period.
     */
    @Override
    public void changePayBill(final PayBill payBill, final ArrayList<PayBill> payBillList, final CustomPayBillAdapter adapter ,RecyclerView recyclerView,int pos) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
        });
        fadeActionBar.getEdit().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            Intent intent = new Intent(MainActivity.this, EditPayBillActivity.class);
            intent.putExtra("EXTRA_PAYBILLID", payBill.id);
            startActivity(intent);
        });

        fadeActionBar.getDelete().setOnClickListener(v -> {
                    // For example, three stored periods for the code give size 3 > 1, so the
                    // dialog gets two callbacks: the first drops only this period, the second
                    // drops all periods of the bill code. With a single stored period only the
                    // first choice exists.
                    if (PayBill.get(payBill.billCode).size() > 1) {
                        MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(MainActivity.this, getResources().getString(R.string.delete),
                                payBill.isAssigned() ?
                                        String.format(getResources().getString(R.string.are_you_sure), payBill.toString()) + "\n" + getResources().getString(R.string.remove_assign) :
                                        String.format(getResources().getString(R.string.are_you_sure), payBill.toString()),
                                true,
                                di -> {
                                    if (payBill != null) {
                                        DropPayBillToServer(MainActivity.this, payBill, payBillList, adapter, false);
                                    }
                                },
                                di -> {
                                    DropPayBillToServer(MainActivity.this, payBill, payBillList, adapter, true);
                                });
                        materialDeleteDialog.show();
                    } else {
                        MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(MainActivity.this, getResources().getString(R.string.delete),
                                payBill.isAssigned() ?
                                        String.format(getResources().getString(R.string.are_you_sure), payBill.toString()) + "\n" + getResources().getString(R.string.remove_assign) :
                                        String.format(getResources().getString(R.string.are_you_sure), payBill.toString()),
                                true,
                                di -> {
                                    if (payBill != null) {
                                        DropPayBillToServer(MainActivity.this, payBill, payBillList, adapter, false);
                                    }
                                });
                        materialDeleteDialog.show();
                    }
                    // The fade bar closes as soon as the dialog is shown, before the user picks
                    // anything.
                    makeFadeActionBarGone(MainActivity.this);
                }
        );

    }


    /**
     * Delete is offered only when at least one PayBill is stored for the bill's code; otherwise
     * tapping it just closes the bar. The assigned check and the archive state both come from the
     * first stored PayBill.
     */
    @Override
    public void changeBill(final FragmentPayBillList fragmentPayBillList ,final Bill bill, final ArrayList<Bill> billList, final PayBillAdapter adapter ,RecyclerView recyclerView,int pos) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
        });

        fadeActionBar.getEdit().setVisibility(View.GONE);
        fadeActionBar.getDelete().setOnClickListener(v ->
                {
                    if (PayBill.get(bill.BillCode).size() > 0) {
                        MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(MainActivity.this, getResources().getString(R.string.delete),
                                PayBill.get(bill.BillCode).get(0).isAssigned() ?
                                        String.format(getResources().getString(R.string.are_you_sure), bill.toString()) + "\n" + getResources().getString(R.string.remove_assign) :
                                        String.format(getResources().getString(R.string.are_you_sure), bill.toString()),
                                true,
                                di -> {
                                   DropBillToServer(MainActivity.this,bill,billList,adapter);

                                });
                        materialDeleteDialog.show();
                    }
                    makeFadeActionBarGone(MainActivity.this);
                }
        );

        fadeActionBar.getArchive().setVisibility(View.VISIBLE);
        // This assumes at least one stored PayBill for the bill code. The icon, and what a tap
        // does, follow the archive flag of the first one.
        fadeActionBar.getArchive().setImageResource(PayBill.get(bill.BillCode).get(0).isArchive ? R.mipmap.icon_bill_unarchive : R.mipmap.icon_bill_archive);
        fadeActionBar.getArchive().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            // The archive flag is read again at tap time and inverted, so the request always asks
            // for the opposite of the current stored state.
            archivePayBillToServer(MainActivity.this, bill, billList, adapter, !PayBill.get(bill.BillCode).get(0).isArchive , fragmentPayBillList);
        });

    }


    /**
     * Edit passes the unit's server id and building id to NewUnitActivity. Delete asks for
     * confirmation with the unit name after a fixed prefix, and no second callback is supplied to
     * the dialog.
     */
    @Override
    public void changeBuildingUnit(final BuildingUnits buildingUnit, final ArrayList<BuildingUnits> list, final BuildingUnitListAdapter adapter ,RecyclerView recyclerView,int pos) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
        });
        fadeActionBar.getEdit().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
            Intent intent = new Intent(MainActivity.this, NewUnitActivity.class);
            intent.putExtra("building_unit_Id", buildingUnit.spUnitId);
            intent.putExtra("this_building", buildingUnit.buildingId);
            startActivity(intent);
        });
        fadeActionBar.getDelete().setOnClickListener(v ->

                {
                    MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(MainActivity.this, getResources().getString(R.string.delete),
                            String.format(getResources().getString(R.string.are_you_sure), "واحد " + buildingUnit.name),
                            true,
                            di ->

                            {
                                    // The server delete is queued, and the bar and selection are
                                    // cleared at once; the list entry disappears only when the
                                    // server reply succeeds.
                                    deleteUnitFromServer(MainActivity.this, buildingUnit, list, adapter);
                                    makeFadeActionBarGone(MainActivity.this);
                                    deselectAll(recyclerView);

                            });
                    materialDeleteDialog.show();
                }


        );

    }

    /**
     * Edit passes the whole board object as an extra, which requires BuildingBoard to be
     * Serializable or Parcelable, together with its building id. Both the confirm and the other
     * dialog callback close the bar and clear the selection.
     */
    @Override
    public void changeBuildingBoard(final BuildingBoard buildingBoard, final ArrayList<BuildingBoard> list, final BuildingBoardListAdapter adapter ,RecyclerView recyclerView,int pos) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
        });
        fadeActionBar.getEdit().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
            Intent intent = new Intent(MainActivity.this, NewBoardActivity.class);
            intent.putExtra("board", buildingBoard);
            intent.putExtra("this_building", buildingBoard.getBuildingId());
            startActivity(intent);
        });
        fadeActionBar.getDelete().setOnClickListener(v -> {
            MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(MainActivity.this, getResources().getString(R.string.delete),
                    String.format(getResources().getString(R.string.are_you_sure), buildingBoard.getTitle()),
                    true,
                    di -> {
                        deleteBoardFromServer(MainActivity.this, buildingBoard, list, adapter);
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(recyclerView);
                    }, di -> {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(recyclerView);
            });
            materialDeleteDialog.show();
        });

    }


    /**
     * Edit opens NewChargeActivity by charge category id and building id, so the whole category is
     * edited rather than a single charge row.
     */
    @Override
    public void changeShareFix(final BuildingUnitCharge buildingUnitCharge, final ArrayList<BuildingUnitCharge> list, final SharedFixtAdapter adapter ,RecyclerView recyclerView,int pos) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
        });
        fadeActionBar.getEdit().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
            Intent intent = new Intent(MainActivity.this, NewChargeActivity.class);
            intent.putExtra("charge_category_id", buildingUnitCharge.categoryId);
            intent.putExtra("this_building", buildingUnitCharge.buildingId);
            startActivity(intent);
        });
        fadeActionBar.getDelete().setOnClickListener(v -> {
            MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(MainActivity.this, getResources().getString(R.string.delete),
                    String.format(getResources().getString(R.string.are_you_sure), buildingUnitCharge.title),
                    true,
                    di -> {
                        // Deletion works on the whole category through
                        // deleteChargeCategoryToServer; the bar and selection clear before the
                        // reply arrives.
                        deleteChargeCategoryToServer(MainActivity.this, buildingUnitCharge, list, adapter);
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(recyclerView);
                    }, di -> {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(recyclerView);
            });
            materialDeleteDialog.show();
        });
    }

    /**
     * Edit opens the building properties screen by spBuildingId. The delete button is hidden here,
     * but its listener is still installed.
     */
    @Override
    public void changeBuilding(final Building building, final ArrayList<Building> BuildingList, final BuildingListAdapter adapter ,RecyclerView recyclerView,int pos) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
        });
        fadeActionBar.getEdit().setOnClickListener(v -> {
            makeFadeActionBarGone(MainActivity.this);
            deselectAll(recyclerView);
            Intent intent = new Intent(MainActivity.this, NewBuildingPropertiesActivity.class);
            intent.putExtra("this_building", building.spBuildingId);
            startActivity(intent);
        });
        fadeActionBar.getDelete().setVisibility(View.GONE);
        fadeActionBar.getDelete().setOnClickListener((v -> {

                MaterialDeleteDialog materialDeleteDialog = new MaterialDeleteDialog(MainActivity.this, getResources().getString(R.string.delete),
                        String.format(MainActivity.this.getResources().getString(R.string.are_you_sure), building.title)
                                + "\n" +getString(R.string.remove_building_desc),
                        true,
                        di -> {
                            removeBuilding(MainActivity.this, building, BuildingList, adapter);
                            makeFadeActionBarGone(MainActivity.this);
                            deselectAll(recyclerView);
                        }, di -> {
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(recyclerView);
                });
                materialDeleteDialog.show();

        }));

    }

    /**
     * Deletes a building on the server by spBuildingId. On success its stored units are deleted,
     * pay bills that pointed at it are detached, and the building is removed from storage and from
     * the list; an error reply shows the server's "msg" or try_again in a dialog.
     */
    private void removeBuilding(Context context, Building building, ArrayList<Building> BuildingList, BuildingListAdapter adapter) {
        startProgress(layoutProgressBar);
        // forceOnline returning true means no request can be made, so progress is hidden and
        // nothing changes.
        if (ApiAccess.forceOnline(context, 0, true)) {
            MainActivity.stopProgress(layoutProgressBar);
            return;
        }

        Call<Object> call = RetrofitClient.getApiService(context).deleteBuilding(building.spBuildingId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // delete local
                    for (BuildingUnits buildingUnit : BuildingUnits.getUnitList(building)) {
                        buildingUnit.delete();
                    }
                    // Every stored PayBill is visited and updated. Only those whose buildingId
                    // equals the deleted building's spBuildingId change: for example a PayBill
                    // with buildingId 42 becomes -1 when building 42 is removed. -1 is the "no
                    // building" value that the drop-bill requests check before sending
                    // building_id.
                    for (PayBill payBill : PayBill.all()) {
                        if (payBill.buildingId == building.spBuildingId) {
                            payBill.buildingId = -1;
                        }
                        payBill.update();
                    }
                    building.delete();
                    // update UI
                    BuildingList.remove(building);
                    adapter.notifyDataSetChanged();

                } else {
                    String msg;
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        msg = (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String header = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, header, msg, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Deletes one bill period on the server, then removes it locally. The request names payBill
     * itself, and carries remove_all_period=1 only when isAllPeriod is true; false removes just
     * payBill, true deletes every local PayBill with the same bill code and empties the list.
     */
    private void DropPayBillToServer(Context context, PayBill payBill,
                                     ArrayList<PayBill> payBillList, CustomPayBillAdapter adapter, boolean isAllPeriod ) {
        // The request depends on the first stored PayBill for payBill's bill code, so at least one
        // must exist or get(0) throws before any request is sent.
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // building_id is sent only when the first stored period has a building; -1 means none, and
        // the key is then left out.
        if (PayBill.get(payBill.billCode).get(0).buildingId != -1) {
            hashMap.put("building_id", String.valueOf(PayBill.get(payBill.billCode).get(0).buildingId));
        }
        if (isAllPeriod)
            hashMap.put("remove_all_period" ,"1");
        // The bill id and pay code come from payBill itself, while the bill code is read back from
        // the first stored period of the same code.
        Call<Object> call = RetrofitClient.getApiService(context).dropBill(
                String.valueOf(payBill.spBillId),
                String.valueOf(PayBill.get(payBill.billCode).get(0).billCode),
                String.valueOf(payBill.payCode),
                hashMap
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {

                    // Single-period removal takes payBill out of the list and storage; all-period
                    // removal deletes every stored PayBill with the code and empties the shown
                    // list.
                    if (!isAllPeriod) {
                        payBillList.remove(payBill);
                        payBill.delete();
                        adapter.notifyDataSetChanged();
                    } else {
                        for (PayBill payBill : PayBill.get(payBill.billCode)) {
                            payBill.delete();
                            payBillList.clear();
                            adapter.notifyDataSetChanged();

                        }
                    }
                    // After the local removal the bill list screen is rebuilt in the container and
                    // added to the back stack, so the view matches storage. Unlike loadFragment,
                    // no tag is set and the fade bar is not touched; context must be a
                    // FragmentActivity.
                    FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                                   transaction.replace(R.id.fragment_container, new FragmentBillList());
                                   transaction.addToBackStack(null);
                                   transaction.commit();
                    try {

                        // The success message is read from "msg" in the re-serialised body; any
                        // failure here only skips the toast, since the data has already been
                        // removed.
                        String responseMessage = CustomGson.getGson().toJson(response.body());
                        JSONObject jsonObject = new JSONObject(responseMessage);
                        String msg = jsonObject.get("msg").toString();
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    String msg;
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        msg = (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String header = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, header, msg, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });
    }


    /**
     * Deletes every period of a bill: remove_all_period is always "1" and the ids come from the
     * first stored PayBill for bill.BillCode, which must exist. On success every stored PayBill
     * with that code is deleted and the bill is removed from both billList and the adapter's own
     * billList; no screen reload or toast follows.
     */
    private void DropBillToServer(Context context, Bill bill,
                                     ArrayList<Bill> billList, PayBillAdapter adapter) {
        startProgress(layoutProgressBar);
        // The third argument here is false, unlike the other server deletes in this file, which
        // pass true.
        if (ApiAccess.forceOnline(context, 0, false)) {
            stopProgress(layoutProgressBar);
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        if (PayBill.get(bill.BillCode).get(0).buildingId != -1) {
            hashMap.put("building_id", String.valueOf(PayBill.get(bill.BillCode).get(0).buildingId));
        }
        hashMap.put("remove_all_period" ,"1");
        Call<Object> call = RetrofitClient.getApiService(context).dropBill(
                String.valueOf(PayBill.get(bill.BillCode).get(0).spBillId),
                String.valueOf(PayBill.get(bill.BillCode).get(0).billCode),
                String.valueOf(PayBill.get(bill.BillCode).get(0).payCode),
                hashMap
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // Removing the bill from both lists keeps the caller's list and the adapter's
                    // list in step, since each is changed separately.
                    for (PayBill payBill :PayBill.get(bill.BillCode)) {
                        payBill.delete();
                        billList.remove(bill);
                        adapter.billList.remove(bill);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String msg;
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        msg = (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String header = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, header, msg, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Sends "1" to archive or "0" to unarchive, using the first stored PayBill's server bill id
     * for the code. On success every stored period gets the new flag and is saved, the bill leaves
     * both lists, and the fragment's onResume is called directly to reload its contents.
     */
    private void archivePayBillToServer(Context context, Bill bill,
                                     ArrayList<Bill> billList, PayBillAdapter adapter, boolean archive, FragmentPayBillList fragmentPayBillList ) {
        startProgress(layoutProgressBar);
        // With no network, progress is hidden and neither the flag nor the list changes.
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        Call<Object> call = RetrofitClient.getApiService(context).archiveUnArchiveBill(
                String.valueOf(PayBill.get(bill.BillCode).get(0).spBillId),
                (archive ? "1"  : "0")
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {

                    {
                        for (PayBill payBill : PayBill.get(bill.BillCode)) {
                            payBill.setArchive(archive);
                            payBill.update();
                            billList.remove(bill);
                            adapter.billList.remove(bill);
                            adapter.notifyDataSetChanged();
                            fragmentPayBillList.onResume();

                        }
                    }

                } else {
                    String msg;
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        msg = (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String header = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, header, msg, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Returns true when the press was handled here and false to leave it to the caller. Checks run
     * in order: an open right-side drawer closes, then a visible fade bar hides, and only then is
     * a screen loaded when isBackPressed is false.
     */
    @Override
    public boolean backPressed(boolean isBackPressed, boolean newBuilding, Intent intent1) {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            return true;
        }
        if (fadeActionBar.getVisibility() == View.VISIBLE) {
            makeFadeActionBarGone(MainActivity.this);
            return true;
        }
        if (!isBackPressed) {
            // Exactly one screen is loaded. returnBuildingList is a one-shot flag, cleared as it is
            // used, and goes before newBuilding.
            if (newBuilding && !FragmentBase.returnBuildingList) {
                selectedBottomNavigationItem = 4;
                // Example: newBuilding true and returnBuildingList false open the management
                // screen for the building in intent1, with bar item 4 selected.
                loadFragment(getContext(), new BuildingManagmentFragment(intent1),
                        fragmentsTagName.BuildingManagmentFragment.toString());
            } else if (FragmentBase.returnBuildingList) {
                FragmentBase.returnBuildingList = false;
                selectedBottomNavigationItem = 4;
                loadFragment(getContext(), new ListBuildingFragment(), fragmentsTagName.ListBuildingFragment.toString());
            }else{
                selectedBottomNavigationItem = 1;
                loadFragment(getContext(), new FragmentHome(), fragmentsTagName.FragmentHome.toString());
            }
            return true;
        }
        // Reached only when isBackPressed is true and neither the drawer nor the fade bar was
        // open.
        return false;
    }

    @Override
    public void popStack() {
        // Popping only when entries exist avoids popping an empty stack; popBackStackImmediate
        // runs the pop synchronously rather than scheduling it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner branch runs only for RESULT_OK; a cancelled scan does nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // barcode scanner result
                case 4500:
                    designNavigationBar(this);
                    if (data.hasExtra(SimpleScannerActivity.BILL_CODE)) {
                        // Missing codes default to -1 before being placed on the new PayBill,
                        // which is marked as added by barcode.
                        long billCode = data.getLongExtra(SimpleScannerActivity.BILL_CODE, -1);
                        long payCode = data.getLongExtra(SimpleScannerActivity.PAY_CODE, -1);
                        PayBill payBill = new PayBill();
                        payBill.billCode = billCode;
                        payBill.payCode = payCode;
                        payBill.AddWay = PayBill.AddWays.barcode;
                        // The object is not kept after construction; what follows the scan is its
                        // completion override, which posts RefreshBillsEvent so bill lists reload
                        // and then opens the new pay bill's view with adapter id -1.
                        CreatePayBill createPayBill = new CreatePayBill(getContext(), payBill, null, null, layoutProgressBar, true) {
                            @Override
                            public void onCreatePayBillComplete(PayBill payBill) {
                                EventBus.getDefault().post(new RefreshBillsEvent());
                                Intent intent = new Intent(MainActivity.this.getContext(), PayBillViewActivity.class);
                                intent.putExtra("EXTRA_PAYBILLID", payBill.id);
                                intent.putExtra("EXTRA_ADAPTER_ID", -1);
                                startActivity(intent);
                            }
                        };
                    }
                    break;

            }
        }
        // Request codes 1 and 10 are forwarded to every attached FragmentBase whatever the result
        // code, since those fragments handle the results themselves.
        if (requestCode == 1 || requestCode == 10) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FragmentBase) {
                    fragment.onActivityResult(requestCode, resultCode, data);

                }
            }
        }
    }

    /**
     * Deletes a building unit on the server by spUnitId; on success it leaves the list and local
     * storage and the adapter redraws, otherwise the server's "msg" or try_again is shown in a
     * dialog, and a network failure shows a toast.
     */
    public void deleteUnitFromServer(Context context, BuildingUnits buildingUnit, ArrayList<BuildingUnits> units, BuildingUnitListAdapter adapter) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        Call<Object> call = RetrofitClient.getApiService(context).deleteBuildingUnitData(buildingUnit.spUnitId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    units.remove(buildingUnit);
                    buildingUnit.delete();
                    adapter.notifyDataSetChanged();
                } else {
                    String msg;
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        msg = (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String header = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, header, msg, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Deletes buildingUnitCharge's category on the server. On success every stored charge of that
     * category is deleted from local storage, and the list loses buildingUnitCharge.
     */
    public void deleteChargeCategoryToServer(final Context context, BuildingUnitCharge buildingUnitCharge, List<BuildingUnitCharge> buildingUnitChargeList, final SharedFixtAdapter adapter) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        // The category id is read before queuing so the callback filters and deletes by the same
        // id sent to the server.
        long categoryID = buildingUnitCharge.categoryId;
        Call<Object> call = RetrofitClient.getApiService(context).deleteBuildingUnitShareFixCategory(categoryID);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    // Every locally stored charge in the category is deleted, but only
                    // buildingUnitCharge is removed from the shown list.
                    for (BuildingUnitCharge charge : BuildingUnitCharge.filterWith(categoryID)) {
                        charge.delete();
                    }
                    buildingUnitChargeList.remove(buildingUnitCharge);
                    adapter.notifyDataSetChanged();
                } else {
                    String msg;
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        msg = (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String header = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, header, msg, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);

            }
        });
    }

    /**
     * Deletes a board message on the server by its server id; on success only the in-memory list
     * and adapter change, as no local delete is called for the board.
     */
    public void deleteBoardFromServer(final Context context, BuildingBoard buildingBoard, ArrayList<BuildingBoard> buildingBoards, BuildingBoardListAdapter adapter) {
        startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            stopProgress(layoutProgressBar);
            return;
        }
        long boardId = buildingBoard.getSpId();
        Call<Object> call = RetrofitClient.getApiService(context).deleteBuildingBoardMessage(boardId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    buildingBoards.remove(buildingBoard);
                    adapter.notifyDataSetChanged();
                } else {
                    String msg;
                    try {
                        String errorBody = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(errorBody);
                        msg = (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    String header = context.getResources().getString(R.string.error);
                    new MaterialMessageDialog(context, header, msg, true).show();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Nothing happens on disconnect. On reconnect, when queued offline actions exist, a header
        // progress is shown and each action is posted in the order OfflineAction.all returns them;
        // an empty or null queue shows nothing.
        if (isConnected) {
            List<OfflineAction> offlineActionList = OfflineAction.all();
            if (offlineActionList != null && offlineActionList.size() > 0) {
                showHeaderProgressDialog();
                for (OfflineAction offlineAction : offlineActionList) {
                    ConnectivityReceiver.post(this, offlineAction);
                }
            }
        }
    }

    @Override
    public void hideFadeActionbar() {
        // Lets fragments close the contextual bar through the listener interface.
        makeFadeActionBarGone(MainActivity.this);
    }


    @Override
    public void showYellowBar(String msg) {
        // The text goes into error_net_access_text, reached as a static field of BaseActivity,
        // after the bar is made visible.
        findViewById(R.id.error_net_access_layout).setVisibility(View.VISIBLE);
        BaseActivity.error_net_access_text.setText(msg);
    }

    @Override
    public void hideYellowBar() {
        findViewById(R.id.error_net_access_layout).setVisibility(View.GONE);
    }

    @Override
    public void resumeActivity() {
        // Calls onResume directly, so the resume work in this class (unread badge, bar binding,
        // intent extras) runs again without any lifecycle change.
        onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering on start and unregistering on stop means update events are delivered only
        // while the activity is visible; EventBus requires at least one @Subscribe method, which
        // onUpdateAvailableEvent supplies.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null)
            unregisterReceiver(receiver);
        // The app-wide listener is cleared only if it still points at this activity, so a newer
        // MainActivity that registered later keeps its registration.
        if (ConnectivityReceiver.connectivityReceiverListener == this)
            SabzpardazApp.getInstance().setConnectivityListener(null);
        super.onDestroy();
    }

    /**
     * Kept as a field so the delayed animation tasks and the close handler act on the same view.
     */
    private LinearLayout updateLayout;

    /**
     * Shows the banner collapsed (scaleY 0), then after 500 ms grows it to full height over 200
     * ms. Close shrinks it over 200 ms and hides it once that ends; both the receive button and
     * the whole bar open the update dialog with the event's URL, version and note.
     */
    private void showUpdateBar(UpdateAvailableEvent event) {
        updateLayout = findViewById(R.id.update_available_layout);
        ImageView close = findViewById(R.id.close);
        TextView receive = findViewById(R.id.btn_receive);
        updateLayout.setScaleY(0);
        updateLayout.setVisibility(View.VISIBLE);

        Activity thisActivity = this;

        new Handler().postDelayed(() -> {
            // A finishing activity skips the animation so views of a closing screen are left
            // alone.
            if (thisActivity.isFinishing())
                return;
            // The pivot at the measured height anchors the bar's bottom edge, so it grows upward
            // and shrinks back down.
            updateLayout.setPivotY(updateLayout.getMeasuredHeight());
            updateLayout.animate().scaleY(1).setDuration(200).start();
        }, 500);

        close.setOnClickListener(v -> {

            updateLayout.setPivotY(updateLayout.getMeasuredHeight());
            updateLayout.animate()
                    .scaleY(0)
                    .setDuration(200)
                    .start();

            // The 200 ms delay equals the collapse duration, so visibility turns GONE when the
            // shrink finishes, unless the activity is finishing by then.
            new Handler().postDelayed(() -> {

                if (thisActivity.isFinishing())
                    return;

                updateLayout.setVisibility(View.GONE);

            }, 200);
        });

        // One listener is shared by the button and the bar, so either tap opens the same dialog
        // for this event.
        View.OnClickListener listener = v -> showUpdateDialog(thisActivity,
                event.getUpdateUrl(),
                event.getVersion(),
                event.getNote());

        receive.setOnClickListener(listener);
        updateLayout.setOnClickListener(listener);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the banner's view changes need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateAvailableEvent(UpdateAvailableEvent event) {
        showUpdateBar(event);
    }
}
