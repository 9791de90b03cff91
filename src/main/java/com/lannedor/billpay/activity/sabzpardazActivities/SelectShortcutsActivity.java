/*
 * Lets the user choose which shortcuts appear on bar items 2 to 5. Clicking one of those items
 * shows the shortcut grid and moves the selection indicator to it. It also records the item's
 * number in focusedBarItem and hands the item to the adapter before every row is redrawn.
 * arrangeVisibleShortcuts places a shortcut on the focused item, swapping with another item that
 * already showed it so the same shortcut is not left on two items. Item 1 is disabled and gets no
 * click listener, so it is never a target.
 */
package com.lannedor.billpay.activity.sabzpardazActivities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.adapter.ShortcutAdapter;
import com.lannedor.billpay.db.Shortcut;
import com.lannedor.billpay.material_components.CustomNavigationBarItem;

import java.util.ArrayList;

public class SelectShortcutsActivity extends BaseActivity{

    CustomNavigationBarItem item1, item2, item3, item4, item5;
    View itemSelect1, itemSelect2, itemSelect3, itemSelect4, itemSelect5;
    ShortcutAdapter shortcutAdapter;
    RecyclerView recyclerViewShortcut, recyclerViewFabAction;
    ArrayList<Shortcut> selectedShortcuts ;
    ArrayList<Shortcut> allShortcuts;
    ArrayList<Shortcut> actionShortcuts;
    /**
     * 0 until an item is clicked; clicks set it to 2 through 5, matching the cases of
     * arrangeVisibleShortcuts, whose default leaves every item unchanged.
     */
    int focusedBarItem = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMain = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected void ui_init() {
        super.ui_init();
        setContentView(R.layout.activity_select_shortcut);

        // Locked closed so the drawer cannot be opened over the editor.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        if (actionBar != null) {
            actionBar.getBack().setVisibility(View.VISIBLE);
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.setTitle(getResources().getString(R.string.edit_shortcuts));
        }

        item1 = (CustomNavigationBarItem) findViewById(R.id.item1);
        item2 = (CustomNavigationBarItem) findViewById(R.id.item2);
        item3 = (CustomNavigationBarItem) findViewById(R.id.item3);
        item4 = (CustomNavigationBarItem) findViewById(R.id.item4);
        item5 = (CustomNavigationBarItem) findViewById(R.id.item5);
        itemSelect1 = (View) findViewById(R.id.item1_select);
        itemSelect2 = (View) findViewById(R.id.item2_select);
        itemSelect3 = (View) findViewById(R.id.item3_select);
        itemSelect4 = (View) findViewById(R.id.item4_select);
        itemSelect5 = (View) findViewById(R.id.item5_select);
        recyclerViewShortcut = (RecyclerView) findViewWithId(R.id.recycle_view_shortcut);
        // Three columns per row; the hidden action grid below uses the same layout.
        recyclerViewShortcut.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerViewShortcut.setItemAnimator(new DefaultItemAnimator());
        recyclerViewShortcut.setHasFixedSize(true);
        allShortcuts = new ArrayList<>();
        // allShortcuts is still empty when the adapter is created with it.
        shortcutAdapter = new ShortcutAdapter(this, allShortcuts);
        recyclerViewShortcut.setAdapter(shortcutAdapter);
        recyclerViewFabAction = (RecyclerView) findViewWithId(R.id.recycle_view_fab_action);
        recyclerViewFabAction.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerViewFabAction.setItemAnimator(new DefaultItemAnimator());
        recyclerViewFabAction.setHasFixedSize(true);
        // The action grid starts hidden and every bar-item click hides it again, so the listeners
        // below only ever show the shortcut grid.
        recyclerViewFabAction.setVisibility(View.GONE);
        recyclerViewShortcut.setVisibility(View.VISIBLE);

        item1.setEnableEdit(true);
        item2.setEnableEdit(true);
        item3.setEnableEdit(true);
        item4.setEnableEdit(true);
        item5.setEnableEdit(true);
        // Only item 1 is disabled, and its indicator itemSelect1 is never toggled by the
        // listeners.
        item1.setEnabled(false);

