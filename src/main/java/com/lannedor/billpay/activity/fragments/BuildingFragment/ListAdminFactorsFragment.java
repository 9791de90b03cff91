/*
 * Shows a building's admin cartable of factors under three tabs (new, not paid, paid), fetched
 * from the server and listed in a RecyclerView through GroupCartableAdapter. The selected tab
 * lives in the static factorStatus, which is set by an intent extra in the constructor, by the tab
 * click listener, or after a bulk confirm. Every reload goes through getAdminCartableFromServer,
 * whose success callback rebuilds the adapter, animates the list, restyles the tabs and sets the
 * empty-state text. The floating button either confirms all new factors, depending on the stored
 * merchant status, or opens NewFactorActivity. A bottom sheet with a dimming background is closed
 * by the back key or a tap on the background before the fragment itself is popped.
 */
package com.lannedor.billpay.activity.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.activity.fragments.FragmentBase;
import com.lannedor.billpay.activity.managerActivities.AccountInfoActivity;
import com.lannedor.billpay.activity.managerActivities.NewFactorActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.adapter.Manager_Adapters.GroupCartableAdapter;
import com.lannedor.billpay.db.Building;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.dialog.MaterialMessageDialog;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.remote_api.ApiAccess;
import com.lannedor.billpay.remote_api.BuildingApi.ApiCartable;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.utils.animation.MessageToast;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ListAdminFactorsFragment extends FragmentBase {

   /**
    * Groups from the latest successful load. Because it is static, it is shared by all instances,
    * and the fab's confirm branch sends whatever the most recent load produced.
    */
   public static ArrayList<GroupCartable> groupCartableList = new ArrayList<>();
    /**
     * Request code for NewFactorActivity. The activity is started through the host activity, so
     * the result arrives there rather than in this fragment.
     */
    public static final int NEW_FACTOR_REQUEST = 25000;
    /**
     * Currently selected tab. Because it is static, it outlives an instance: a fragment built
     * without the extra, or with the no-argument constructor, opens on the last tab chosen.
     */
    static ApiCartable.FactorStatus factorStatus = ApiCartable.FactorStatus.newFactor;
    /**
     * Intent extra key whose value "new", "paid" or "not_paid" picks the starting tab. Any other
     * value leaves factorStatus unchanged.
     */
    public static String SEND_FACTOR_STATUS = "factor_status";
    /**
     * Tab shown before the latest switch. It is read only to pick the slide direction in
     * startAnimationToLayout and is passed through designTabs.
     */
    ApiCartable.FactorStatus lastFactorStatus = ApiCartable.FactorStatus.newFactor;
    View newFactor, emptyLayout, notPayedLine, payedLine, waitingLine, bg, bottom_layout_factor, bottom_progress,
            notPayedFactor, payedFactor, payed_date_layout, ref_id_layout;
    FloatingActionButton fab;
    public Button edit, confirm, cancel, confrimManulaPay;
    /**
     * Static and reassigned by every ui_init. onDestroyView clears it only while it still points
     * at this fragment's own list.
     */
    public static RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Animation showFabAnimation, hideFabanimation;
    GroupCartableAdapter mAdapter;
    TextView waitingText, sum, notPayedText, payedText, createdDate,
            payed_date, ref_id, emptyTitle, emptySubTitle;
    RecyclerView recyclerViewFixes, recyclerViewItems;
    /**
     * Drives the factor detail sheet. Its hidden state decides whether the dimming view bg and the
     * modal action bar are shown.
     */
    BottomSheetBehavior bottomSheetBehavior;
    MaterialDeleteDialog materialDeleteDialog;


    /**
     * Reads the starting tab from the intent before any view exists, so ui_init and the first load
     * in onResume already use it.
     */
    public ListAdminFactorsFragment(Intent intent) {
        super(intent);
        if (intent.hasExtra(SEND_FACTOR_STATUS))
            switch (intent.getExtras().getString(SEND_FACTOR_STATUS)) {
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
    }

    /**
     * Public no-argument constructor required for the framework to recreate the fragment. It keeps
     * the static factorStatus as it was.
     */
    public ListAdminFactorsFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.ListAdminFactorsFragment.toString();
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListAdminFactorsFragment.toString(), -1L);
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View v = inflater.inflate(R.layout.activity_list_admin_facors, null);
        ui_init(v);
        returnBuildingHome = true;
        return v;
    }

    /**
     * Binds the views and wires the tab clicks, the bottom sheet, the fab and pull-to-refresh. It
     * then syncs bg and the modal action bar with the sheet's state. It must run before any load,
     * because the server callback writes into the views bound here.
     */
    protected void ui_init(View v) {
        showFabAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_up);
        hideFabanimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_down);
        payedFactor = v.findViewById(R.id.payed_factor);
        notPayedFactor = v.findViewById(R.id.not_payed_factor);
        newFactor = v.findViewById(R.id.new_factor);
        payedFactor.setOnClickListener(ClickListener);
        notPayedFactor.setOnClickListener(ClickListener);
        newFactor.setOnClickListener(ClickListener);

        layoutProgressBar = v.findViewById(R.id.layoutProgressBar);
        fab = v.findViewById(R.id.fab);
        payedLine = v.findViewById(R.id.payed_line);
        notPayedLine = v.findViewById(R.id.not_payed_line);
        waitingLine = v.findViewById(R.id.waiting_line);
        emptyLayout = v.findViewById(R.id.empty_layout);
        emptyTitle = v.findViewById(R.id.empty_title);
        emptySubTitle = v.findViewById(R.id.empty_subtitle);
        payedText = v.findViewById(R.id.payed_text);
        notPayedText = v.findViewById(R.id.not_payed_text);
        waitingText = v.findViewById(R.id.waiting_text);
        bottom_progress = v.findViewById(R.id.bottom_progress);
        bottom_layout_factor = v.findViewById(R.id.bottom_layout_factor);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        payed_date_layout = v.findViewById(R.id.payed_date_layout);
        ref_id = v.findViewById(R.id.ref_id);
        payed_date = v.findViewById(R.id.payed_date);
        ref_id_layout = v.findViewById(R.id.ref_id_layout);
        bg = v.findViewById(R.id.bg);
        cancel = (Button) v.findViewById(R.id.cancel);
        edit = (Button) v.findViewById(R.id.edit);
        confirm = (Button) v.findViewById(R.id.confirm);
        confrimManulaPay = (Button) v.findViewById(R.id.confirm_manual_pay);
        sum = (TextView) v.findViewById(R.id.sum);
        createdDate = (TextView) v.findViewById(R.id.created_date);
        recyclerViewFixes = v.findViewById(R.id.recycleview_fixes);
        recyclerViewItems = v.findViewById(R.id.recycleview_items);
        // BottomSheetBehavior.from throws if bottom_layout_factor is not a CoordinatorLayout child
        // carrying a bottom sheet behavior.
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_layout_factor);
        // Draws the tab highlight, underline and fab icon for the starting tab before any data
        // arrives.
        designTabs(factorStatus, lastFactorStatus);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only the hidden state removes the dim background and the modal action bar.
                // Showing them is left to onSlide.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    bg.setVisibility(View.GONE);
                    fragmentInteractionListenerInterface.hideModalActionbar();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                bg.setVisibility(View.VISIBLE);
                fragmentInteractionListenerInterface.showModalActionbar();
                fragmentInteractionListenerInterface.hideWhiteActionBar(bottomSheetBehavior);


            }
        });
        // The sheet starts hidden, so the visibility checks at the end of this method take their
        // hidden branch.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewFactorActivity.class);
                switch (factorStatus) {
                    case newFactor:
                        // On the new tab the fab acts only if the last load returned at least one
                        // group. With an empty list the click does nothing.
                        if (groupCartableList.size() > 0) {
                            // Merchant status is read from preferences and defaults to no_action
                            // when unset. A stored value other than the three cases below makes
                            // the click do nothing.
                            switch (Pref.get(getContext(), "merchant_status", AccountInfoActivity.MerchantStatus.no_action.name())) {
                                case "no_action":
                                    // For a merchant with no action taken, accepting closes the
                                    // sheet and opens AccountInfoActivity for this building.
                                    materialDeleteDialog = new MaterialDeleteDialog(getContext(), getResources().getString(R.string.account_information), getContext().getResources().getString(R.string.your_account_no_action), true, new MaterialDeleteDialog.OnAcceptListener() {
                                        @Override
                                        public void onAccept(DialogInterface dialog) {
                                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                            Intent intent = new Intent(getContext(), AccountInfoActivity.class);
                                            intent.putExtra("this_building", thisBuilding.spBuildingId);
                                            getContext().startActivity(intent);
                                        }
                                    });
                                    materialDeleteDialog.show();
                                    break;
                                case "pending":

                                    new MaterialMessageDialog(getActivity(), getResources().getString(R.string.account_information), getResources().getString(R.string.your_account_pending), true).show();
                                    break;
                                case "active":
                                    // For an active merchant, accepting sends every group of the
                                    // current list to confirmAllFactor.
                                    materialDeleteDialog = new MaterialDeleteDialog(getContext(), getResources().getString(R.string.confirm_factors), getResources().getString(R.string.confirm_factors_content), true, new MaterialDeleteDialog.OnAcceptListener() {
                                        @Override
                                        public void onAccept(DialogInterface dialog) {
                                            confirmAllFactor(groupCartableList, getContext());
                                        }
                                    });
                                    materialDeleteDialog.show();
                                    break;
                            }
                        }


                        break;
                    // The two remaining tabs share this branch, but designTabs hides the fab on
                    // the paid tab.
                    case not_paid:
                    case paid:
                        intent.putExtra("this_building", thisBuilding.spBuildingId);
                        // Started through the host activity, so that activity's onActivityResult
                        // receives NEW_FACTOR_REQUEST.
                        getActivity().startActivityForResult(intent, NEW_FACTOR_REQUEST);
                        AppCenterAnalyticsUtil.trackButtonClick("add_factor",
                                activityTAG, "header");
                        break;
                }

            }
        });
        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swip);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts a reload for the current tab. refreshItems then stops the swipe spinner
                // at once, without waiting for the result; the progress layout covers the actual
                // load.
                getAdminCartableFromServer(thisBuilding, getContext(), mRecyclerView, layoutProgressBar, false, factorStatus);
                refreshItems();
            }
        });

        // Keeps the dim view and the modal action bar consistent with the sheet's state when the
        // view is rebuilt.
        bg.setVisibility(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN ? View.GONE : View.VISIBLE);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)
            fragmentInteractionListenerInterface.hideModalActionbar();
        else
            fragmentInteractionListenerInterface.showModalActionbar();
    }

    /**
     * Ends the pull-to-refresh indicator by delegating to onItemsLoadComplete.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    // Switches the selected tab and reloads the cartable for it
    View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Saves the outgoing tab first so startAnimationToLayout can compare it with the new
            // one. Clicking the tab that is already selected still reloads, with both values
            // equal.
            lastFactorStatus = factorStatus;
            switch (view.getId()) {

                case R.id.payed_factor:
                    factorStatus = ApiCartable.FactorStatus.paid;

                    break;
                case R.id.not_payed_factor:

                    factorStatus = ApiCartable.FactorStatus.not_paid;

                    break;

                case R.id.new_factor:

                    factorStatus = ApiCartable.FactorStatus.newFactor;

                    break;
            }

            // The reload uses the new factorStatus. Tab colours and the underline change only when
            // the server answers successfully.
            getAdminCartableFromServer(thisBuilding, getContext(), mRecyclerView, layoutProgressBar, false, factorStatus);

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, so factors added in NewFactorActivity appear on
        // return.
        getAdminCartableFromServer(thisBuilding, getContext(), mRecyclerView, layoutProgressBar, false, factorStatus);
        // The root view must be focusable and focused to receive key events such as back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back is handled on ACTION_UP. It first closes an open sheet and only pops the
                // fragment when the sheet is already hidden. Both cases consume the event, and
                // other keys are passed on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                        return true;
                    } else {
                        popStackFragment();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The static list is cleared only when it is this view's own RecyclerView, so a newer
        // instance that already assigned its list in ui_init keeps it.
        if (mRecyclerView != null && getView() != null && getView().findViewById(R.id.list) == mRecyclerView)
            mRecyclerView = null;
        super.onDestroyView();
    }

    /**
     * Shows progress, skips the request when forceOnline returns true, and otherwise asks for the
     * grouped cartable of the building and tab. The answer arrives through Result. The
     * factorStatus parameter shadows the field, while lastFactorStatus is read from the field when
     * the callback runs.
     */
    public void getAdminCartableFromServer(final Building building, final Context context, final RecyclerView mRecyclerView, final View layoutProgressBar, boolean have_inquiry, final ApiCartable.FactorStatus factorStatus) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiCartable requestHint = new ApiCartable(context);
            requestHint.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultType, String message, Object result) {
                    // Progress is stopped before branching, so it clears on both success and
                    // failure.
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultType == ApiAccess.ResultCode_Success) {
                        groupCartableList = new ArrayList<>();
                        // Replaces the shared list with the groups parsed for this building and
                        // tab.
                        groupCartableList = GroupCartable.parseGroupFactors(result, building.spBuildingId, factorStatus);
                        // A new adapter is built on every load rather than updating the old one.
                        mAdapter = new GroupCartableAdapter(context, groupCartableList, factorStatus, thisBuilding);

                        mRecyclerView.setAdapter(mAdapter);

                        // Must follow setAdapter, because startAnimationToLayout calls
                        // notifyDataSetChanged on the adapter it finds.
                        startAnimationToLayout(mRecyclerView, factorStatus, lastFactorStatus);
                        designTabs(factorStatus, lastFactorStatus);
                        // The empty layout shows only for zero groups. The tab-specific texts
                        // below are set either way.
                        emptyLayout.setVisibility(groupCartableList.size() > 0 ? View.GONE : View.VISIBLE);
                        switch (factorStatus) {
                            case newFactor:
                                emptyTitle.setText("فاکتوری برای تایید وجود ندارد");
                                emptySubTitle.setText("در حال حاضر فاکتوری برای واحد ارسال نشده است" );
                                break;
                            case not_paid:
                                emptyTitle.setText("فاکتور پرداخت نشده\u200cای وجود ندارد");
                                emptySubTitle.setText("در حال حاضر فاکتور جدیدی برای واحدها وجود ندارد");
                                break;
                            case paid:
                                emptyTitle.setText("فاکتور پرداخت شده\u200cای وجود ندارد");
                                emptySubTitle.setText(" در حال حاضر هیچ فاکتوری پرداخت نشده است");
                                break;

                        }

                    } else {
                        // On a failed result the server message is toasted, and the list, tabs and
                        // shared groups keep their previous state.
                        new MessageToast(context,message).show(0);
                    }
                }
            });
            requestHint.getAdminBuildingCartableGrouped(building, factorStatus, true);
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Shows only the underline of the selected tab and hides the other two.
     */
    private void startAnimationToLines(ApiCartable.FactorStatus factorStatus, ApiCartable.FactorStatus lastFactorStatus) {
        Animation slide_right = AnimationUtils.
                loadAnimation(getContext(), R.anim.slide_right);
        Animation slide_left = AnimationUtils.
                loadAnimation(getContext(), R.anim.slide_left);
        switch (factorStatus) {
            case newFactor:
                waitingLine.setVisibility(View.VISIBLE);
                payedLine.setVisibility(View.GONE);
                notPayedLine.setVisibility(View.GONE);
                break;
            case not_paid:
                notPayedLine.setVisibility(View.VISIBLE);
                payedLine.setVisibility(View.GONE);
                waitingLine.setVisibility(View.GONE);
                break;
            case paid:
                notPayedLine.setVisibility(View.GONE);
                payedLine.setVisibility(View.VISIBLE);
                waitingLine.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the given groups for confirmation. On success it switches the static tab to not_paid
     * and reloads, so the confirmed factors are looked up under the not-paid tab. lastFactorStatus
     * is not updated here.
     */
    public void confirmAllFactor(List<GroupCartable> idList, final Context context) {
        BaseActivity.startProgress(layoutProgressBar);
        try {
            if (ApiAccess.forceOnline(context, 0, true)) {
                BaseActivity.stopProgress(layoutProgressBar);
                return;
            }
            ApiCartable requestHint = new ApiCartable(context);
            requestHint.setApiAccessEvents(new ApiAccess.ApiAccessEvents() {
                @Override
                public void Result(int resultType, String message, Object result) {
                    BaseActivity.stopProgress(layoutProgressBar);
                    if (resultType == ApiAccess.ResultCode_Success) {
                        factorStatus = ApiCartable.FactorStatus.not_paid;
                        getAdminCartableFromServer(thisBuilding, getContext(), mRecyclerView, layoutProgressBar, false, factorStatus);
                    } else {
                        // Unlike the load path, a server error here is shown in a dialog with the
                        // server's message.
                        String title = context.getResources().getString(R.string.error);
                        new MaterialMessageDialog(context, title, message, true).show();
                    }
                }
            });
            requestHint.confirmAllCartableFactor(idList);
        } catch (Exception e) {
            BaseActivity.stopProgress(layoutProgressBar);
            new MessageToast(context, context.getString(R.string.try_again)).show(0);
        }
    }

    /**
     * Colours the selected tab orange and the others in text_color, updates the underline, and
     * sets the fab: a tick icon on new for confirming, an add icon on not paid, and hidden on
     * paid.
     */
    private void designTabs(ApiCartable.FactorStatus factorStatus, ApiCartable.FactorStatus lastFactorStatus) {
        startAnimationToLines(factorStatus, lastFactorStatus);
        switch (factorStatus) {
            case newFactor:
                waitingText.setTextColor(getContext().getResources().getColor(R.color.orange));
                payedText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                notPayedText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                fab.startAnimation(hideFabanimation);
                fab.setImageResource(R.mipmap.icon_float_action_button_tik);
                fab.startAnimation(showFabAnimation);
                fab.setVisibility(View.VISIBLE);

                break;
            case not_paid:
                waitingText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                payedText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                notPayedText.setTextColor(getContext().getResources().getColor(R.color.orange));
                fab.startAnimation(hideFabanimation);
                fab.setImageResource(R.mipmap.icon_float_action_button_add);
                fab.startAnimation(showFabAnimation);
                fab.setVisibility(View.VISIBLE);

                break;
            case paid:
                waitingText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                payedText.setTextColor(getContext().getResources().getColor(R.color.orange));
                notPayedText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                fab.startAnimation(hideFabanimation);
                // Unlike the other two tabs, the paid tab never restarts the show animation, so
                // the fab disappears after the hide animation.
                fab.setVisibility(View.GONE);

                break;

        }
    }

    /**
     * Picks the list's slide animation from the old and new tab. Example: moving from not_paid to
     * newFactor uses controller_right, loaded from layout_animation_slide_left. Moving from paid
     * to newFactor, or from newFactor to not_paid, uses controller_left, loaded from
     * layout_animation_slide_right. The paid tab always uses controller_left.
     */
    private void startAnimationToLayout(RecyclerView recyclerView, ApiCartable.FactorStatus factorStatus, ApiCartable.FactorStatus lastFactorStatus) {
        final Context context = recyclerView.getContext();
        LayoutAnimationController controller_left = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_right);
        LayoutAnimationController controller_right = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_left);
        switch (factorStatus) {
            case newFactor:
                recyclerView.setLayoutAnimation(!lastFactorStatus.equals(ApiCartable.FactorStatus.not_paid) ? controller_left : controller_right);


                break;
            case not_paid:

                recyclerView.setLayoutAnimation(lastFactorStatus.equals(ApiCartable.FactorStatus.newFactor) ? controller_left : controller_right);

                break;
            case paid:

                recyclerView.setLayoutAnimation(controller_left);

                break;

        }
        // Requires an adapter to be set already. scheduleLayoutAnimation plays the chosen
        // animation on the next layout pass.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

    }

    /**
     * Builds a fresh instance whose intent carries the building id and a status string. The
     * constructor switches tab only for "new", "paid" or "not_paid". MainActivity.loadFragment
     * then shows that instance.
     */
    private void reloadFragment(String paid) {
        Intent intent = new Intent();
        intent.putExtra("this_building", thisBuilding.spBuildingId);
        intent.putExtra(SEND_FACTOR_STATUS, paid.toString());
        ListAdminFactorsFragment listAdminFactorsFragment = new ListAdminFactorsFragment(intent);
        MainActivity.loadFragment(getContext(), listAdminFactorsFragment, null);
    }

}
