/*
 * Tests the building board against a stub server from both sides. On one side, a manager posts,
 * edits and deletes notices through the building management fragment on the main screen. On the
 * other, a member pages through the board. Before each test, ManagedBuilding creates a building on
 * the server with two member numbers. Notices are either posted through NewBoardActivity or put
 * straight into the server's store. Reading is recorded by adding a notice id to a unit's
 * seenBoards. Pausing and then resuming a controller is how a test leaves a screen and comes back
 * to it.
 */
package com.lannedor.billpay.view.fragments.BuildingFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.Building;
import com.lannedor.billpay.models.ReadUserBoard;
import com.lannedor.billpay.view.activity.ManagerActivities.ManagedBuilding;
import com.lannedor.billpay.view.activity.ManagerActivities.NewBoardActivity;
import com.lannedor.billpay.view.activity.sabzpardazActivities.MainActivity;
import com.lannedor.billpay.view.dialog.DialogBoardDescription;
import com.lannedor.billpay.view.dialog.DialogBoardReadUserList;
import com.lannedor.billpay.view.widget.FadeActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/** The manager posts a notice from the building's board, sees it listed, and who read it. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    private StubServer server;
    /**
     * The building created in setUp; its spBuildingId is given to the fragment and set on every
     * stored notice.
     */
    private Building building;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // The two member numbers; the paging test later signs in as the first of them.
        building = ManagedBuilding.create(server, "09120000002", "09120000003");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewNoticeIsListedWithWhichUnitsReadIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The fragment gets the building's id through an Intent extra and is loaded into the main
        // screen.
        MainActivity.loadFragment(main, new BuildingManagmentFragment(new Intent().putExtra("this_building", building.spBuildingId)), "BuildingManagmentFragment");
        AppHost.waitUntil(() -> main.findViewById(R.id.data_board) != null);
        main.findViewById(R.id.data_board).performClick();
        // Waiting for the visible empty layout means the first board load has finished before the
        // add button is used.
        AppHost.waitUntil(() -> main.findViewById(R.id.empty_layout) != null && main.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.fab).performClick();
        // The floating button starts the new-notice screen, which is built from that Intent.
        NewBoardActivity newBoard = Robolectric.buildActivity(NewBoardActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) newBoard.findViewById(R.id.edittext_title)).setText("Water cut");
        ((EditText) newBoard.findViewById(R.id.edittetx_feedback)).setText("No water on Monday from 9 to 12");
        newBoard.findViewById(R.id.btn_continue).performClick();
        // Waited for before the server's store is read for the posted notice.
        AppHost.waitUntil(newBoard::isFinishing);
        Store.Board notice = server.store().boards.get(0);
        assertEquals("No water on Monday from 9 to 12", notice.message);

        // The first unit's owner opens it in the app; the second unit's owner has no account.
        server.store().units.get(0).seenBoards.add(notice.id);
        // Resuming reloads the board, so the read state just set on the server is picked up.
        controller.pause().resume();
        RecyclerView list = main.findViewById(R.id.list);
        View row = ManagedBuilding.row(list, 0);
        assertEquals("Water cut", ((TextView) row.findViewById(R.id.title)).getText().toString());

        row.findViewById(R.id.list_layout).performClick();
        // Tapping the row opens the description dialog, and its read tick opens the list of units
        // with their read state.
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogBoardDescription);
        ShadowDialog.getLatestDialog().findViewById(R.id.read_tik).performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogBoardReadUserList);
        RecyclerView readers = ShadowDialog.getLatestDialog().findViewById(R.id.user_list);
        // Compared with the enum constants' toString: the first unit's owner has seen the notice,
        // and the second unit's owner never received it.
        assertEquals(ReadUserBoard.ReadStatus.recive_and_view.toString(),
                ((TextView) ManagedBuilding.row(readers, 0).findViewById(R.id.status_text)).getText().toString());
        assertEquals(ReadUserBoard.ReadStatus.not_recive.toString(),
                ((TextView) ManagedBuilding.row(readers, 1).findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void textTypedIntoANoticeBeingEditedStaysWhenTheScreenReturns() {
        // Put straight into the store with the building's id, so the board lists it.
        Store.Board notice = new Store.Board();
        notice.id = 9101;
        notice.buildingId = building.spBuildingId;
        notice.title = "Water cut";
        notice.message = "No water on Monday";
        notice.type = "message";
        notice.created = "2026-12-02 09:00:00";
        server.store().boards.add(notice);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.loadFragment(main, new BuildingManagmentFragment(new Intent().putExtra("this_building", building.spBuildingId)), "BuildingManagmentFragment");
        AppHost.waitUntil(() -> main.findViewById(R.id.data_board) != null);
        main.findViewById(R.id.data_board).performClick();
        // Waits until the list holds exactly the one stored notice, so row 0 is that notice.
        AppHost.waitUntil(() -> main.findViewById(R.id.list) != null && ((RecyclerView) main.findViewById(R.id.list)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() == 1);
        // A long click selects the row and shows the fade action bar, whose edit button opens the
        // notice in NewBoardActivity.
        ManagedBuilding.row(main.findViewById(R.id.list), 0).findViewById(R.id.list_layout).performLongClick();
        ((FadeActionBar) main.findViewById(R.id.fade_actionbar)).getEdit().performClick();

        ActivityController<NewBoardActivity> edit = Robolectric.buildActivity(NewBoardActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        EditText message = edit.get().findViewById(R.id.edittetx_feedback);
        assertEquals("No water on Monday", message.getText().toString());
        message.setText("No water on Tuesday");
        // The manager glances at another app and comes back.
        edit.pause().resume();
        assertEquals("No water on Tuesday", message.getText().toString());
        edit.get().findViewById(R.id.btn_continue).performClick();
        AppHost.waitUntil(edit.get()::isFinishing);
        // notice is the very object held in the store, so its message changes once the server
        // saves the edit.
        assertEquals("No water on Tuesday", notice.message);
    }

    @Test
    public void aMemberPagingTheBoardAgainAfterARefreshSeesTheSecondPage() throws Exception {
        // 25 notices, which the counts below show arriving as a first page of 20 and a second of
        // 5.
        for (int i = 1; i <= 25; i++) {
            Store.Board notice = new Store.Board();
            notice.id = 9200 + i;
            notice.buildingId = building.spBuildingId;
            notice.title = "Notice " + i;
            notice.message = "Notice number " + i;
            notice.type = "message";
            notice.created = "2026-12-02 09:00:00";
            server.store().boards.add(notice);
        }
        // The first unit's id is passed to the member's board screen as unit_id.
        long unit = server.store().units.get(0).id;
        // Signs in with the first member number from setUp.
        AppHost.signIn(server, "09120000002");
        new com.lannedor.billpay.utils.UnreadTaskUtil(org.robolectric.RuntimeEnvironment.getApplication(), null, false, false);
        // The board screen is opened only once the member's unit is in the local MergedUnit table.
        AppHost.waitUntil(() -> com.lannedor.billpay.data.db.MergedUnit.get(unit) != null);
        ActivityController<com.lannedor.billpay.view.activity.ManagerActivities.ListUserBoardActivity> controller = Robolectric.buildActivity(
                com.lannedor.billpay.view.activity.ManagerActivities.ListUserBoardActivity.class, new Intent().putExtra("unit_id", unit)).setup();
        RecyclerView list = controller.get().findViewById(R.id.list);
        // The first page shows 20 of the 25.
        AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);

        controller.get().findViewById(R.id.more).performClick();
        // More brings in the remaining 5.
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 25);
        // The member leaves and comes back: the board starts again from its first page.
        controller.pause().resume();
        // After resume the list is back to its first page of 20. The second More must bring the
        // same 5 again and reach 25.
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 20);
        controller.get().findViewById(R.id.more).performClick();
        AppHost.waitUntil(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void deletingTheSecondNoticeAsksAboutThatNotice() {
        for (String title : new String[]{"Water cut", "Lift repair"}) {
            Store.Board notice = new Store.Board();
            // Each id is 9300 plus the store's current size, so the two notices get different ids.
            notice.id = 9300 + server.store().boards.size();
            notice.buildingId = building.spBuildingId;
            notice.title = title;
            notice.message = title;
            notice.type = "message";
            notice.created = "2026-12-02 09:00:00";
            server.store().boards.add(notice);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.loadFragment(main, new BuildingManagmentFragment(new Intent().putExtra("this_building", building.spBuildingId)), "BuildingManagmentFragment");
        AppHost.waitUntil(() -> main.findViewById(R.id.data_board) != null);
        main.findViewById(R.id.data_board).performClick();
        AppHost.waitUntil(() -> main.findViewById(R.id.list) != null);
        // Row 1's title is read from the screen rather than assumed, so the check does not depend
        // on the order the list sorts notices in.
        View row = ManagedBuilding.row(main.findViewById(R.id.list), 1);
        String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
        row.findViewById(R.id.list_layout).performLongClick();
        ((FadeActionBar) main.findViewById(R.id.fade_actionbar)).getDelete().performClick();
        TextView asked = ShadowDialog.getLatestDialog().findViewById(R.id.text_view);
        // The question must be the are_you_sure format filled with that row's title, so it names
        // the notice actually chosen.
        assertEquals(String.format(main.getString(R.string.are_you_sure), title), asked.getText().toString());
    }
}
