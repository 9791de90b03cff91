/*
 * Robolectric tests of the bills tab, each run against a stub server that BillsHost starts and
 * stops. Bills are seeded with BillsHost.add, and each test opens the tab through the second item
 * of MainActivity's static navigation bar, then idles for a second before reading the list.
 * Selecting a row with a long click shows the fade action bar, whose archive and delete actions
 * are checked both in the local PayBill records and in the server Store. The tests also cover the
 * company filter and going back to home before the tab is set up.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.view.adapter.CustomPayBillAdapter;
import com.lannedor.billpay.view.dialog.MaterialDeleteDialog;
import com.lannedor.billpay.view.fragments.FragmentHome;
import com.lannedor.billpay.view.material_components.SimpleCheckBox;
import com.lannedor.billpay.view.widget.FadeActionBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The bills to pay listed on the bills tab, and one archived. */
@RunWith(RobolectricTestRunner.class)
public class BillListTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = BillsHost.start();
    }

    @After
    public void tearDown() throws Exception {
        BillsHost.stop(server);
    }

    @Test
    public void billsAreListedAndOneIsArchived() {
        // With these two bills, the first lists as "آب" and the second as "برق".
        BillsHost.add(700123456710L, 9802340L);
        PayBill power = BillsHost.add(700123456728L, 12501247L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.customNavigationBar.getItem2().getParentLayout().performClick();
        // Idling for a full second runs work posted with a delay, not only the work that is due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = main.findViewById(R.id.main_list);
        assertEquals("آب", title(list, 0));
        assertEquals("برق", title(list, 1));

        // A long click selects the row, which brings up the fade action bar.
        BillsHost.row(list, 1).performLongClick();
        ((FadeActionBar) main.findViewById(R.id.fade_actionbar)).getArchive().performClick();
        // Waits on the local record first, then checks the server: bill 1 in the Store is the
        // second bill added.
        AppHost.waitUntil(() -> PayBill.get(power.id).isArchive);
        assertTrue(server.store().bills.get(1).archive);
        // The archived bill leaves the main list and shows up only in the archived list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("آب", title(list, 0));
        ArchivedBillsListActivity archived = Robolectric.buildActivity(ArchivedBillsListActivity.class).setup().get();
        RecyclerView archivedList = archived.findViewById(R.id.list);
        assertEquals(1, archivedList.getAdapter().getItemCount());
        assertEquals("برق", title(archivedList, 0));
    }

    @Test
    public void aBillListedAfterTheFilterIsAppliedCanBeArchived() {
        BillsHost.add(700123456710L, 9802340L);
        PayBill power = BillsHost.add(700123456728L, 12501247L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.customNavigationBar.getItem2().getParentLayout().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Apply is pressed with the filter left as it is; afterwards row 0 is the "برق" bill, the
        // one archived below.
        main.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = main.findViewById(R.id.main_list);
        assertEquals("برق", title(list, 0));

        BillsHost.row(list, 0).performLongClick();
        ((FadeActionBar) main.findViewById(R.id.fade_actionbar)).getArchive().performClick();
        AppHost.waitUntil(() -> PayBill.get(power.id).isArchive);
    }

    @Test
    public void leavingTheBillsTabBeforeItsPagesAreSetUpReturnsHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.customNavigationBar.getItem2().getParentLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back is pressed before the tab has idled long enough to set up its pages, and the app
        // must still return to the home fragment.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentHome);
    }

    /**
     * Reads the title text of the row at the given position.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) BillsHost.row(list, position).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void aCompanyUntickedWhenTheFilterIsReopenedNoLongerFiltersTheList() {
        BillsHost.add(700123456710L, 9802340L);
        BillsHost.add(700123456728L, 12501247L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.customNavigationBar.getItem2().getParentLayout().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = main.findViewById(R.id.main_list);
        LinearLayout companies = main.findViewById(R.id.company_layout);
        main.findViewById(R.id.filter_button).performClick();
        ((SimpleCheckBox) companies.getChildAt(1)).getCheckBox().setChecked(true);
        main.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getItemCount());

        // Reopened, the sheet ticks the saved company again; unticking it lifts the filter.
        main.findViewById(R.id.filter_button).performClick();
        ((SimpleCheckBox) companies.getChildAt(1)).getCheckBox().setChecked(false);
        // Once unticked and applied, both bills are listed again.
        main.findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void deletingOnlyOnePeriodKeepsTheBillsOtherPeriodOnTheServer() {
        BillsHost.add(700123456728L, 12501247L);
        // Same first number with a different second one: two periods of one bill.
        PayBill second = BillsHost.add(700123456728L, 13501291L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.customNavigationBar.getItem2().getParentLayout().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicking the bill opens the list of its periods.
        BillsHost.row(main.findViewById(R.id.main_list), 0).performClick();
        RecyclerView periods = main.findViewById(R.id.periods_recycleview);
        // The period order is not assumed; the test finds the row holding the second period.
        int row = ((CustomPayBillAdapter) periods.getAdapter()).billList.get(0).id == second.id ? 0 : 1;
        BillsHost.row(periods, row).findViewById(R.id.bill_relative).performLongClick();
        ((FadeActionBar) main.findViewById(R.id.fade_actionbar)).getDelete().performClick();
        ((MaterialDeleteDialog) ShadowDialog.getLatestDialog()).okBtn.performClick();
        AppHost.waitUntil(() -> PayBill.get(second.id) == null);
        // Only that period is deleted; the first period, with pay code 12501247, stays on the
        // server.
        assertEquals(1, server.store().bills.size());
        assertEquals("12501247", server.store().bills.get(0).payCode);
    }

    @Test
    public void aBillShowingTheUnarchiveIconIsTakenOutOfTheArchive() {
        PayBill archived = BillsHost.add(700123456728L, 12501247L);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.customNavigationBar.getItem2().getParentLayout().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = home.get().findViewById(R.id.main_list);
        FadeActionBar bar = home.get().findViewById(R.id.fade_actionbar);
        BillsHost.row(list, 0).performLongClick();
        bar.getArchive().performClick();
        AppHost.waitUntil(() -> PayBill.get(archived.id).isArchive);

        // the bill's next period lists it again, its first period still archived
        BillsHost.add(700123456728L, 13501291L);
        // Resuming reloads the list, so the new period brings the bill back into it.
        home.pause().resume();
        // Row 0 is now the bill showing the unarchive icon, so the same archive action takes it
        // out of the archive.
        BillsHost.row(list, 0).performLongClick();
        bar.getArchive().performClick();
        AppHost.waitUntil(() -> !PayBill.get(archived.id).isArchive);
        // After the unarchive, none of the server's bills is still archived, the first period
        // included.
        assertTrue(server.store().bills.stream().noneMatch(b -> b.archive));
    }
}
