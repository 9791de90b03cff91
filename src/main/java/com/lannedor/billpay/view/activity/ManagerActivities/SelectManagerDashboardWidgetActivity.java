/*
 * Lets a manager choose which of eight dashboard widgets are shown and how they are numbered,
 * storing each choice in a HomeWidget record looked up by title. ui_init makes sure the eight
 * records exist, binds one CustomItem per widget plus a reset item, and wires their clicks. Each
 * click writes either a visible or hide state, or for reset the default orders, and then calls
 * onResume directly. onResume first renumbers the stored orders through arrangeHomeWidgets, then
 * repaints each item's background, selection flag, order number and order badge from those
 * records. What the screen shows is therefore read back from the records rather than taken from
 * the flags.
 */
package com.lannedor.billpay.view.activity.ManagerActivities;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.data.db.HomeWidget;
import com.lannedor.billpay.view.activity.sabzpardazActivities.BaseActivity;
import com.lannedor.billpay.view.material_components.CustomItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectManagerDashboardWidgetActivity extends BaseActivity {

    /**
     * Bound in ui_init; onResume dereferences all of these except manager_reset without a null
     * check, so ui_init has to run before onResume.
     */
    CustomItem manager_budget;
    CustomItem manager_units;
    CustomItem manager_charges;
    CustomItem manager_factors;
    CustomItem manager_consumption;
    CustomItem manager_not_payed_bills;
    CustomItem manager_board;
    CustomItem manager_account;
    CustomItem manager_reset;

    /**
     * Selection flags, true when the widget's stored state is visible; a click flips one, and
     * onResume overwrites all eight from the records.
     */
    boolean managerBudget;
    boolean managerUnits;
    boolean managerCharges;
    boolean managerFactors;
    boolean managerConsumption;
    boolean managerNotPayedBills;
    boolean managerBoard;
    boolean managerAccount;

    /**
     * Used only to put the building's title in the action bar.
     */
    Building thisBuilding;

    /**
     * Both onCreate overloads set the same two base-class fields after super, so both end up false
     * whichever overload the platform calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState)
    {
        super.onCreate(savedInstanceState, persistentState);
        isMain = false;
        handleBackKey = false;
    }

    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_select_widget_manager_dashboard);

        // A missing this_building extra falls back to -1, which is passed to Building.get
        // unchanged.
        thisBuilding = Building.get(getIntent().getExtras().getLong("this_building", -1));
        // Nothing else stores the eight widget rows: on first use they are made, visible, in the
        // order the reset gives them.
        HomeWidget.WidgetTitle[] titles = {HomeWidget.WidgetTitle.manager_budget, HomeWidget.WidgetTitle.manager_units,
                HomeWidget.WidgetTitle.manager_factors, HomeWidget.WidgetTitle.manager_charges, HomeWidget.WidgetTitle.manager_consumption,
                HomeWidget.WidgetTitle.manager_not_payed_bills, HomeWidget.WidgetTitle.manager_board, HomeWidget.WidgetTitle.manager_account};
        // Each row is tied to the building parent with order i+1: budget 1, units 2, factors 3,
        // charges 4, and so on up to account 8.
        for (int i = 0; i < titles.length; i++) {
            HomeWidget widget = new HomeWidget();
            widget.setTitle(titles[i]);
            widget.setWidgetParent(HomeWidget.WidgetParent.building);
            widget.setOrder(i + 1);
            HomeWidget.createIfNotExists(widget);
        }

        manager_budget = findViewById(R.id.manager_budget);
        manager_units = findViewById(R.id.manager_units);
        manager_charges = findViewById(R.id.manager_charges);
        manager_factors = findViewById(R.id.manager_factors);
        manager_consumption = findViewById(R.id.manager_consumption);
        manager_not_payed_bills = findViewById(R.id.manager_not_payed_bills);
        manager_board = findViewById(R.id.manager_board);
        manager_account = findViewById(R.id.manager_account);
        manager_reset = findViewById(R.id.manager_reset);

        // Locking the drawer closed and hiding the menu icon leaves the back button as the only
        // navigation in the bar.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (actionBar != null) {
            actionBar.getBack().setVisibility(View.VISIBLE);
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.setTitle(getResources().getString(R.string.select_widget)+" "+thisBuilding.getTitle());
        }

        // Every widget listener follows the same steps: flip the flag, repaint the background,
        // save the new state, then call onResume so the orders are recomputed. Example: budget,
        // units and factors are visible at 1, 2 and 3, and charges is hidden at 10. Tapping
        // charges saves it as visible with its order still 10. arrangeHomeWidgets then sorts 1, 2,
        // 3, 10 and renumbers charges to 4.
        manager_budget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managerBudget = !managerBudget;
                manager_budget.getParentLayout().setBackgroundResource((managerBudget)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
                HomeWidget homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_budget);
                homeWidget.setWidgetState((managerBudget)? HomeWidget.WidgetState.visible: HomeWidget.WidgetState.hide);
                homeWidget.update();
                // Calling onResume directly also reruns super.onResume(). The background just set
                // is painted again there from the stored state.
                onResume();
            }
        });

        manager_units.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding works the other way. With budget, units and factors at 1, 2 and 3, hiding
                // units leaves 1 and 3 visible. arrangeHomeWidgets renumbers those to 1 and 2, and
                // units gets 10.
                managerUnits = !managerUnits;
                manager_units.getParentLayout().setBackgroundResource((managerUnits)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
                HomeWidget homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_units);
                homeWidget.setWidgetState((managerUnits)? HomeWidget.WidgetState.visible: HomeWidget.WidgetState.hide);
                homeWidget.update();
                onResume();
            }
        });

        manager_charges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managerCharges = !managerCharges;
                manager_charges.getParentLayout().setBackgroundResource((managerCharges)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
                HomeWidget homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_charges);
                homeWidget.setWidgetState((managerCharges)? HomeWidget.WidgetState.visible: HomeWidget.WidgetState.hide);
                homeWidget.update();
                onResume();
            }
        });

        manager_factors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managerFactors = !managerFactors;
                manager_factors.getParentLayout().setBackgroundResource((managerFactors)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
                HomeWidget homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_factors);
                homeWidget.setWidgetState((managerFactors)? HomeWidget.WidgetState.visible: HomeWidget.WidgetState.hide);
                homeWidget.update();
                onResume();
            }
        });

        manager_consumption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managerConsumption = !managerConsumption;
                manager_consumption.getParentLayout().setBackgroundResource((managerConsumption)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
                HomeWidget homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_consumption);
                homeWidget.setWidgetState((managerConsumption)? HomeWidget.WidgetState.visible: HomeWidget.WidgetState.hide);
                homeWidget.update();
                onResume();
            }
        });

        manager_not_payed_bills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managerNotPayedBills = !managerNotPayedBills;
                manager_not_payed_bills.getParentLayout().setBackgroundResource((managerNotPayedBills)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
                HomeWidget homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_not_payed_bills);
                homeWidget.setWidgetState((managerNotPayedBills)? HomeWidget.WidgetState.visible: HomeWidget.WidgetState.hide);
                homeWidget.update();
                onResume();
            }
        });

        manager_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managerBoard = !managerBoard;
                manager_board.getParentLayout().setBackgroundResource((managerBoard)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
                HomeWidget homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_board);
                homeWidget.setWidgetState((managerBoard)? HomeWidget.WidgetState.visible: HomeWidget.WidgetState.hide);
                homeWidget.update();
                onResume();
            }
        });

        manager_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                managerAccount = !managerAccount;
                manager_account.getParentLayout().setBackgroundResource((managerAccount)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
                HomeWidget homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_account);
                homeWidget.setWidgetState((managerAccount)? HomeWidget.WidgetState.visible: HomeWidget.WidgetState.hide);
                homeWidget.update();
                onResume();
            }
        });

        manager_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetWidgets();
            }
        });
    }

    /**
     * Restores all eight widgets to visible with orders 1 to 8, in the same sequence ui_init
     * creates them. Each record is saved on its own, and then onResume runs the arrange pass and
     * repaints the screen.
     */
    private void resetWidgets()
    {
        HomeWidget homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_budget);
        homeWidget.setOrder(1);
        homeWidget.setWidgetState(HomeWidget.WidgetState.visible);
        homeWidget.update();
        homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_units);
        homeWidget.setOrder(2);
        homeWidget.setWidgetState(HomeWidget.WidgetState.visible);
        homeWidget.update();
        homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_factors);
        homeWidget.setOrder(3);
        homeWidget.setWidgetState(HomeWidget.WidgetState.visible);
        homeWidget.update();
        homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_charges);
        homeWidget.setOrder(4);
        homeWidget.setWidgetState(HomeWidget.WidgetState.visible);
        homeWidget.update();
        homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_consumption);
        homeWidget.setOrder(5);
        homeWidget.setWidgetState(HomeWidget.WidgetState.visible);
        homeWidget.update();
        homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_not_payed_bills);
        homeWidget.setOrder(6);
        homeWidget.setWidgetState(HomeWidget.WidgetState.visible);
        homeWidget.update();
        homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_board);
        homeWidget.setOrder(7);
        homeWidget.setWidgetState(HomeWidget.WidgetState.visible);
        homeWidget.update();
        homeWidget = HomeWidget.get(HomeWidget.WidgetTitle.manager_account);
        homeWidget.setOrder(8);
        homeWidget.setWidgetState(HomeWidget.WidgetState.visible);
        homeWidget.update();
        onResume();
    }

    /**
     * Arranging comes first so that every order read afterwards is already compacted. Each
     * widget's record is then read to set its background, its flag, its shown order number and
     * whether its order badge is visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        arrangeHomeWidgets();

        // Background and flag both depend on whether the stored state equals visible; any other
        // state counts as not selected.
        manager_budget.getParentLayout().setBackgroundResource(HomeWidget.get(HomeWidget.WidgetTitle.manager_budget).getWidgetState().equals(HomeWidget.WidgetState.visible)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
        managerBudget = HomeWidget.get(HomeWidget.WidgetTitle.manager_budget).getWidgetState().equals(HomeWidget.WidgetState.visible);
        manager_units.getParentLayout().setBackgroundResource(HomeWidget.get(HomeWidget.WidgetTitle.manager_units).getWidgetState().equals(HomeWidget.WidgetState.visible)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
        managerUnits = HomeWidget.get(HomeWidget.WidgetTitle.manager_units).getWidgetState().equals(HomeWidget.WidgetState.visible);
        manager_charges.getParentLayout().setBackgroundResource(HomeWidget.get(HomeWidget.WidgetTitle.manager_charges).getWidgetState().equals(HomeWidget.WidgetState.visible)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
        managerCharges = HomeWidget.get(HomeWidget.WidgetTitle.manager_charges).getWidgetState().equals(HomeWidget.WidgetState.visible);
        manager_factors.getParentLayout().setBackgroundResource(HomeWidget.get(HomeWidget.WidgetTitle.manager_factors).getWidgetState().equals(HomeWidget.WidgetState.visible)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
        manager_consumption.getParentLayout().setBackgroundResource(HomeWidget.get(HomeWidget.WidgetTitle.manager_consumption).getWidgetState().equals(HomeWidget.WidgetState.visible)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
        managerFactors = HomeWidget.get(HomeWidget.WidgetTitle.manager_factors).getWidgetState().equals(HomeWidget.WidgetState.visible);
        managerConsumption = HomeWidget.get(HomeWidget.WidgetTitle.manager_consumption).getWidgetState().equals(HomeWidget.WidgetState.visible);
        manager_not_payed_bills.getParentLayout().setBackgroundResource(HomeWidget.get(HomeWidget.WidgetTitle.manager_not_payed_bills).getWidgetState().equals(HomeWidget.WidgetState.visible)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
        managerNotPayedBills = HomeWidget.get(HomeWidget.WidgetTitle.manager_not_payed_bills).getWidgetState().equals(HomeWidget.WidgetState.visible);
        manager_board.getParentLayout().setBackgroundResource(HomeWidget.get(HomeWidget.WidgetTitle.manager_board).getWidgetState().equals(HomeWidget.WidgetState.visible)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
        managerBoard = HomeWidget.get(HomeWidget.WidgetTitle.manager_board).getWidgetState().equals(HomeWidget.WidgetState.visible);
        manager_account.getParentLayout().setBackgroundResource(HomeWidget.get(HomeWidget.WidgetTitle.manager_account).getWidgetState().equals(HomeWidget.WidgetState.visible)?R.drawable.shortcut_background_press:R.drawable.shortcut_background);
        managerAccount = HomeWidget.get(HomeWidget.WidgetTitle.manager_account).getWidgetState().equals(HomeWidget.WidgetState.visible);

        // These are the orders just written by arrangeHomeWidgets: 1 upward for visible widgets
        // and 10 for hidden ones.
        manager_budget.setOrder(HomeWidget.get(HomeWidget.WidgetTitle.manager_budget).getOrder());
        manager_units.setOrder(HomeWidget.get(HomeWidget.WidgetTitle.manager_units).getOrder());
        manager_charges.setOrder(HomeWidget.get(HomeWidget.WidgetTitle.manager_charges).getOrder());
        manager_factors.setOrder(HomeWidget.get(HomeWidget.WidgetTitle.manager_factors).getOrder());
        manager_consumption.setOrder(HomeWidget.get(HomeWidget.WidgetTitle.manager_consumption).getOrder());
        manager_not_payed_bills.setOrder(HomeWidget.get(HomeWidget.WidgetTitle.manager_not_payed_bills).getOrder());
        manager_board.setOrder(HomeWidget.get(HomeWidget.WidgetTitle.manager_board).getOrder());
        manager_account.setOrder(HomeWidget.get(HomeWidget.WidgetTitle.manager_account).getOrder());

        // Only the exact value 10 hides the badge. GONE removes it from the layout instead of
        // leaving an empty gap.
        manager_budget.getOrderLayout().setVisibility(HomeWidget.get(HomeWidget.WidgetTitle.manager_budget).getOrder()==10?View.GONE:View.VISIBLE);
        manager_units.getOrderLayout().setVisibility(HomeWidget.get(HomeWidget.WidgetTitle.manager_units).getOrder()==10?View.GONE:View.VISIBLE);
        manager_charges.getOrderLayout().setVisibility(HomeWidget.get(HomeWidget.WidgetTitle.manager_charges).getOrder()==10?View.GONE:View.VISIBLE);
        manager_factors.getOrderLayout().setVisibility(HomeWidget.get(HomeWidget.WidgetTitle.manager_factors).getOrder()==10?View.GONE:View.VISIBLE);
        manager_consumption.getOrderLayout().setVisibility(HomeWidget.get(HomeWidget.WidgetTitle.manager_consumption).getOrder()==10?View.GONE:View.VISIBLE);
        manager_not_payed_bills.getOrderLayout().setVisibility(HomeWidget.get(HomeWidget.WidgetTitle.manager_not_payed_bills).getOrder()==10?View.GONE:View.VISIBLE);
        manager_board.getOrderLayout().setVisibility(HomeWidget.get(HomeWidget.WidgetTitle.manager_board).getOrder()==10?View.GONE:View.VISIBLE);
        manager_account.getOrderLayout().setVisibility(HomeWidget.get(HomeWidget.WidgetTitle.manager_account).getOrder()==10?View.GONE:View.VISIBLE);
    }

    /**
     * Compacts the stored orders. Visible widgets are sorted by their current order and renumbered
     * 1, 2, 3 and so on without gaps, then hidden widgets are set to 10. Each change is saved with
     * update().
     */
    private void arrangeHomeWidgets()
    {
        List<HomeWidget> homeWidgetList = HomeWidget.allVisible();
        // Sorts ascending by order. Collections.sort is stable, so widgets with equal orders stay
        // in the sequence allVisible returned them.
        Collections.sort(homeWidgetList, new Comparator<HomeWidget>() {
            @Override
            public int compare(HomeWidget o1, HomeWidget o2) {
                return Integer.parseInt((String.valueOf(o1.getOrder())))-Integer.parseInt((String.valueOf(o2.getOrder())));
            }
        });

        int i=0;
        for (HomeWidget temp:homeWidgetList) {
            // Pre-increment makes the first widget 1. Stored orders 2, 5 and 10 become 1, 2 and 3.
            temp.setOrder(++i);
            temp.update();
        }

        // hidden widgets get order 10, which hides their order badge
        for (HomeWidget temp:HomeWidget.allHiden())
        {
            // A widget switched back on keeps 10 until the next arrange pass, which sorts it after
            // every visible widget numbered below 10.
            temp.setOrder(10);
            temp.update();
        }
    }
}
