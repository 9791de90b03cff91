/*
 * Builds the building-manager operations screen: a set of entry views that open reports, account
 * info, lists and unpaid bills, and a bottom sheet of add actions opened by a floating button.
 * onCreateView inflates the layout and calls ui_init, which wires every entry and action view to
 * the single clickListener and sets up the sheet, its dimming background and the button.
 * clickListener switches on the clicked view's id and either starts a manager activity or loads a
 * list fragment, each time passing the inherited thisBuilding's spBuildingId under the
 * "this_building" extra. onResume installs a back-key handler that closes an open sheet before
 * deferring to the base class.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Bill;
import com.lannedor.billpay.data.db.BuildingUnits;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.view.activity.ManagerActivities.AccountInfoActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.DecreaseCreditActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.IncreaseCreditActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBoardActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewChargeActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewFactorActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.NewUnitActivity;
import com.lannedor.billpay.view.activity.ManagerActivities.ReportDetailActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.fragments.FragmentBase;
import com.lannedor.billpay.view.fragments.FragmentBillList;
import com.lannedor.billpay.view.material_components.MaterialSelectField;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Suppresses the lint check for fragments without a public no-argument constructor, since this
 * class can only be built from an Intent.
 */
@SuppressLint("ValidFragment")
public class BuildingManagmentOperation extends FragmentBase {

    /**
     * Entry views of the main screen; ui_init looks each one up in the inflated layout and gives
     * it the shared clickListener.
     */
    View manager_budget, manager_account, manager_units,
            manager_charges, manager_factors, manager_not_payed_bills, manager_board, manager_new_factor;
    /**
     * Dimming overlay behind the action sheet: shown while the sheet moves, gone once it is
     * hidden, and a tap on it hides the sheet.
     */
    View bg;
    View action_add_board, action_add_charge, action_add_income, action_add_outcome, action_add_unit, action_add_factor;
    View bottomsheet_layout_view_action;
    /**
     * Created in ui_init and also read by the back-key handler, so ui_init must have run before
     * onResume.
     */
    BottomSheetBehavior bottomSheetBehaviorAction;
    FloatingActionButton fab;
    Intent intent;