        item2.getParentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewFabAction.setVisibility(View.GONE);
                recyclerViewShortcut.setVisibility(View.VISIBLE);
                // Exactly one of the four indicators is left visible, the one for the clicked
                // item.
                itemSelect2.setVisibility(View.VISIBLE);
                itemSelect3.setVisibility(View.GONE);
                itemSelect4.setVisibility(View.GONE);
                itemSelect5.setVisibility(View.GONE);
                focusedBarItem = 2;
                // The adapter gets the new target item before notifyDataSetChanged rebinds all
                // rows, so the rows are bound with it already set.
                shortcutAdapter.setSelectedBarItem(item2);
                shortcutAdapter.notifyDataSetChanged();
            }
        });

        item3.getParentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewFabAction.setVisibility(View.GONE);
                recyclerViewShortcut.setVisibility(View.VISIBLE);
                itemSelect2.setVisibility(View.GONE);
                itemSelect3.setVisibility(View.VISIBLE);
                itemSelect4.setVisibility(View.GONE);
                itemSelect5.setVisibility(View.GONE);
                focusedBarItem = 3;
                shortcutAdapter.setSelectedBarItem(item3);
                shortcutAdapter.notifyDataSetChanged();
            }
        });

        item4.getParentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewFabAction.setVisibility(View.GONE);
                recyclerViewShortcut.setVisibility(View.VISIBLE);
                itemSelect2.setVisibility(View.GONE);
                itemSelect3.setVisibility(View.GONE);
                itemSelect4.setVisibility(View.VISIBLE);
                itemSelect5.setVisibility(View.GONE);
                focusedBarItem = 4;
                shortcutAdapter.setSelectedBarItem(item4);
                shortcutAdapter.notifyDataSetChanged();
            }
        });

        item5.getParentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewFabAction.setVisibility(View.GONE);
                recyclerViewShortcut.setVisibility(View.VISIBLE);
                itemSelect2.setVisibility(View.GONE);
                itemSelect3.setVisibility(View.GONE);
                itemSelect4.setVisibility(View.GONE);
                itemSelect5.setVisibility(View.VISIBLE);
                focusedBarItem = 5;
                shortcutAdapter.setSelectedBarItem(item5);
                shortcutAdapter.notifyDataSetChanged();
            }
        });
    }

    // Puts the shortcut on the focused bar item, swapping with the item that already shows it
    private void arrangeVisibleShortcuts(Shortcut shortcut ,int focusedBarItem) {
        // Example: item 2 is focused and shows A, and item 4 shows B. Choosing B finds it on item
        // 4, gives item 4 the A, then sets item 2 to B. If no other item shows the shortcut, only
        // the focused item changes, and the else-if chain swaps at most one match.
        switch (focusedBarItem) {
            case 2:
                // The focused item itself is not among the checks, so choosing the shortcut it
                // already shows just sets it again.
                if (item3.getShortcut().equals(shortcut))
                    item3.setShortcut(item2.getShortcut());
                else if (item4.getShortcut().equals(shortcut))
                    item4.setShortcut(item2.getShortcut());
                else if (item5.getShortcut().equals(shortcut))
                    item5.setShortcut(item2.getShortcut());
                // Set after the swap, because the swap reads item 2's old shortcut; in the reverse
                // order the other item would receive the new one and both would show it.
                item2.setShortcut(shortcut);
                break;
            case 3:
                if (item2.getShortcut().equals(shortcut))
                    item2.setShortcut(item3.getShortcut());
                else if (item4.getShortcut().equals(shortcut))
                    item4.setShortcut(item3.getShortcut());
                else if (item5.getShortcut().equals(shortcut))
                    item5.setShortcut(item3.getShortcut());
                // Same order as case 2: the other item takes item 3's old shortcut before item 3
                // gets the new one.
                item3.setShortcut(shortcut);
                break;
            case 4:
                if (item2.getShortcut().equals(shortcut))
                    item2.setShortcut(item4.getShortcut());
                else if (item3.getShortcut().equals(shortcut))
                    item3.setShortcut(item4.getShortcut());
                else if (item5.getShortcut().equals(shortcut))
                    item5.setShortcut(item4.getShortcut());
                // Same order as case 2: the other item takes item 4's old shortcut before item 4
                // gets the new one.
                item4.setShortcut(shortcut);
                break;
            case 5:
                if (item2.getShortcut().equals(shortcut))
                    item2.setShortcut(item5.getShortcut());
                else if (item3.getShortcut().equals(shortcut))
                    item3.setShortcut(item5.getShortcut());
                else if (item4.getShortcut().equals(shortcut))
                    item4.setShortcut(item5.getShortcut());
                // Same order as case 2: the other item takes item 5's old shortcut before item 5
                // gets the new one.
                item5.setShortcut(shortcut);
                break;
            default:
                // Covers 0 and any number outside 2 to 5, leaving the bar unchanged.
                break;

        }
    }

}
