/*
 * Lets the user edit which shortcuts sit on a five-slot bottom bar. ui_init inflates the layout,
 * locks the side drawer, shows a back button in place of the menu icon, binds the five bar items
 * with their selection markers, and sets up two three-column grids, of which only the shortcut
 * grid is shown and backed by ShortcutAdapter. Tapping slots 2 to 5 shows only that slot's marker,
 * stores its number in focusedBarItem and hands the slot to the adapter before a full refresh;
 * slot 1 is disabled and has no listener. arrangeVisibleShortcuts puts a shortcut on a numbered
 * slot, swapping it with any other of slots 2 to 5 that held it.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Shortcut;
import com.lannedor.billpay.view.adapter.ShortcutAdapter;
import com.lannedor.billpay.view.material_components.CustomNavigationBarItem;

import java.util.ArrayList;

public class SelectShortcutsActivity extends BaseActivity
{
    /**
     * Two grids share the screen area; every handler below keeps recyclerViewFabAction hidden and
     * recyclerViewShortcut shown.
     */
    RecyclerView recyclerViewShortcut;
    RecyclerView recyclerViewFabAction;
    ShortcutAdapter shortcutAdapter;
    CustomNavigationBarItem item1;
    CustomNavigationBarItem item2;
    CustomNavigationBarItem item3;
    CustomNavigationBarItem item4;
    CustomNavigationBarItem item5;
    /**
     * Selection markers for the bar items; after any tap on slots 2 to 5 exactly one of markers 2
     * to 5 is visible, while marker 1 is never touched here.
     */
    View itemSelect1;
    View itemSelect2;
    View itemSelect3;
    View itemSelect4;
    View itemSelect5;
    /**
     * Backs the shortcut grid: ui_init creates it empty and passes it to ShortcutAdapter.
     */
    ArrayList<Shortcut> allShortcuts;
    ArrayList<Shortcut> actionShortcuts;
    ArrayList<Shortcut> selectedShortcuts;
    // 0 = no bar item focused, otherwise the number of the focused item (2..5)
    int focusedBarItem = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isMain = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void ui_init()
    {
        super.ui_init();
        // Every findViewById below reads from this layout, so it has to be set before those
        // lookups.
        setContentView(R.layout.activity_select_shortcut);

        // Locked closed, so the drawer cannot be swiped open on this editing screen.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // actionBar may be null, in which case the back button and title setup is skipped rather
        // than failing.
        if (actionBar != null)
        {
            actionBar.getBack().setVisibility(View.VISIBLE);
            actionBar.getMenuIcon().setVisibility(View.GONE);
            actionBar.setTitle(getResources().getString(R.string.edit_shortcuts));
        }

        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        item3 = findViewById(R.id.item3);
        item4 = findViewById(R.id.item4);
        item5 = findViewById(R.id.item5);

        itemSelect1 = findViewById(R.id.item1_select);
        itemSelect2 = findViewById(R.id.item2_select);
        itemSelect3 = findViewById(R.id.item3_select);
        itemSelect4 = findViewById(R.id.item4_select);
        itemSelect5 = findViewById(R.id.item5_select);
        recyclerViewShortcut = (RecyclerView) findViewWithId(R.id.recycle_view_shortcut);
        // Three columns per row, so for example seven shortcuts fill rows of 3, 3 and 1.
        recyclerViewShortcut.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerViewShortcut.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes do not alter its own size, letting it skip
        // relayout of its parent.
        recyclerViewShortcut.setHasFixedSize(true);
        allShortcuts = new ArrayList<>();
        shortcutAdapter = new ShortcutAdapter(this, allShortcuts);
        recyclerViewShortcut.setAdapter(shortcutAdapter);

        recyclerViewFabAction = (RecyclerView) findViewWithId(R.id.recycle_view_fab_action);
        recyclerViewFabAction.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerViewFabAction.setItemAnimator(new DefaultItemAnimator());
        recyclerViewFabAction.setHasFixedSize(true);

        // Start state: the shortcut grid is shown and the fab-action grid, which gets no adapter
        // here, stays hidden.
        recyclerViewFabAction.setVisibility(View.GONE);
        recyclerViewShortcut.setVisibility(View.VISIBLE);

        item1.setEnableEdit(true);
        item2.setEnableEdit(true);
        item3.setEnableEdit(true);
        item4.setEnableEdit(true);
        item5.setEnableEdit(true);

        // Slot 1 is disabled and, unlike slots 2 to 5, gets no click listener, so it can never
        // become the focused slot.
        item1.setEnabled(false);

        // The four handlers differ only in their slot: each shows the shortcut grid, makes this
        // slot's marker the only visible one among 2 to 5, stores the slot number and points the
        // adapter at this bar item.
        item2.getParentLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                recyclerViewFabAction.setVisibility(View.GONE);
                recyclerViewShortcut.setVisibility(View.VISIBLE);

                itemSelect2.setVisibility(View.VISIBLE);
                itemSelect3.setVisibility(View.GONE);
                itemSelect4.setVisibility(View.GONE);
                itemSelect5.setVisibility(View.GONE);

                // Uses the same 2 to 5 numbering as the cases in arrangeVisibleShortcuts.
                focusedBarItem = 2;
                shortcutAdapter.setSelectedBarItem(item2);
                // notifyDataSetChanged makes the adapter rebind every cell, so they are drawn
                // against the newly selected bar item.
                shortcutAdapter.notifyDataSetChanged();
            }
        });

        item3.getParentLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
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

        item4.getParentLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                recyclerViewFabAction.setVisibility(View.GONE);
                recyclerViewShortcut.setVisibility(View.VISIBLE);

                itemSelect2.setVisibility(View.GONE);
                itemSelect3.setVisibility(View.GONE);
                itemSelect5.setVisibility(View.GONE);
                // Marker 4 is shown last here, unlike the other handlers, but the end state is the
                // same.
                itemSelect4.setVisibility(View.VISIBLE);

                focusedBarItem = 4;
                shortcutAdapter.setSelectedBarItem(item4);
                shortcutAdapter.notifyDataSetChanged();
            }
        });

        item5.getParentLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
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

    // Puts the shortcut on the given bar item, swapping it with whichever item already held it
    private void arrangeVisibleShortcuts(Shortcut selectedShortcut, int tempItem)
    {
        // Only the first other slot found holding the shortcut is swapped, checked in ascending
        // slot order; if none holds it, the target's old shortcut is simply replaced. Example with
        // tempItem 2, slot 2 holding A and slot 4 holding B, choosing B: item4 takes A, then item2
        // takes B. A tempItem outside 2 to 5 changes nothing.
        switch (tempItem)
        {
            case 2:
            {

                // Each swap reads the target's current shortcut before the target is overwritten
                // at the end of the case, which is why that overwrite comes last.
                if (item3.getShortcut().equals(selectedShortcut))
                {
                    item3.setShortcut(item2.getShortcut());
                }
                else if (item4.getShortcut().equals(selectedShortcut))
                {
                    item4.setShortcut(item2.getShortcut());
                }
                else if (item5.getShortcut().equals(selectedShortcut))
                {
                    item5.setShortcut(item2.getShortcut());
                }
                item2.setShortcut(selectedShortcut);
                break;
            }
            case 3:
            {
                if (item2.getShortcut().equals(selectedShortcut))
                {
                    item2.setShortcut(item3.getShortcut());
                }
                else if (item4.getShortcut().equals(selectedShortcut))
                {
                    item4.setShortcut(item3.getShortcut());
                }
                else if (item5.getShortcut().equals(selectedShortcut))
                {
                    item5.setShortcut(item3.getShortcut());
                }
                item3.setShortcut(selectedShortcut);
                break;
            }
            case 4:
            {
                if (item2.getShortcut().equals(selectedShortcut))
                {
                    item2.setShortcut(item4.getShortcut());
                }
                else if (item3.getShortcut().equals(selectedShortcut))
                {
                    item3.setShortcut(item4.getShortcut());
                }
                else if (item5.getShortcut().equals(selectedShortcut))
                {
                    item5.setShortcut(item4.getShortcut());
                }
                item4.setShortcut(selectedShortcut);
                break;
            }
            case 5:
            {
                if (item2.getShortcut().equals(selectedShortcut))
                {
                    item2.setShortcut(item5.getShortcut());
                }
                else if (item3.getShortcut().equals(selectedShortcut))
                {
                    item3.setShortcut(item5.getShortcut());
                }
                else if (item4.getShortcut().equals(selectedShortcut))
                {
                    item4.setShortcut(item5.getShortcut());
                }
                item5.setShortcut(selectedShortcut);
                break;
            }
        }

    }

}