    /**
     * The intent is forwarded unchanged to FragmentBase.
     */
    public BuildingManagmentOperation(Intent intent) {
        super(intent);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base setup runs first, then the tag and navigation flags defined by the base class
        // are set before the layout is built.
        super.onCreateView(inflater, container, savedInstanceState);
        activityTAG = Shortcut.fragmentsTagName.BuildingManagmentFragment.toString();
        isRoot = false;
        returnBuildingHome = true;
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.building_operation, container, false);
        ui_init(rootView);
        return rootView;
    }

    protected void ui_init(View rootView) {
        manager_budget = rootView.findViewById(R.id.manager_budget);
        manager_account = rootView.findViewById(R.id.manager_account);
        manager_units = rootView.findViewById(R.id.manager_units);
        manager_charges = rootView.findViewById(R.id.manager_charges);
        manager_factors = rootView.findViewById(R.id.manager_factors);
        manager_not_payed_bills = rootView.findViewById(R.id.manager_not_payed_bills);
        manager_board = rootView.findViewById(R.id.manager_board);
        manager_new_factor = rootView.findViewById(R.id.manager_new_factor);

        action_add_board = rootView.findViewById(R.id.action_add_board);
        action_add_charge = rootView.findViewById(R.id.action_add_charge);
        action_add_income = rootView.findViewById(R.id.action_add_income);
        action_add_outcome = rootView.findViewById(R.id.action_add_outcome);
        action_add_unit = rootView.findViewById(R.id.action_add_unit);
        action_add_factor = rootView.findViewById(R.id.action_add_factor);

        // All action and entry views share one listener that dispatches on the view id, so a new
        // view also needs its own case in clickListener's switch.
        action_add_board.setOnClickListener(clickListener);
        action_add_charge.setOnClickListener(clickListener);
        action_add_income.setOnClickListener(clickListener);
        action_add_outcome.setOnClickListener(clickListener);
        action_add_unit.setOnClickListener(clickListener);
        action_add_factor.setOnClickListener(clickListener);

        manager_budget.setOnClickListener(clickListener);
        manager_account.setOnClickListener(clickListener);
        manager_units.setOnClickListener(clickListener);
        manager_charges.setOnClickListener(clickListener);
        manager_factors.setOnClickListener(clickListener);
        manager_not_payed_bills.setOnClickListener(clickListener);
        manager_board.setOnClickListener(clickListener);
        manager_new_factor.setOnClickListener(clickListener);


        // view
        bg = rootView.findViewById(R.id.bg);
        fab = rootView.findViewById(R.id.fab);
        // showFabButton comes from FragmentBase and receives the context and the button found
        // above.
        showFabButton(getContext(), fab);
        // action
        bottomsheet_layout_view_action = rootView.findViewById(R.id.bottom_sheet_action);
        bottomSheetBehaviorAction = BottomSheetBehavior.from(bottomsheet_layout_view_action);
        // The sheet starts hidden, so it only appears when the floating button toggles it.
        bottomSheetBehaviorAction.setState(BottomSheetBehavior.STATE_HIDDEN);


        bottomSheetBehaviorAction.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                // Only the hidden state removes the overlay; a collapsed, half or expanded sheet
                // keeps it visible.
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                    bg.setVisibility(View.GONE);
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                // Any slide, whether dragged or animated, shows the overlay, so it is visible
                // whenever the sheet comes on screen.
                bg.setVisibility(View.VISIBLE);
            }

        });


        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetBehaviorAction.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MaterialSelectField.toggleBottomSheetHalf decides which state the sheet moves to
                // from its current one.
                MaterialSelectField.toggleBottomSheetHalf(bottomSheetBehaviorAction);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus to receive key events through its
        // OnKeyListener; doing this on every resume restores it after focus has moved elsewhere.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is handled; the press returns false and passes
                // on, so one back press acts once.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Any state other than hidden, including collapsed or half, counts as open;
                    // the first back press closes the sheet and consumes the event.
                    if (bottomSheetBehaviorAction.getState() != BottomSheetBehavior.STATE_HIDDEN) {
                        bottomSheetBehaviorAction.setState(BottomSheetBehavior.STATE_HIDDEN);
                        return true;
                    } else {
                        // With the sheet already hidden, the base class's onBackPressed decides
                        // the navigation and whether the event is consumed.
                        return onBackPressed();
                    }
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * A field initializer runs during construction, so the listener already exists when ui_init
     * registers it on the views.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.manager_budget:
                    // This local is declared in the first case, but its scope is the whole switch
                    // block, so the later cases assign to it; each case builds a fresh Intent
                    // before using it.
                    Intent intent = new Intent(getContext(), ReportDetailActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                    break;
                case R.id.manager_account:
                    intent = new Intent(getContext(), AccountInfoActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    getContext().startActivity(intent);
                    break;
                case R.id.manager_units:
                    // The intent names the fragment class but is never started; it only carries
                    // the building id into the fragment's constructor, and the fragment is loaded
                    // into the building container.
                    intent = new Intent(getActivity(), ListBuildingUnitsFragment.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListBuildingUnitsFragment(intent), null);
                    break;
                case R.id.manager_charges:
                    intent = new Intent(getActivity(), ListShareFixFragment.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListShareFixFragment(intent), null);
                    break;
                case R.id.manager_factors:
                    // An empty Intent serves only as a holder for the extras read by the fragment.
                    intent = new Intent();
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListAdminFactorsFragment(intent), null);
                    break;
                case R.id.manager_not_payed_bills:
                    intent = new Intent();
                    intent.putExtra("menu", "1");
                    // The state is passed as the enum's ordinal, so it depends on the declaration
                    // order of Bill.BillState; reordering that enum changes the value sent here.
                    intent.putExtra("state", Bill.BillState.NoPayed.ordinal());
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    // The static bottom-navigation selection is reset to the first item, and the
                    // bill list is loaded through MainActivity rather than the building container.
                    BaseActivity.selectedBottomNavigationItem = 0;
                    MainActivity.loadFragment(getContext(), new FragmentBillList(intent), null);
                    break;
                case R.id.manager_board:
                    intent = new Intent();
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    BuildingManagmentFragment.loadFragmentInBuildingFragment(getContext(), new ListBuildingBoardFragment(intent), null);
                    break;
                case R.id.manager_new_factor:
                    // Opens the same activity as the add-factor action in the sheet.
                    intent = new Intent(getActivity(), NewFactorActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                    break;


                case R.id.action_add_board:
                    intent = new Intent(getActivity(), NewBoardActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                    break;
                case R.id.action_add_charge:
                    // A charge needs at least one unit; the unit list is fetched on every click,
                    // and when it is empty a dialog built from the add_unit strings is shown and
                    // no activity starts.
                    if (BuildingUnits.getUnitList(thisBuilding).size() > 0) {
                        intent = new Intent(getActivity(), NewChargeActivity.class);
                        intent.putExtra("this_building", thisBuilding.spBuildingId);
                        startActivity(intent);
                    } else {
                        BaseActivity.showDialogMessage(getActivity(), getResources().getString(R.string.add_unit), getResources().getString(R.string.add_unit_description));
                    }
                    break;
                case R.id.action_add_income:
                    // Income and outcome open separate credit activities; both receive only the
                    // building id.
                    intent = new Intent(getActivity(), IncreaseCreditActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                    break;
                case R.id.action_add_outcome:
                    intent = new Intent(getActivity(), DecreaseCreditActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                    break;
                case R.id.action_add_unit:
                    intent = new Intent(getActivity(), NewUnitActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                    break;
                case R.id.action_add_factor:
                    intent = new Intent(getActivity(), NewFactorActivity.class);
                    intent.putExtra("this_building", thisBuilding.spBuildingId);
                    startActivity(intent);
                    break;

            }
        }
    };

}
