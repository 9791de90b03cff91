/*
 * Shows a building manager's grouped invoices in three tabs (new, not paid, paid) and lets the
 * manager add invoices or confirm every new one at once. A tab click, resume or swipe-refresh
 * calls getAdminCartableFromServer. A successful response is parsed into the static
 * groupCartableList, gets a fresh GroupCartableAdapter and a slide layout animation, and then
 * restyles the tabs, indicator lines, floating button and empty-state text through designTabs. The
 * floating button's action depends on the static factorStatus and, for new invoices, on the stored
 * merchant status, which can lead to confirmAllFactor. The selected tab, the last result and the
 * list view are static, so they outlive any single instance of the fragment.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.data.network.ApiAccess;
import com.lannedor.billpay.data.network.BuildingApi.ApiCartable;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.models.GroupCartable;
import com.lannedor.billpay.utils.AppCenterAnalyticsUtil;
import com.lannedor.billpay.view.activity.ManagerActivities.AccountInfoActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewFactorActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.adapter.Manager_Adapters.GroupCartableAdapter;
import com.lannedor.billpay.view.custom.MessageToast;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.dialog.MaterialMessageDialog;
import com.lannedor.billpay.view.fragments.FragmentBase;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("ValidFragment")
public class ListAdminFactorsFragment extends FragmentBase {

    /**
     * Intent extra key read by the constructor and written by reloadFragment; the constructor
     * recognises the values "new", "paid" and "not_paid".
     */
    public static String SEND_FACTOR_STATUS = "factor_status";
    /**
     * Request code for opening NewFactorActivity; the activity is started through getActivity(),
     * so the result goes to the host activity and not to this fragment.
     */
    public final static int NEW_FACTOR_REQUEST = 25000;
    /**
     * Last parsed server result, shared by every instance. A successful fetch replaces it, the
     * new-invoice branch of the floating button and designTabs read its size, and confirmAllFactor
     * sends its group ids.
     */
    public static ArrayList<GroupCartable> groupCartableList = new ArrayList<>();
    /**
     * Selected tab, static so it survives recreating the fragment; the constructor, the tab clicks
     * and a successful confirm-all set it.
     */
    static ApiCartable.FactorStatus factorStatus = ApiCartable.FactorStatus.newFactor;
    /**
     * Tab shown before the latest switch; only startAnimationToLayout reads it, to choose the
     * slide direction.
     */
    ApiCartable.FactorStatus lastFactorStatus = ApiCartable.FactorStatus.newFactor;
    GroupCartableAdapter mAdapter;
    //android UI elements
    SwipeRefreshLayout mSwipeRefreshLayout;
    View newFactor, notPayedFactor, payedFactor, emptyLayout, waitingLine, notPayedLine, payedLine;
    RecyclerView recyclerViewItems, recyclerViewFixes;
    View bottom_progress, bottom_layout_factor, bg, payed_date_layout, ref_id_layout;
    /**
     * Static handle on the list view, cleared in onDestroyView only while it still belongs to this
     * instance's view.
     */
    public static RecyclerView mRecyclerView;
    TextView waitingText, notPayedText, payedText, sum, createdDate, payed_date, ref_id, emptyTitle, emptySubTitle;
    FloatingActionButton fab;
    public Button cancel;
    public Button edit;
    public Button confirm;
    public Button confrimManulaPay;
    BottomSheetBehavior bottomSheetBehavior;
    MaterialDeleteDialog materialDeleteDialog;


    Animation showFabAnimation;
    Animation hideFabanimation;

    /**
     * One listener serves all three tab views: it saves the current tab as the previous one, picks
     * the new status from the clicked view's id and refetches. Tab colours and indicator lines
     * change only after a successful response.
     */
    View.OnClickListener ClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            lastFactorStatus = factorStatus;
            switch (view.getId()){
                case R.id.new_factor:
                     factorStatus = ApiCartable.FactorStatus.newFactor ;
                    break;
                case R.id.not_payed_factor:
                     factorStatus = ApiCartable.FactorStatus.not_paid ;
                    break;
                case R.id.payed_factor:
                     factorStatus = ApiCartable.FactorStatus.paid ;
                    break;
            }
            getAdminCartableFromServer(thisBuilding, getContext(), mRecyclerView, layoutProgressBar, false, factorStatus);
        }
    };


    /**
     * Picks the starting tab from the intent extra; an absent extra or an unrecognised value
     * leaves the static factorStatus as it was.
     */
    public ListAdminFactorsFragment(Intent intent) {
        super(intent);
        if (intent.hasExtra(SEND_FACTOR_STATUS)) {
            String factorType = intent.getExtras().getString(SEND_FACTOR_STATUS);
            switch (factorType) {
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
    }

    /**
     * Empty constructor used when the system recreates the fragment; the tab then falls back to
     * whatever factorStatus already holds.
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
        // Sets the tag and notifies the host before inflating, so the host knows which screen is
        // active; the -1L is passed as given.
        activityTAG = Shortcut.fragmentsTagName.ListAdminFactorsFragment.toString();
        fragmentInteractionListenerInterface.onFragmentInteraction(Shortcut.fragmentsTagName.ListAdminFactorsFragment.toString(), -1L);
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        View view = inflater.inflate(R.layout.activity_list_admin_facors, null);
        ui_init(view);
        // Flag inherited from FragmentBase, set on every view creation.
        returnBuildingHome = true;
        return view;
    }

    /**
     * Binds every view and listener; it must finish before any fetch, because the response
     * callbacks write to emptyLayout, the tab texts and fab.
     */
    @SuppressLint("CutPasteId")
    protected void ui_init(View view) {
        showFabAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_up);
        hideFabanimation = AnimationUtils.loadAnimation(getContext(), R.anim.fab_scale_down);
        payedFactor = view.findViewById(R.id.payed_factor);
        notPayedFactor = view.findViewById(R.id.not_payed_factor);
        newFactor = view.findViewById(R.id.new_factor);
        payedFactor.setOnClickListener(ClickListener);
        notPayedFactor.setOnClickListener(ClickListener);
        newFactor.setOnClickListener(ClickListener);
        layoutProgressBar = view.findViewById(R.id.layoutProgressBar);
        fab = view.findViewById(R.id.fab);
        payedLine = view.findViewById(R.id.payed_line);
        notPayedLine = view.findViewById(R.id.not_payed_line);
        waitingLine = view.findViewById(R.id.waiting_line);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyTitle = view.findViewById(R.id.empty_title);
        emptySubTitle = view.findViewById(R.id.empty_subtitle);
        payedText = view.findViewById(R.id.payed_text);
        notPayedText = view.findViewById(R.id.not_payed_text);
        waitingText = view.findViewById(R.id.waiting_text);
        bottom_progress = view.findViewById(R.id.bottom_progress);
        bottom_layout_factor = view.findViewById(R.id.bottom_layout_factor);
        mRecyclerView = view.findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        payed_date_layout = view.findViewById(R.id.payed_date_layout);
        ref_id = view.findViewById(R.id.ref_id);
        payed_date = view.findViewById(R.id.payed_date);
        ref_id_layout = view.findViewById(R.id.ref_id_layout);
        bg = view.findViewById(R.id.bg);
        cancel = view.findViewById(R.id.cancel);
        edit = view.findViewById(R.id.edit);
        confirm = view.findViewById(R.id.confirm);
        confrimManulaPay = view.findViewById(R.id.confirm_manual_pay);
        sum = view.findViewById(R.id.sum);
        createdDate = view.findViewById(R.id.created_date);
        recyclerViewFixes = view.findViewById(R.id.recycleview_fixes);
        recyclerViewItems = view.findViewById(R.id.recycleview_items);
        // The invoice detail sheet is driven by BottomSheetBehavior; designTabs runs here, after
        // fab and both animations are bound, so the first render uses whatever groupCartableList
        // holds from an earlier load.
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_layout_factor);
        designTabs(factorStatus, lastFactorStatus);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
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
        // Starts collapsed out of sight; tapping the dimmed background hides it again.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent new_factor_intent = new Intent(getActivity(), NewFactorActivity.class);
                switch (factorStatus) {
                    case not_paid:
                        new_factor_intent.putExtra("this_building", thisBuilding.spBuildingId);
                        getActivity().startActivityForResult(new_factor_intent, NEW_FACTOR_REQUEST);
                        AppCenterAnalyticsUtil.trackButtonClick("add_factor", activityTAG, "header");
                        break;
                    case paid:
                        new_factor_intent.putExtra("this_building", thisBuilding.spBuildingId);
                        getActivity().startActivityForResult(new_factor_intent, NEW_FACTOR_REQUEST);
                        AppCenterAnalyticsUtil.trackButtonClick("add_factor", activityTAG, "header");
                        break;
                    case newFactor:
                        if (groupCartableList.size() > 0) {
                            // Defaults to the no_action name when nothing is stored; a value other
                            // than active, no_action or pending shows nothing.
                            String merchantStatus = Pref.get(getContext(), "merchant_status", AccountInfoActivity.MerchantStatus.no_action.name());
                            switch (merchantStatus) {
                                case "active":
                                    // Active merchant: after the manager accepts, every listed
                                    // group is sent for confirmation.
                                    materialDeleteDialog = new MaterialDeleteDialog(getContext(),
                                            getResources().getString(R.string.confirm_factors),
                                            getResources().getString(R.string.confirm_factors_content),
                                            true, new MaterialDeleteDialog.OnAcceptListener() {
                                        @Override
                                        public void onAccept(DialogInterface dialog) {
                                            confirmAllFactor(groupCartableList, getContext());
                                        }
                                    });
                                    materialDeleteDialog.show();
                                    break;
                                case "no_action":
                                    // Merchant without an account: the dialog hides the sheet and
                                    // opens AccountInfoActivity for this building.
                                    materialDeleteDialog = new MaterialDeleteDialog(
                                            getContext(), getResources().getString(R.string.account_information),
                                            (getContext().getResources().getString(R.string.your_account_no_action)),
                                            true, new MaterialDeleteDialog.OnAcceptListener() {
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
                                    // Pending merchant: only an informational message, with no
                                    // follow-up action.
                                    MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(getActivity(), getResources().getString(R.string.account_information),
                                            getResources().getString(R.string.your_account_pending), true);
                                    materialMessageDialog.show();
                                    break;
                            }
                        }
                        break;
                }
            }
        });
        mSwipeRefreshLayout = view.findViewById(R.id.swip);
        // The refresh spinner is stopped straight away through refreshItems, without waiting for
        // the fetch it has just started.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getAdminCartableFromServer(thisBuilding, getContext(), mRecyclerView, layoutProgressBar, false, factorStatus);
                refreshItems();
            }
        });
        // Brings the dimmed background and action bar in line with the sheet state; since the
        // sheet was just hidden, both end up hidden.
        bg.setVisibility(bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN ? View.GONE : View.VISIBLE);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            fragmentInteractionListenerInterface.hideModalActionbar();
        } else {
            fragmentInteractionListenerInterface.showModalActionbar();
        }
    }


    /**
     * Only ends the swipe-refresh indicator; it does not reload anything by itself.
     */
    void refreshItems() {
        onItemsLoadComplete();
    }

    void onItemsLoadComplete() {
        mSwipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so returning from NewFactorActivity or AccountInfoActivity
        // shows fresh data for the current tab.
        getAdminCartableFromServer(thisBuilding, getContext(), mRecyclerView, layoutProgressBar, false, factorStatus);
        // The root view takes focus so its key listener receives the back key. On release, back
        // first closes an open sheet and otherwise pops this fragment; either way the event is
        // consumed.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                            return true;
                        } else {
                            popStackFragment();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clears the static list only if it is this view's list, so a newer instance that has
        // already replaced it keeps its reference.
        if (mRecyclerView != null && getView() != null && getView().findViewById(R.id.list) == mRecyclerView)
            mRecyclerView = null;
        super.onDestroyView();
    }

    /**
     * The parameters shadow the fields of the same names: the passed list view, progress view and
     * status are used, while the adapter is built with the field thisBuilding. When forceOnline
     * returns true, the progress is stopped and no request is sent.
     */
    public void getAdminCartableFromServer(Building thisBuilding, Context context, RecyclerView mRecyclerView, View layoutProgressBar, boolean online, ApiCartable.FactorStatus factorStatus) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context)
                .getAdminBuildingCartableGrouped(thisBuilding.spBuildingId, factorStatus.toString(), 0)
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        BaseActivity.stopProgress(layoutProgressBar);
                        if (response.isSuccessful()) {
                            groupCartableList = new ArrayList<>();
                            // The parsed groups replace the shared list for this building and
                            // status.
                            groupCartableList = GroupCartable.parseGroupFactors(response.body(), thisBuilding.spBuildingId, factorStatus);
                            mAdapter = new GroupCartableAdapter(context, groupCartableList, factorStatus, ListAdminFactorsFragment.this.thisBuilding);
                            // The adapter must be set before startAnimationToLayout, because that
                            // method calls notifyDataSetChanged on the list's current adapter.
                            mRecyclerView.setAdapter(mAdapter);
                            startAnimationToLayout(mRecyclerView, factorStatus, lastFactorStatus);
                            // Tabs are restyled after the list is replaced, so the new-invoice
                            // button shows the tick only when the fresh result has groups.
                            designTabs(factorStatus, lastFactorStatus);
                            // An empty result shows the empty layout with a title and subtitle for
                            // the current tab; any group hides it.
                            emptyLayout.setVisibility(groupCartableList.size() > 0 ? View.GONE : View.VISIBLE);
                            switch (factorStatus) {
                                case not_paid:
                                    emptyTitle.setText("فاکتور پرداخت نشده‌ای وجود ندارد");
                                    emptySubTitle.setText("در حال حاضر فاکتور جدیدی برای واحدها وجود ندارد");
                                    break;
                                case newFactor:
                                    emptyTitle.setText("فاکتوری برای تایید وجود ندارد");
                                    emptySubTitle.setText("در حال حاضر فاکتوری برای واحد ارسال نشده است");
                                    break;
                                case paid:
                                    emptyTitle.setText("فاکتور پرداخت شده‌ای وجود ندارد");
                                    emptySubTitle.setText(" در حال حاضر هیچ فاکتوری پرداخت نشده است");
                                    break;
                            }
                        } else {
                            // On an HTTP error the server's "msg" field is shown as a toast; if
                            // the error body is missing, is not JSON or has no string msg, the
                            // generic try-again text is used.
                            String msg;
                            try {
                                JSONObject jObjError = new JSONObject(response.errorBody().string());
                                msg = (String) jObjError.get("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg = context.getString(R.string.try_again);
                            }
                            new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                        }

                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Network or conversion failure: stop the progress and show the generic
                        // try-again toast.
                        BaseActivity.stopProgress(layoutProgressBar);
                        String msg = context.getString(R.string.try_again);
                        new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Shows only the indicator line under the selected tab and hides the other two; it returns
     * early once the fragment is detached.
     */
    private void startAnimationToLines(ApiCartable.FactorStatus factorStatus, ApiCartable.FactorStatus lastFactorStatus) {
        if (!isAdded())
            return;
        Animation slideToRight = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right);
        Animation slideToLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left);
        switch (factorStatus) {
            case not_paid:
                notPayedLine.setVisibility(View.VISIBLE);
                payedLine.setVisibility(View.GONE);
                waitingLine.setVisibility(View.GONE);
                break;
            case newFactor:
                waitingLine.setVisibility(View.VISIBLE);
                payedLine.setVisibility(View.GONE);
                notPayedLine.setVisibility(View.GONE);
                break;
            case paid:
                notPayedLine.setVisibility(View.GONE);
                payedLine.setVisibility(View.VISIBLE);
                waitingLine.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the group ids of the given list for confirmation. On success with a body, the shared
     * tab switches to not paid and that list is fetched, so the confirmed invoices appear there;
     * lastFactorStatus is left unchanged. Errors open a dialog built from the server msg or the
     * try-again text.
     */
    public void confirmAllFactor(List<GroupCartable> groupCartableList, Context context) {
        BaseActivity.startProgress(layoutProgressBar);
        if (ApiAccess.forceOnline(context, 0, true)) {
            BaseActivity.stopProgress(layoutProgressBar);
            return;
        }
        RetrofitClient.getApiService(context).confirmAllCartableFactor(getSendFactors(groupCartableList)).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                BaseActivity.stopProgress(layoutProgressBar);
                if (response.isSuccessful() && response.body() != null) {
                    factorStatus = ApiCartable.FactorStatus.not_paid;
                    getAdminCartableFromServer(thisBuilding, getContext(), mRecyclerView, layoutProgressBar, false, factorStatus);
                } else {
                    String msg ;
                    String title = context.getResources().getString(R.string.error);
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        msg = (String) jsonObject.get("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg = context.getString(R.string.try_again);
                    }
                    MaterialMessageDialog materialMessageDialog = new MaterialMessageDialog(context,title, msg,true);
                    materialMessageDialog.show();
                }
            }
            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                BaseActivity.stopProgress(layoutProgressBar);
                String msg = context.getString(R.string.try_again);
                new MessageToast(context, msg).show(Toast.LENGTH_SHORT);
            }
        });
    }
    /**
     * Returns early when detached, without a context or with no status. Otherwise it colours the
     * selected tab orange and the others in the normal text colour, and sets the floating button.
     */
    private void designTabs(ApiCartable.FactorStatus factorStatus, ApiCartable.FactorStatus lastFactorStatus) {
        if (!isAdded() || factorStatus == null || getContext() == null)
            return;
        startAnimationToLines(factorStatus, lastFactorStatus);
        switch (factorStatus) {
            case not_paid:
                waitingText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                payedText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                notPayedText.setTextColor(getContext().getResources().getColor(R.color.orange));
                // Not paid: plus icon, shown with a scale-down then scale-up animation.
                fab.startAnimation(hideFabanimation);
                fab.setImageResource(R.mipmap.icon_float_action_button_add);
                fab.startAnimation(showFabAnimation);
                fab.setVisibility(View.VISIBLE);
                break;

            case newFactor:
                waitingText.setTextColor(getContext().getResources().getColor(R.color.orange));
                payedText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                notPayedText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                // New: tick icon only when groups exist, otherwise the button is hidden; with an
                // empty list a tap would do nothing anyway.
                if (groupCartableList.size() > 0) {
                    fab.startAnimation(hideFabanimation);
                    fab.setImageResource(R.mipmap.icon_float_action_button_tik);
                    fab.startAnimation(showFabAnimation);
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.startAnimation(hideFabanimation);
                    fab.setVisibility(View.GONE);
                }
                break;
            case paid:
                waitingText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                payedText.setTextColor(getContext().getResources().getColor(R.color.orange));
                notPayedText.setTextColor(getContext().getResources().getColor(R.color.text_color));
                // Paid: the floating button is hidden.
                fab.startAnimation(hideFabanimation);
                fab.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Picks the item slide direction from the new and previous tab. Paid always slides right. New
     * slides left only when coming from not paid. Not paid slides right only when coming from new;
     * for example, new to not paid is right and paid to not paid is left.
     */
    private void startAnimationToLayout(RecyclerView mRecyclerView, ApiCartable.FactorStatus factorStatus, ApiCartable.FactorStatus lastFactorStatus) {
        Context context = mRecyclerView.getContext();
        LayoutAnimationController rightAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_right);
        LayoutAnimationController leftAnimation = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_left);
        switch (factorStatus) {
            case paid:
                mRecyclerView.setLayoutAnimation(rightAnimation);
                break;
            case newFactor:
                mRecyclerView.setLayoutAnimation(lastFactorStatus.equals(ApiCartable.FactorStatus.not_paid) ? leftAnimation : rightAnimation);
                break;
            case not_paid:
                mRecyclerView.setLayoutAnimation(lastFactorStatus.equals(ApiCartable.FactorStatus.newFactor) ? rightAnimation : leftAnimation);
                break;
        }
        //Inform adapter
        mRecyclerView.getAdapter().notifyDataSetChanged();
        // start animation
        mRecyclerView.scheduleLayoutAnimation();

    }
    /**
     * Maps each group to a SendFactor carrying only its group id, in list order; an empty list
     * gives an empty request list.
     */
    public static ArrayList<GroupCartable.SendFactor> getSendFactors(List<GroupCartable> groupCartableList) {
        ArrayList<GroupCartable.SendFactor> sendFactorList = new ArrayList<>();
        for (GroupCartable groupCartable : groupCartableList) {
            GroupCartable.SendFactor sendFactor = new GroupCartable.SendFactor();
            sendFactor.group_id = groupCartable.getGroupId();
            sendFactorList.add(sendFactor);
        }
        return sendFactorList;
    }

    /**
     * Opens a fresh instance of this fragment for the same building with the given status string,
     * resetting the bottom navigation selection to its first item.
     */
    private void reloadFragment(String s) {
        Intent intent = new Intent();
        intent.putExtra("this_building", thisBuilding.spBuildingId);
        intent.putExtra(SEND_FACTOR_STATUS, s.toString());
        BaseActivity.selectedBottomNavigationItem = 0;
        MainActivity.loadFragment(getContext(), new ListAdminFactorsFragment(intent), null);
    }
}
