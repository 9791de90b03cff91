/*
 * Hosts the main screen: a bottom navigation bar whose tabs swap fragments into one container, an
 * action bar with settings and message shortcuts, and a contextual fade action bar that list
 * fragments open through the interaction-listener callbacks to edit, delete or archive a selected
 * row. Each server-backed delete or archive follows one pattern: show the progress layout, check
 * connectivity with ApiAccess.forceOnline, register a result callback, then send the request, so
 * local records and adapters change only after the server reports success. The navigation bar and
 * the latest fragment transaction live in static fields shared by the static helpers. Regaining
 * connectivity replays stored offline actions.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.FragmentInteractionListenerInterface;
import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.SabzpardazApp;
import com.lannedor.billpay.activity.fragments.BuildingFragment.BuildingManagmentFragment;
import com.lannedor.billpay.activity.fragments.BuildingFragment.ListAdminFactorsFragment;
import com.lannedor.billpay.activity.fragments.BuildingFragment.ListBuildingFragment;
import com.lannedor.billpay.activity.fragments.FragmentBase;
import com.lannedor.billpay.activity.fragments.FragmentBillList;
import com.lannedor.billpay.activity.fragments.FragmentHome;
import com.lannedor.billpay.activity.fragments.FragmentListMergedUnit;
import com.lannedor.billpay.activity.fragments.FragmentSetting;
import com.lannedor.billpay.activity.managerActivities.NewBoardActivity;
import com.lannedor.billpay.activity.managerActivities.NewBuildingPropertiesActivity;
import com.lannedor.billpay.activity.managerActivities.NewChargeActivity;
import com.lannedor.billpay.activity.managerActivities.NewUnitActivity;
import com.lannedor.billpay.adapter.CardsManagemnetAdapter;
import com.lannedor.billpay.adapter.CustomPayBillAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingBoardListAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingListAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.BuildingUnitListAdapter;
import com.lannedor.billpay.adapter.Manager_Adapters.SharedFixtAdapter;
import com.lannedor.billpay.adapter.MergedUnitAdapter;
import com.lannedor.billpay.adapter.PayBillAdapter;
import com.lannedor.billpay.barcode.SimpleScannerActivity;
import com.lannedor.billpay.db.BankCard;
import com.lannedor.billpay.db.Bill;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.BuildingUnitCharge;
import com.lannedor.billpay.db.BuildingUnits;
import com.lannedor.billpay.db.MergedUnit;
import com.lannedor.billpay.db.MessageBox;
import com.lannedor.billpay.db.OfflineAction;
import com.lannedor.billpay.db.PayBill;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.material_components.CustomNavigationBar;
import com.lannedor.billpay.material_components.CustomNavigationBarItem;
import com.lannedor.billpay.models.BuildingBoard;
import com.lannedor.billpay.receiver.ConnectivityReceiver;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.ApiBill;
import com.lannedor.billpay.remote_api.ApiHouse;
import com.lannedor.billpay.remote_api.BuildingApi.ApiBoard;
import com.lannedor.billpay.remote_api.BuildingApi.ApiBuilding;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCartable;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCharge;
import com.lannedor.billpay.remote_api.BuildingApi.ApiUnit;
import com.lannedor.billpay.tools.MainMenuClickListener;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.utils.UnreadTaskUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends BaseActivity implements FragmentInteractionListenerInterface, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Static so the static helpers designNavigationBar and setShortcutsSelected can reach it;
     * onCreate reassigns it, so after creation it points at the bar of the most recently created
     * instance unless other code assigns it.
     */
    public static CustomNavigationBar customNavigationBar;
    /**
     * Holds the transaction most recently begun by loadFragment; each load overwrites it,
     * whichever activity started it.
     */
    public static FragmentTransaction transaction;
    public static int SELECT_SHORTCUT_REQ = 1585;
    /**
     * Request code for the combined RECEIVE_SMS and READ_SMS request made in onCreate.
     */
    public static final int PERMISSION_READ_SMS_PERMISSION = 200;
    /**
     * Passed with the phone-state permission dialog on API 26 and above; it has the same value,
     * 200, as the SMS request code, so a result carrying 200 does not by itself tell which of the
     * two requests it answers.
     */
    public static final int PERMISSION_PHONE_STATE_PERMISSION = 200;
    /**
     * Intent extra key; when present and no this_building extra is, setFragmentFromIntent opens
     * the merged-unit list with a refresh flag.
     */
    public static final String ADD_NEW_BUILDING_UNIT_NOTIFICATION = "add_new_building_unit_notification";
    /**
     * Created and registered in onCreate for connectivity broadcasts and unregistered in
     * onDestroy; it stays null if its construction threw.
     */
    private ConnectivityReceiver receiver;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isMain = true;
        handleBackKey = true;

        // The connectivity receiver is registered at runtime and this activity is set as the
        // listener; onDestroy releases both. Any failure is printed and startup continues without
        // network callbacks.
        try {
            IntentFilter intentFilter = new IntentFilter();
            // CONNECTIVITY_ACTION is the system broadcast sent when network connectivity changes;
            // registering at runtime ties the receiver to this activity rather than to the
            // manifest.
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            receiver = new ConnectivityReceiver();
            registerReceiver(receiver, intentFilter);
            // Makes this instance the application-wide connectivity listener, so
            // onNetworkConnectionChanged below receives the callbacks; a later instance doing the
            // same replaces it.
            SabzpardazApp.getInstance().setConnectivityListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (actionBar != null) {
            // The main screen has no screen to go back to, so the back arrow is hidden; the select
            // widget is hidden as well, yet it still gets the main-menu click listener, which
            // takes effect if other code makes it visible.
            actionBar.getBack().setVisibility(View.GONE);
            actionBar.getSelectWidget().setVisibility(View.GONE);
            actionBar.getSelectWidget().setOnClickListener(new MainMenuClickListener(this));
            actionBar.getSetting().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Settings opens as a fragment in the shared container, tagged with its
                    // shortcut name, rather than as a separate activity.
                    loadFragment(MainActivity.this, new FragmentSetting(), Shortcut.fragmentsTagName.FragmentSetting.toString());
                }
            });
            actionBar.getSetting().setVisibility(View.VISIBLE);
            actionBar.getAlarmFrame().setVisibility(View.VISIBLE);
            actionBar.getAlarmFrame().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the message box screen; onResume re-reads the unread count, so the
                    // bell and its circle reflect any messages read there once the user returns.
                    startActivity(new Intent(MainActivity.this,
                            MessageBoxActivity.class));
                }
            });
        }
        // Both views must be found here, before onResume designs the navigation bar and before any
        // delete helper starts or stops the progress layout.
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        customNavigationBar = findViewById(R.id.bottom_navigation);
        // A failing update check is printed and ignored, so startup goes on to the permission
        // checks.
        try {
            checkUpdateAction(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean needPermission = false;
        // On API 26 and above a missing phone-state permission shows the explanation dialog from
        // FragmentSetting instead of a direct system request; older versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int PhoneStatePermission = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE);
            if (PhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                FragmentSetting.showDialogForPermission(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, PERMISSION_PHONE_STATE_PERMISSION);
            }
        }
        // Either missing SMS permission sets the flag, and one request then asks for both, so the
        // user sees a single system prompt; when both are granted nothing is requested.
        int readSmsPermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_SMS);
        if (readSmsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            needPermission = true;
        }
        int receiveSmsPermissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECEIVE_SMS);
        if (receiveSmsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            needPermission = true;
        }
        if (needPermission) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_SMS}, PERMISSION_READ_SMS_PERMISSION);
        }

        // Makes the yellow no-network bar tappable: forceOnline is called with false, and a true
        // result, which the delete helpers treat as the signal not to send a request, shows the
        // network-access error dialog.
        findViewById(R.id.error_net_access_layout).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ApiAccess.forceOnline(MainActivity.this, 0, false))
                            new MaterialMessageDialog(MainActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.access_net_dialog), true).show();
                    }
                });

        /** Deep linking start get args
         */
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        // Deep linking end

        handleIntent(getIntent());

    }

    // Handle the URL
    private void handleIntent(Intent intent) {

        // Only an ACTION_VIEW intent that carries a URI is handled; for a link whose path ends in
        // a segment such as 42, that segment is appended as one more path element to the fixed
        // content URI.
        String appLinkAction = intent.getAction();
        Uri appLinkData = intent.getData();
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
            String boardId = appLinkData.getLastPathSegment();
            Uri appData = Uri.parse("content://com.sabzpardaz.org/app/")
                    .buildUpon()
                    .appendPath(boardId)
                    .build();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The delivered intent is applied directly; getIntent still returns the launching intent,
        // and that one is what onResume applies again.
        setFragmentFromIntent(intent);
        // A pushed message needs both the title and Body extras; removing title afterwards means
        // this same intent object no longer matches, so the dialog is not shown a second time for
        // it.
        if (intent != null && intent.hasExtra("title") && intent.hasExtra("Body")) {
            showDialogMessage(this,       // Context or Activity
                    intent.getExtras().getString("title"),    //Title of message
                    intent.getExtras().getString("Body"));   // body of message

            intent.removeExtra("title");
        }
        handleIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming hides the contextual bar and the no-network bar, so a row selection made before
        // leaving the screen does not carry over.
        findViewById(R.id.fade_actionbar).setVisibility(View.GONE);
        findViewById(R.id.error_net_access_layout).
                setVisibility(View.GONE);

        // The launching intent's extras are read again on every resume, so a building or new-unit
        // extra reloads its fragment each time the activity comes back to the front.
        setFragmentFromIntent(getIntent());
        // With at least one unread message the bell is fully opaque and the circle shows; with
        // none the bell drops to 0.4 alpha and the circle is gone. Example: 3 unread messages give
        // alpha 1 and a visible circle.
        actionBar.getNotificationAlarm().setAlpha(MessageBox.getUnreadMessages().size() > 0 ? (float) 1 : (float) 0.4);
        actionBar.getAlarmCircle().setVisibility(MessageBox.getUnreadMessages().size() > 0 ? View.VISIBLE : View.GONE);
        // Rebinds the tab listeners and reapplies the building-role visibility, so a role saved
        // elsewhere while the activity was paused shows up on return.
        designNavigationBar(MainActivity.this);
    }

    private void setFragmentFromIntent(Intent intent) {

        // Extras are checked in a fixed order, so this_building wins over the new-unit
        // notification. The building id is copied into a fresh intent, as -1 when the long extra
        // is missing, and the factor extras then pick the admin factor list filtered to new or
        // paid factors, or else the building management screen.
        if (intent.hasExtra("this_building")) {
            Intent sendIntent = new Intent();
            sendIntent.putExtra("this_building", intent.getLongExtra("this_building", -1L));
            if (intent.hasExtra("new_building_factor_for_admin")) {
                sendIntent.putExtra(ListAdminFactorsFragment.SEND_FACTOR_STATUS, ApiCartable.FactorStatus.newFactor.toString());
                // Both factor-list loads pass a null tag, unlike the management fragment, which is
                // added under its shortcut tag name.
                loadFragment(MainActivity.this, new ListAdminFactorsFragment(sendIntent), null);
            } else if (intent.hasExtra("building_payment_success")) {
                sendIntent.putExtra(ListAdminFactorsFragment.SEND_FACTOR_STATUS, ApiCartable.FactorStatus.paid.toString());
                loadFragment(MainActivity.this, new ListAdminFactorsFragment(sendIntent), null);
            } else
                loadFragment(MainActivity.this, new BuildingManagmentFragment(sendIntent), Shortcut.fragmentsTagName.BuildingManagmentFragment.toString());
        } else if (intent.hasExtra(ADD_NEW_BUILDING_UNIT_NOTIFICATION)) {
            Intent sendIntent = new Intent();
            // The merged-unit list receives refresh set to true in its intent and is added without
            // a tag.
            sendIntent.putExtra("refresh", true);
            loadFragment(MainActivity.this, new FragmentListMergedUnit(sendIntent), null);
        }
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        // Home is the first content loaded after the base UI setup; like every load through
        // loadFragment it is also pushed onto the back stack.
        loadFragment(MainActivity.this, new FragmentHome(), Shortcut.fragmentsTagName.FragmentHome.toString());
    }

    /**
     * Works for any context that is a FragmentActivity, since it casts to Activity and
     * FragmentActivity; any other context, or a commit refused because the activity state was
     * already saved, throws an exception that is printed, leaving the current fragment in place. A
     * null fragment only hides the fade bar.
     */
    public static void loadFragment(final Context context, Fragment fragment, String tag) {
        try {
            ((Activity) context).findViewById(R.id.fade_actionbar).setVisibility(View.GONE);
            if (fragment != null) {
                transaction = ((FragmentActivity) context).getSupportFragmentManager()
                        .beginTransaction();
                // Adding to the back stack before replacing means every load, including tapping
                // the tab that is already open, adds one entry that the back key or popStack can
                // undo.
                transaction.addToBackStack(null);
                transaction.replace(R.id.fragment_container, fragment, tag);
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume and after a barcode result, so it runs many times; each
     * setOnClickListener call replaces the earlier listener instead of adding another one.
     */
    public static void designNavigationBar(final Context context) {

        // Every tab click creates a new fragment instance, so no earlier instance of that tab is
        // reused, and then highlights the tab that was clicked.
        customNavigationBar.getItem1().getParentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(context, new FragmentHome(), Shortcut.fragmentsTagName.FragmentHome.toString());
                setShortcutsSelected(context, customNavigationBar.getItem1());
            }
        });

        customNavigationBar.getItem2().getParentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(context, new FragmentBillList(), Shortcut.fragmentsTagName.FragmentPayBillList.toString());
                setShortcutsSelected(context, customNavigationBar.getItem2());

            }
        });

        customNavigationBar.getItem3().getParentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(context, new FragmentListMergedUnit(), Shortcut.fragmentsTagName.FragmentListMergedUnit.toString());
                setShortcutsSelected(context, customNavigationBar.getItem3());
            }
        });

        customNavigationBar.getItem4().getParentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFragment(context, new ListBuildingFragment(), Shortcut.fragmentsTagName.ListBuildingFragment.toString());
                setShortcutsSelected(context, customNavigationBar.getItem4());
            }
        });

        new UnreadTaskUtil(context, customNavigationBar, false, false);

        // The saved role, building_both by default, controls tabs three and four: building_manager
        // shows only the building tab, building_user shows only the unit tab, building_both shows
        // both. Any other stored value leaves their current visibility unchanged.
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
     * Resets all four tabs to white text and plain icons, then styles cItem yellow; null leaves
     * every tab unhighlighted. Any exception, such as a null bar before onCreate has run, is
     * printed and the remaining styling is skipped.
     */
    public static void setShortcutsSelected(Context context, CustomNavigationBarItem cItem) {
        try {
            customNavigationBar.getItem1().getTitleTextView().setTextColor(context.getResources().getColor(R.color.white));
            customNavigationBar.getItem1().getIconImageView().setImageResource(R.mipmap.tab_new_home);
            customNavigationBar.getItem2().getTitleTextView().setTextColor(context.getResources().getColor(R.color.white));
            customNavigationBar.getItem2().getIconImageView().setImageResource(R.mipmap.tab_new_bill_energy);
            customNavigationBar.getItem3().getTitleTextView().setTextColor(context.getResources().getColor(R.color.white));
            customNavigationBar.getItem3().getIconImageView().setImageResource(R.mipmap.tab_new_unit);
            customNavigationBar.getItem4().getTitleTextView().setTextColor(context.getResources().getColor(R.color.white));
            customNavigationBar.getItem4().getIconImageView().setImageResource(R.mipmap.tab_new_building);
            if (cItem !=null){
                // The yellow icon and text are applied to cItem itself; the title comparison only
                // chooses which yellow icon fits, checking tabs one to four in that order.
                if (cItem.title.equals(customNavigationBar.getItem1().title)) {
                    cItem.getIconImageView().setImageResource(R.mipmap.tab_new_home_yellow);
                    cItem.getTitleTextView().setTextColor(context.getResources().getColor(R.color.yellow));
                } else if (cItem.title.equals(customNavigationBar.getItem2().title)) {
                    cItem.getIconImageView().setImageResource(R.mipmap.tab_new_bill_energy_yellow);
                    cItem.getTitleTextView().setTextColor(context.getResources().getColor(R.color.yellow));
                } else if (cItem.title.equals(customNavigationBar.getItem3().title)) {
                    cItem.getIconImageView().setImageResource(R.mipmap.tab_new_unit_yellow);
                    cItem.getTitleTextView().setTextColor(context.getResources().getColor(R.color.yellow));
                } else if (cItem.title.equals(customNavigationBar.getItem4().title)) {
                    cItem.getIconImageView().setImageResource(R.mipmap.tab_new_building_yellow);
                    cItem.getTitleTextView().setTextColor(context.getResources().getColor(R.color.yellow));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the given list in place by ascending order id and returns that same list. Each id is
     * turned into text and parsed back, so it must be an integer in text form; anything else
     * throws NumberFormatException to the caller. Example: ids 7 and 3 give 7 - 3 = 4, which is
     * positive, so the shortcut with 3 sorts first.
     */
    public static List<Shortcut> sortShortCut(List<Shortcut> list) {
        Collections.sort(list, new Comparator<Shortcut>() {
            @Override
            public int compare(Shortcut w1, Shortcut w2) {
                int order1 = Integer.parseInt(String.valueOf(w1.getOrderId()));
                int order2 = Integer.parseInt(String.valueOf(w2.getOrderId()));
                int app = order1 - order2;
                return app;
            }
        });
        return list;
    }

    @Override
    public void onFragmentInteraction(String tag, long data) {
        // The fragment reports its tag and data; getItemBy turns them into a navigation item, and
        // a null result leaves no tab highlighted.
        CustomNavigationBarItem clickedItem = customNavigationBar.getItemBy(tag, data);
        setShortcutsSelected(MainActivity.this, clickedItem);
    }

    /**
     * Opens the fade bar for a selected bank card. Only listeners are set here, so the edit and
     * delete buttons keep whatever visibility an earlier selection left them with. Deleting
     * removes the card locally with no server call; editing opens the card form with the card id.
     */
    @Override
    public void changeCard(final BankCard bankCard, final ArrayList<BankCard> cardList, final CardsManagemnetAdapter cardsManagemnetAdapter, final RecyclerView mRecyclerView, int position) {
        // Every selection handler in this class reuses the single fade bar, so the listeners set
        // below replace those of any earlier selection.
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
            }
        });


        fadeActionBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.delete);
                String message = String.format(getResources().getString(R.string.are_you_sure), bankCard.CardTitle);
                MaterialDeleteDialog materialDeleteDialog = new
                        MaterialDeleteDialog(MainActivity.this, title, message, true, new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialogInterface) {
                        // The record is deleted and removed from the shared list before
                        // notifyDataSetChanged, so the adapter redraws without the card and the
                        // bar closes with the selection cleared.
                        if (bankCard != null) {
                            bankCard.delete();
                            cardList.remove(bankCard);
                            makeFadeActionBarGone(MainActivity.this);
                            deselectAll(mRecyclerView);
                            cardsManagemnetAdapter.notifyDataSetChanged();
                        }
                    }
                });
                materialDeleteDialog.show();
            }
        });

        fadeActionBar.getEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
                Intent intent = new Intent(MainActivity.this, NewCardActivity.class);
                intent.putExtra("bankCardId", bankCard.ID);
                startActivity(intent);
            }
        });

    }

    /**
     * Edit is hidden for merged units although its listener is still wired to the merged-unit
     * form; delete asks the server to drop the house before touching any local data.
     */
    @Override
    public void changeMergedUnit(final MergedUnit mergedUnit, final ArrayList<MergedUnit> mergedUnits, final MergedUnitAdapter mergedUnitAdapter, final RecyclerView mRecyclerView, int position) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
            }
        });

        fadeActionBar.getEdit().setVisibility(View.GONE);
        fadeActionBar.getEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
                Intent intent = new Intent(MainActivity.this, NewMergedUnitActivity.class);
                intent.putExtra("houseId", mergedUnit.spMergedUnitId);
                startActivity(intent);
            }
        });

        fadeActionBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.delete);
                String message = String.format(getResources().getString(R.string.are_you_sure), mergedUnit.title);
                MaterialDeleteDialog materialDeleteDialog = new
                        MaterialDeleteDialog(MainActivity.this, title, message, true,
                        new MaterialDeleteDialog.OnAcceptListener() {
                            @Override
                            public void onAccept(DialogInterface dialogInterface) {
                                if (mergedUnit != null) {
                                    startProgress(layoutProgressBar);

                                    try {
                                        // forceOnline is called with true here; when it returns
                                        // true no request is sent and the handler returns early,
                                        // skipping the bar and selection reset below, which leaves
                                        // them as they are.
                                        if (!ApiAccess.forceOnline(MainActivity.this, 0, true)) {
                                            ApiHouse apiHouse = new ApiHouse(MainActivity.this);
                                            apiHouse.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                                                @Override
                                                public void Result(int ResultCode, String ResultMessage, Object ResultObj) {
                                                    stopProgress(layoutProgressBar);
                                                    if (ResultCode == ApiAccess.ResultCode_Success) {
                                                        new MessageToast(MainActivity.this, ResultMessage).show(Toast.LENGTH_SHORT);
                                                        mergedUnit.delete();
                                                        mergedUnits.remove(mergedUnit);
                                                        makeFadeActionBarGone(MainActivity.this);
                                                        deselectAll(mRecyclerView);
                                                        mergedUnitAdapter.notifyDataSetChanged();
                                                    } else {
                                                        new MessageToast(MainActivity.this, ResultMessage).show(Toast.LENGTH_SHORT);
                                                    }
                                                }
                                            });
                                            apiHouse.dropHouse(mergedUnit);
                                        } else {
                                            BaseActivity.stopProgress(layoutProgressBar);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        BaseActivity.stopProgress(layoutProgressBar);
                                        new MessageToast(MainActivity.this, getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
                                    }
                                }
                                // Reached right after the request is sent, or after sending threw,
                                // so the fade bar closes before the server answers; the success
                                // callback then closes it again.
                                makeFadeActionBarGone(MainActivity.this);
                                deselectAll(mRecyclerView);
                            }
                        }, new MaterialDeleteDialog.OnCancelListener() {
                    @Override
                    public void onCAncel(DialogInterface dialog) {
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(mRecyclerView);
                    }
                });
                materialDeleteDialog.show();
            }
        });
    }

    /**
     * Both delete prompts add the unassign note for an assigned pay bill and drop only this pay
     * bill, never every period of its code. They differ only in whether a cancel listener clears
     * the selection.
     */
    @Override
    public void changePayBill(final PayBill payBill, final ArrayList<PayBill> payBills, final CustomPayBillAdapter customPayBillAdapter, final RecyclerView mRecyclerView, int position) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
            }
        });

        fadeActionBar.getEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other edit buttons in this class, this one hides the bar without
                // clearing the row selection.
                makeFadeActionBarGone(MainActivity.this);
                Intent intent = new Intent(MainActivity.this, EditPayBillActivity.class);
                intent.putExtra("EXTRA_PAYBILLID", payBill.id);
                startActivity(intent);
            }
        });
        fadeActionBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: three stored pay bills with this bill code give size 3 and take the
                // first branch, whose dialog clears the selection on cancel; a single stored pay
                // bill takes the second branch, whose dialog has no cancel handler.
                if (PayBill.get(payBill.billCode).size() > 1) {
                    String title = getResources().getString(R.string.delete);
                    String message;
                    if (payBill.isAssigned()) {
                        message = String.format(getResources().getString(R.string.are_you_sure), payBill.toString()) + "\n"
                                + getResources().getString(R.string.remove_assign);
                    } else
                        message = String.format(getResources().getString(R.string.are_you_sure), payBill.toString());
                    MaterialDeleteDialog materialDeleteDialog = new
                            MaterialDeleteDialog(MainActivity.this, title, message, true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialogInterface) {
                            if (payBill != null) {
                                DropPayBillToServer(MainActivity.this, payBill, payBills, customPayBillAdapter, false);
                            }
                        }
                    }, new MaterialDeleteDialog.OnCancelListener() {
                        @Override
                        public void onCAncel(DialogInterface dialog) {
                            // Accepting drops only this pay bill; closing the dialog drops
                            // nothing and clears the selection.
                            makeFadeActionBarGone(MainActivity.this);
                            deselectAll(mRecyclerView);
                        }
                    });
                    materialDeleteDialog.show();
                } else {
                    String title = getResources().getString(R.string.delete);
                    String message;
                    if (payBill.isAssigned()) {
                        message = String.format(getResources().getString(R.string.are_you_sure), payBill.toString()) + "\n"
                                + getResources().getString(R.string.remove_assign);
                    } else
                        message = String.format(getResources().getString(R.string.are_you_sure), payBill.toString());
                    MaterialDeleteDialog materialDeleteDialog = new
                            MaterialDeleteDialog(MainActivity.this, title, message, true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialogInterface) {
                            if (payBill != null) {
                                DropPayBillToServer(MainActivity.this, payBill, payBills, customPayBillAdapter, false);
                            }
                        }
                    });
                    materialDeleteDialog.show();
                }
                // Runs as soon as the dialog is shown, so the fade bar closes before the user
                // answers it.
                makeFadeActionBarGone(MainActivity.this);
            }
        });
    }

    /**
     * Works on all pay bills that share the bill's code: delete removes every one of them on the
     * server and locally, and archive switches them together. The edit button is hidden for bills.
     */
    @Override
    public void changeBill(final Bill bill, final ArrayList<Bill> bills, final PayBillAdapter payBillAdapter, final RecyclerView mRecyclerView, int position) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
            }
        });

        fadeActionBar.getEdit().setVisibility(View.GONE);
        fadeActionBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no pay bill is stored for the code, no dialog appears and the bar simply
                // closes; the unassign note depends on the first stored pay bill only.
                if (PayBill.get(bill.BillCode).size() > 0) {
                    String title = getResources().getString(R.string.delete);
                    String message;
                    if (PayBill.get(bill.BillCode).get(0).isAssigned()) {
                        message = String.format(getResources().getString(R.string.are_you_sure), bill.toString()) + "\n"
                                + getResources().getString(R.string.remove_assign);
                    } else
                        message = String.format(getResources().getString(R.string.are_you_sure), bill.toString());
                    MaterialDeleteDialog materialDeleteDialog = new
                            MaterialDeleteDialog(MainActivity.this, title, message, true, new MaterialDeleteDialog.OnAcceptListener() {
                        @Override
                        public void onAccept(DialogInterface dialogInterface) {
                            DropBillToServer(MainActivity.this, bill, bills, payBillAdapter);
                        }

                    });
                    materialDeleteDialog.show();
                }
                makeFadeActionBarGone(MainActivity.this);
            }
        });


        // Requires at least one stored pay bill for the bill code when the row is selected,
        // because get(0) on the next lines throws on an empty result.
        fadeActionBar.getArchive().setVisibility(View.VISIBLE);
        // The icon, and what a tap does, follow the archive state of the first pay bill of this
        // bill code.
        fadeActionBar.getArchive().setImageResource(PayBill.get(bill.BillCode).get(0).isArchive ? R.mipmap.icon_bill_unarchive : R.mipmap.icon_bill_archive);
        fadeActionBar.getArchive().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                // Sends the opposite of the first pay bill's state: if it is archived the request
                // unarchives, otherwise it archives.
                archivePayBillToServer(MainActivity.this, bill, bills, payBillAdapter, !PayBill.get(bill.BillCode).get(0).isArchive);
            }
        });
    }

    /**
     * Edit opens the unit form with the unit's server id and its building id; delete runs
     * deleteUnitFromServer after a confirmation whose text puts a fixed label before the unit
     * name.
     */
    @Override
    public void changeBuildingUnit(final BuildingUnits buildingUnit, final ArrayList<BuildingUnits> buildingUnits, final BuildingUnitListAdapter buildingUnitListAdapter, final RecyclerView mRecyclerView, int position) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
            }
        });

        fadeActionBar.getEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
                Intent intent = new Intent(MainActivity.this, NewUnitActivity.class);
                intent.putExtra("building_unit_Id", buildingUnit.spUnitId);
                intent.putExtra("this_building", buildingUnit.buildingId);
                startActivity(intent);
            }
        });
        fadeActionBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.delete);
                String message = String.format(getResources().getString(R.string.are_you_sure), "واحد " + buildingUnit.name);
                MaterialDeleteDialog materialDeleteDialog = new
                        MaterialDeleteDialog(MainActivity.this, title, message, true, new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialogInterface) {
                        // The bar closes and the selection clears right after the request is
                        // started, without waiting for the server's answer.
                        deleteUnitFromServer(MainActivity.this, buildingUnit, buildingUnits, buildingUnitListAdapter);
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(mRecyclerView);
                    }
                });
                materialDeleteDialog.show();
            }
        });
    }

    /**
     * The edit screen receives the whole board object as an extra, which Intent.putExtra accepts
     * only for Parcelable or Serializable values, along with its building id.
     */
    @Override
    public void changeBuildingBoard(final BuildingBoard buildingBoard, final ArrayList<BuildingBoard> buildingBoards, final BuildingBoardListAdapter buildingBoardListAdapter, final RecyclerView mRecyclerView, int position) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
            }
        });
        fadeActionBar.getEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
                Intent intent = new Intent(MainActivity.this, NewBoardActivity.class);
                intent.putExtra("board", buildingBoard);
                intent.putExtra("this_building", buildingBoard.getBuildingId());
                startActivity(intent);
            }
        });

        fadeActionBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.delete);
                String message = String.format(getResources().getString(R.string.are_you_sure), buildingBoard.getTitle());
                MaterialDeleteDialog materialDeleteDialog = new
                        MaterialDeleteDialog(MainActivity.this, title, message, true, new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialogInterface) {
                        deleteBoardFromServer(MainActivity.this, buildingBoard, buildingBoards, buildingBoardListAdapter);
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(mRecyclerView);
                    }
                }, new MaterialDeleteDialog.OnCancelListener() {
                    @Override
                    public void onCAncel(DialogInterface dialog) {
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(mRecyclerView);
                    }
                });
                materialDeleteDialog.show();
            }
        });
    }

    /**
     * Edit opens the charge form by category id and building id rather than by the charge itself;
     * delete removes the whole category through deleteChargeCategoryToServer.
     */
    @Override
    public void changeShareFix(final BuildingUnitCharge buildingUnitCharge, final ArrayList<BuildingUnitCharge> buildingUnitCharges, final SharedFixtAdapter sharedFixtAdapter, final RecyclerView mRecyclerView, int position) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
            }
        });

        fadeActionBar.getEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
                Intent intent = new Intent(MainActivity.this, NewChargeActivity.class);
                intent.putExtra("charge_category_id", buildingUnitCharge.categoryId);
                intent.putExtra("this_building", buildingUnitCharge.buildingId);
                startActivity(intent);
            }
        });

        fadeActionBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.delete);
                String message = String.format(getResources().getString(R.string.are_you_sure), buildingUnitCharge.title);
                MaterialDeleteDialog materialDeleteDialog = new
                        MaterialDeleteDialog(MainActivity.this, title, message, true, new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialogInterface) {
                        deleteChargeCategoryToServer(MainActivity.this, buildingUnitCharge, buildingUnitCharges, sharedFixtAdapter);
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(mRecyclerView);
                    }
                }, new MaterialDeleteDialog.OnCancelListener() {
                    @Override
                    public void onCAncel(DialogInterface dialog) {
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(mRecyclerView);
                    }
                });
                materialDeleteDialog.show();
            }
        });
    }

    /**
     * The delete button is hidden for buildings, but its listener is still wired to a confirmation
     * that adds the building-removal description and then calls removeBuilding.
     */
    @Override
    public void changeBuilding(final Building building, final ArrayList<Building> buildings, final BuildingListAdapter buildingListAdapter, final RecyclerView mRecyclerView, int position) {
        makeFadeActionBarVisible(MainActivity.this);
        fadeActionBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
            }
        });

        fadeActionBar.getEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeFadeActionBarGone(MainActivity.this);
                deselectAll(mRecyclerView);
                Intent intent = new Intent(MainActivity.this, NewBuildingPropertiesActivity.class);
                intent.putExtra("this_building", building.spBuildingId);
                startActivity(intent);
            }
        });

        fadeActionBar.getDelete().setVisibility(View.GONE);
        fadeActionBar.getDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getResources().getString(R.string.delete);
                String message = String.format(getResources().getString(R.string.are_you_sure), building.title) + "\n"
                        + getString(R.string.remove_building_desc);
                MaterialDeleteDialog materialDeleteDialog = new
                        MaterialDeleteDialog(MainActivity.this, title, message, true, new MaterialDeleteDialog.OnAcceptListener() {
                    @Override
                    public void onAccept(DialogInterface dialogInterface) {
                        removeBuilding(MainActivity.this, building, buildings, buildingListAdapter);
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(mRecyclerView);
                    }
                }, new MaterialDeleteDialog.OnCancelListener() {
                    @Override
                    public void onCAncel(DialogInterface dialog) {
                        makeFadeActionBarGone(MainActivity.this);
                        deselectAll(mRecyclerView);
                    }

                });
                materialDeleteDialog.show();
            }
        });
    }

    /**
     * After the server confirms deletion, local data is cleaned in a fixed order: the building's
     * units are deleted, pay bills linked to it are unlinked, then the building itself is deleted
     * and dropped from the shown list.
     */
    private void removeBuilding(final Context context, final Building building, final ArrayList<Building> buildings, final BuildingListAdapter buildingListAdapter) {
        startProgress(layoutProgressBar);
        try {
            // A true result from forceOnline means no request is sent; the progress layout is only
            // stopped and nothing else changes.
            if (!ApiAccess.forceOnline(context, 0, true)) {
                ApiBuilding apiBuilding = new ApiBuilding(context);
                apiBuilding.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int ResultCode, String ResultMessage, Object ResultObj) {
                        stopProgress(layoutProgressBar);
                        if (ResultCode == ApiAccess.ResultCode_Success) {
                            List<BuildingUnits> units = BuildingUnits.getUnitList(building);
                            for (BuildingUnits buildingUnit : units) {
                                buildingUnit.delete();
                            }
                            List<PayBill> bills = PayBill.all();
                            // Every stored pay bill is saved again, linked or not; only those
                            // whose building id equals the deleted building's server id are reset
                            // to -1 first. Example: pay bills linked to 12 and 30, with building
                            // 12 deleted, end up saved with ids -1 and 30.
                            for (PayBill payBill : bills) {
                                if (payBill.buildingId == building.spBuildingId) {
                                    payBill.buildingId = -1L;
                                }
                                payBill.update();
                            }
                            building.delete();
                            buildings.remove(building);
                            buildingListAdapter.notifyDataSetChanged();
                        } else {
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, ResultMessage, true).show();
                        }
                    }
                });
                apiBuilding.deleteBuilding(building);
            } else
                stopProgress(layoutProgressBar);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    // deletes this pay bill, or every pay bill of its bill code when dropAllPeriod is set
    private void DropPayBillToServer(final Context context, final PayBill payBill, final ArrayList<PayBill> payBills, final CustomPayBillAdapter customPayBillAdapter, final boolean dropAllPeriod) {
        // Only a successful server drop changes local data; a failure shows the server message in
        // an error dialog and keeps the list as it was.
        startProgress(layoutProgressBar);
        try {
            if (!ApiAccess.forceOnline(context, 0, true)) {
                ApiBill apiBill = new ApiBill(context);
                apiBill.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int ResultCode, String ResultMessage, Object ResultObj) {
                        stopProgress(layoutProgressBar);
                        if (ResultCode == ApiAccess.ResultCode_Success) {
                            if (!dropAllPeriod) {
                                payBills.remove(payBill);
                                payBill.delete();
                                customPayBillAdapter.notifyDataSetChanged();
                            } else {
                                // In the all-periods branch every stored pay bill of the code is
                                // deleted and the shown list is cleared, whatever else it held.
                                List<PayBill> payBills1 = PayBill.get(payBill.billCode);
                                for (PayBill payBill1 : payBills1) {
                                    payBill1.delete();
                                    payBills.clear();
                                    customPayBillAdapter.notifyDataSetChanged();
                                }
                            }
                            // After either branch the bill list is rebuilt through a transaction
                            // of its own rather than loadFragment, so it gets no tag, leaves the
                            // static transaction untouched and still adds a back-stack entry.
                            FragmentTransaction transaction = (((FragmentActivity)
                                    context).getSupportFragmentManager())
                                    .beginTransaction();
                            transaction.replace(R.id.fragment_container, new FragmentBillList());
                            transaction.addToBackStack(null);
                            transaction.commit();
                            new MessageToast(context, ResultMessage)
                                    .show(Toast.LENGTH_SHORT);
                        } else {
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, ResultMessage, true).show();
                        }
                    }
                });
                apiBill.dropBill(payBill, dropAllPeriod);
            } else
                stopProgress(layoutProgressBar);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    //this delete all bill
    private void DropBillToServer(final Context context, final Bill bill, final ArrayList<Bill> bills, final PayBillAdapter payBillAdapter) {
        // Unlike the other helpers it checks connectivity with false as the last forceOnline
        // argument. The request is built from the first stored pay bill of the code with true for
        // all periods, so the caller must make sure at least one exists, as changeBill does.
        startProgress(layoutProgressBar);

        try {
            if (!ApiAccess.forceOnline(context, 0, false)) {
                ApiBill apiBill = new ApiBill(context);
                apiBill.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int ResultCode, String ResultMessage, Object ResultObj) {
                        stopProgress(layoutProgressBar);
                        if (ResultCode == ApiAccess.ResultCode_Success) {
                            // On success every local pay bill of the code is deleted, and the bill
                            // is removed from the caller's list and from the adapter's billList
                            // before each refresh.
                            List<PayBill> payBills = PayBill.get(bill.BillCode);
                            for (PayBill bill1 : payBills) {
                                bill1.delete();
                                bills.remove(bill);
                                payBillAdapter.billList.remove(bill);
                                payBillAdapter.notifyDataSetChanged();
                            }
                        } else {
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, ResultMessage, true).show();
                        }
                    }
                });
                apiBill.dropBill(PayBill.get(bill.BillCode).get(0), true);
            } else
                stopProgress(layoutProgressBar);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    //this archive all bill
    private void archivePayBillToServer(final Context context, final Bill bill, final ArrayList<Bill> bills, final PayBillAdapter payBillAdapter, final boolean isArchive) {
        // Sends the new archive state for the whole bill code, using its first stored pay bill. On
        // success every local pay bill of the code takes that state and is saved, and the bill
        // leaves both lists whether it was archived or unarchived.
        startProgress(layoutProgressBar);
        try {
            if (!ApiAccess.forceOnline(context, 0, true)) {
                ApiBill apiBill = new ApiBill(context);
                apiBill.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int ResultCode, String ResultMessage, Object ResultObj) {
                        stopProgress(layoutProgressBar);
                        if (ResultCode == ApiAccess.ResultCode_Success) {
                            List<PayBill> payBills = PayBill.get(bill.BillCode);
                            for (PayBill bill1 : payBills) {
                                bill1.setArchive(isArchive);
                                bill1.update();
                                bills.remove(bill);
                                payBillAdapter.billList.remove(bill);
                                payBillAdapter.notifyDataSetChanged();
                            }
                        } else {
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, ResultMessage, true).show();
                        }
                    }
                });
                apiBill.archiveUnArchiveBill(PayBill.get(bill.BillCode).get(0), isArchive);
            } else
                stopProgress(layoutProgressBar);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean backPressed(boolean backPressed, boolean isBuildingManager, Intent setting) {

        // Checks run in order and the first match consumes the key: an open right-hand drawer
        // closes, else a visible fade bar hides, else, when backPressed is false, the building
        // management screen for a building manager or the home screen is loaded. Only when
        // backPressed is true and neither bar applies does it return false, leaving the key to the
        // caller.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            return true;
        } else if (fadeActionBar.getVisibility() == View.VISIBLE) {
           makeFadeActionBarGone(MainActivity.this);
            return true;
        }
        else if (!backPressed) {
            if (isBuildingManager) {
                loadFragment(getContext(), new BuildingManagmentFragment(setting), Shortcut.fragmentsTagName.BuildingManagmentFragment.toString());
            } else {
                loadFragment(getContext(), new FragmentHome(), Shortcut.fragmentsTagName.FragmentHome.toString());
            }
            return true;
        }else
            return false;

    }
    @Override
    public void popStack() {
        // Pops synchronously, and only when the back stack has entries, so on an empty stack it
        // does nothing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 4500 with RESULT_OK is a returned scan: the navigation bar is designed again,
        // and when a bill code is present a pay bill is built from the bill and pay codes, each
        // defaulting to -1 when its extra is missing, and marked as added by barcode.
        if (resultCode == RESULT_OK && requestCode == 4500) {
            designNavigationBar(MainActivity.this);
            if (data.hasExtra(SimpleScannerActivity.BILL_CODE)) {
                long billCode = data.getLongExtra(SimpleScannerActivity.BILL_CODE, -1L);
                long payCode = data.getLongExtra(SimpleScannerActivity.PAY_CODE, -1L);
                PayBill payBill = new PayBill();
                payBill.billCode = billCode;
                payBill.payCode = payCode;
                payBill.AddWay = PayBill.AddWays.barcode;
                // The anonymous CreatePayBill subclass supplies only the completion step: once the
                // pay bill exists it opens the pay-bill view with its id and -1 as the adapter id.
                new CreatePayBill(getContext(), payBill, null, null, layoutProgressBar, true) {
                    @Override
                    public void onCreatePayBillComplete(PayBill payBill) {
                        Intent intent = new Intent(MainActivity.this.getContext(), PayBillViewActivity.class);
                        intent.putExtra("EXTRA_PAYBILLID", payBill.id);
                        intent.putExtra("EXTRA_ADAPTER_ID", -1);
                        MainActivity.this.startActivity(intent);
                    }
                };
            }
        }
        // Codes 1 and 10 are forwarded, whatever the result code, to every FragmentBase held
        // directly by this activity's fragment manager; other fragment types and nested child
        // fragments do not receive them.
        if (requestCode == 1 || requestCode == 10) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FragmentBase) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Same progress and connectivity pattern as the other helpers; on success the unit is removed
     * from the shown list and deleted locally, on failure the server message is shown and nothing
     * changes.
     */
    public void deleteUnitFromServer(final Context context, final BuildingUnits buildingUnit, final ArrayList<BuildingUnits> buildingUnits, final BuildingUnitListAdapter buildingUnitListAdapter) {
        startProgress(layoutProgressBar);
        try {
            if (!ApiAccess.forceOnline(context, 0, true)) {
                ApiUnit apiUnit = new ApiUnit(context);
                apiUnit.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int ResultCode, String ResultMessage, Object ResultObj) {
                        stopProgress(layoutProgressBar);
                        if (ResultCode == ApiAccess.ResultCode_Success) {
                            buildingUnits.remove(buildingUnit);
                            buildingUnit.delete();

                            buildingUnitListAdapter.notifyDataSetChanged();
                        } else {
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, ResultMessage, true).show();
                        }
                    }
                });

                apiUnit.deleteUnit(buildingUnit);
            } else
                stopProgress(layoutProgressBar);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * thisChargeList is typed as a List, so the ArrayList passed from changeShareFix fits, as
     * would any other list holding the shown charges.
     */
    public void deleteChargeCategoryToServer(final Context context, final BuildingUnitCharge buildingUnitCharge, final List<BuildingUnitCharge> thisChargeList, final SharedFixtAdapter sharedFixtAdapter) {
        startProgress(layoutProgressBar);
        try {
            if (!ApiAccess.forceOnline(context, 0, true)) {
                ApiCharge apiCharge = new ApiCharge(context);
                apiCharge.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int ResultCode, String ResultMessage, Object ResultObj) {
                        stopProgress(layoutProgressBar);
                        if (ResultCode == ApiAccess.ResultCode_Success) {
                            // Every stored charge of the category is deleted locally because the
                            // server has just dropped the whole category, not only the selected
                            // charge.
                            for (BuildingUnitCharge buildingUnitCharge : BuildingUnitCharge.filterWith(buildingUnitCharge.categoryId)) {
                                buildingUnitCharge.delete();
                            }
                            // Here the name buildingUnitCharge again means the parameter, the
                            // selected charge, because the loop variable shadows it only inside
                            // the loop; that selected charge is the row removed from the shown
                            // list.
                            thisChargeList.remove(buildingUnitCharge);
                            sharedFixtAdapter.notifyDataSetChanged();
                        } else {
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, ResultMessage, true).show();
                        }
                    }
                });
                // The server call deletes the whole category of the selected charge.
                apiCharge.deleteBuildingUnitShareFixCategory(buildingUnitCharge.categoryId);
            } else
                stopProgress(layoutProgressBar);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * On success only the shown list loses the board and the adapter refreshes; no local record is
     * deleted here. The request identifies the board by its server id.
     */
    public void deleteBoardFromServer(final Context context, final BuildingBoard buildingBoard,
                                      final ArrayList<BuildingBoard> buildingBoards, final BuildingBoardListAdapter buildingBoardListAdapter) {
        startProgress(layoutProgressBar);
        try {
            if (!ApiAccess.forceOnline(context, 0, true)) {
                ApiBoard apiBoard = new ApiBoard(context);
                apiBoard.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                    @Override
                    public void Result(int ResultCode, String ResultMessage, Object ResultObj) {
                        stopProgress(layoutProgressBar);
                        if (ResultCode == ApiAccess.ResultCode_Success) {
                            buildingBoards.remove(buildingBoard);
                            buildingBoardListAdapter.notifyDataSetChanged();
                        } else {
                            String title = context.getResources().getString(R.string.error);
                            new MaterialMessageDialog(context, title, ResultMessage, true).show();
                        }
                    }
                });

                apiBoard.deleteBuildingBoardMessage(buildingBoard.getSpId());
            } else
                stopProgress(layoutProgressBar);
        } catch (Exception e) {
            stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(Toast.LENGTH_SHORT);
        }
    }

    /**
     * Does nothing in this activity, so title changes asked for through the listener interface
     * have no effect here.
     */
    @Override
    public void changeActionBarTitle(String title) {

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only switching to connected does anything: when stored offline actions exist, the header
        // progress appears and each action is posted in list order; a null or empty list shows
        // nothing. Losing the connection is ignored here.
        if (isConnected) {
            List<OfflineAction> offlineActionList = OfflineAction.all();
            if (offlineActionList != null && offlineActionList.size() > 0) {
                showHeaderProgressDialog();
                for (OfflineAction offlineAction : offlineActionList) {
                    post(this, offlineAction);
                }
            }
        }
    }

    @Override
    public void hideFadeActionbar() {
        // Lets fragments close the contextual bar; unlike the bar's back button, this leaves the
        // row selection as it is.
        makeFadeActionBarGone(MainActivity.this);
    }

    /**
     * This method and the three below are empty in this activity, so the modal and white action
     * bar requests return without changing the screen.
     */
    @Override
    public void hideModalActionbar() {

    }

    @Override
    public void showModalActionbar() {

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void showWhiteActionBar(BottomSheetBehavior behavior) {

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void hideWhiteActionBar(BottomSheetBehavior behavior) {

    }

    @Override
    public void showYellowBar(String erMessage) {
        // Shows the no-network bar with the given message; tapping it runs the forceOnline check
        // wired in onCreate, and the next onResume hides it again.
        findViewById(R.id.error_net_access_layout).setVisibility(View.VISIBLE);
        error_net_access_text.setText(erMessage);
    }

    @Override
    public void hideYellowBar() {
        findViewById(R.id.error_net_access_layout).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is unregistered before the activity goes away, so
        // the system does not report it as leaked.
        if (receiver != null)
            unregisterReceiver(receiver);
        // The listener is cleared only while it still points at this instance, so destroying an
        // older MainActivity does not detach a newer one that registered itself later.
        if (ConnectivityReceiver.connectivityReceiverListener == this)
            SabzpardazApp.getInstance().setConnectivityListener(null);
        super.onDestroy();
    }

    @Override
    public void resumeActivity() {
        // Re-runs every onResume step, including the base-class onResume, outside the normal
        // lifecycle: both bars are hidden, the launching intent's extras are applied again, and
        // the badge and navigation bar are refreshed.
        onResume();
    }
}
