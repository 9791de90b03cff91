/*
 * Tests the activity log, the message box and a message's web page, each reached by taps from
 * MainActivity. setUp signs in without fetching static data. Entries are put on the server either
 * through the app's own API client, for log entries, or by writing to the server's store, for
 * messages. The log tests then use the log's paging ("more") against a stopped and restarted
 * server, after a tab switch, and with an answer that arrives after the user has gone back. The
 * main looper is idled by hand wherever a fragment transaction or a posted answer must run before
 * an assertion.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.ScreenTexts;
import com.lannedor.billpay.view.fragments.FragmentLogHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/** The activity log, the message box and a message's web page. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAndMessagesTest {
    private StubServer server;

    @Before
    public void signedIn() throws Exception {
        // Unlike BillsHost.start, this setup loads no static data; these screens do not need bill
        // types.
        server = AppHost.startServer();
        AppHost.signIn(server, "09121234567");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void activityLogThenMessageAndItsWebPage() throws Exception {
        // What EnableSmsBillsActivity logs when the user turns on SMS bills.
        RetrofitClient.getApiService(RuntimeEnvironment.getApplication())
                .addUserActivityLog("sms_activation", "water", "1", "قبض آب 123456710110").execute();
        // A LinkedHashMap keeps the message's fields in insertion order, in the shape the server
        // returns for a message.
        Map<String, Object> news = new LinkedHashMap<>();
        news.put("id", "7001");
        news.put("title", "قطعی آب");
        news.put("message", "آب فردا قطع است");
        // The page lives under the app's own base url, so the web screen loads an address on this
        // server.
        String page = RuntimeEnvironment.getApplication().getString(R.string.base_url) + "news/7001";
        news.put("url", page);
        news.put("image", "");
        news.put("is_web_view", "true");
        news.put("created_at", "2026-12-17 08:00:00");
        // Stored on the user's server record, so the message box reads it when it asks the server.
        server.store().userByMobile("09121234567").messages.add(news);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_item_log).performClick();
        // Runs the fragment transaction the menu tap posted, so the log fragment and its view
        // exist before they are looked up.
        ShadowLooper.idleMainLooper();
        FragmentLogHistory log = (FragmentLogHistory) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView logRows = log.getView().findViewById(R.id.list);
        // The adapter is set only when the log answer arrives, so its presence means the entries
        // have loaded.
        AppHost.waitUntil(() -> logRows.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        assertTrue(ScreenTexts.of(logRows).startsWith("فعالسازی پیامک | قبض آب 123456710110 | "));

        main.findViewById(R.id.alarm_frame).performClick();
        MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Called directly so the fetch happens now, and the test then waits until the one stored
        // message is listed.
        box.getMessagesFromServer(box);
        AppHost.waitUntil(() -> box.mRecyclerView.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper();
        assertTrue(ScreenTexts.of(box.mRecyclerView).startsWith("قطعی آب | آب فردا قطع است | "));
        // Tapping the row's list_layout opens the message screen with the intent that
        // shadowOf(box) captures next.
        box.mRecyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.list_layout).performClick();
        NotificationMessageViewActivity message = Robolectric.buildActivity(NotificationMessageViewActivity.class,
                shadowOf(box).getNextStartedActivity()).setup().get();
        assertTrue(ScreenTexts.of(message.getWindow().getDecorView()).startsWith("قطعی آب | آب فردا قطع است | "));
        // The message was stored with is_web_view true, and tapping its image opens the web screen
        // on its url.
        message.imageView.performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(message).getNextStartedActivity()).setup().get();
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Only the title is visible on the web screen; the page body is inside the WebView, whose
        // loaded url is checked instead.
        assertEquals("قطعی آب | ", ScreenTexts.of(web.getWindow().getDecorView()));
    }

    /** The activity log opened on 21 entries: a first page, and one more behind "more". */
    private MainActivity logOfTwentyOneEntries() throws Exception {
        // Each entry is posted synchronously, so all 21 are on the server before the log screen
        // asks for its first page.
        for (int i = 0; i < 21; i++)
            RetrofitClient.getApiService(RuntimeEnvironment.getApplication())
                    .addUserActivityLog("sms_activation", "water", "1", "قبض آب " + i).execute();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_item_log).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void aLogPageThatFailedToLoadComesOnTheNextTapOfMore() throws Exception {
        MainActivity main = logOfTwentyOneEntries();
        View log = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        RecyclerView logRows = log.findViewById(R.id.list);
        View more = log.findViewById(R.id.more), progress = log.findViewById(R.id.layoutProgressBar);
        // A visible "more" means the first page has arrived and further entries remain.
        AppHost.waitUntil(() -> more.getVisibility() == View.VISIBLE);

        // the server is out of reach for the first tap, and back for the next
        server.stop();
        // The request fails because the server is stopped; the hidden progress bar shows that the
        // failed request has ended.
        more.performClick();
        AppHost.waitUntil(() -> progress.getVisibility() == View.GONE);
        // Restarted on the port of the app's base url, so the app's client reaches it again
        // without reconfiguration.
        server.start(StubServer.portOf(main.getString(R.string.base_url)));
        more.performClick();
        // All 21 rows can only appear if the page that failed is requested again, not skipped.
        AppHost.waitUntil(() -> logRows.getAdapter().getItemCount() == 21);
    }

    @Test
    public void backOnTheLogAfterAnotherTabItsMoreGoesOnFromTheFirstPage() throws Exception {
        MainActivity main = logOfTwentyOneEntries();
        View more = main.findViewById(R.id.more);
        AppHost.waitUntil(() -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        // "more" hides once the second page is in and nothing remains.
        AppHost.waitUntil(() -> more.getVisibility() == View.GONE);

        // another tab, then back: the log opens again from its first page
        MainActivity.customNavigationBar.getItem2().getParentLayout().performClick();
        // Runs the tab switch so the log fragment is actually replaced before going back.
        main.getSupportFragmentManager().executePendingTransactions();
        // Going back re-creates the log fragment, so its views must be looked up again.
        main.getSupportFragmentManager().popBackStackImmediate();
        View log = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        RecyclerView logRows = log.findViewById(R.id.list);
        View moreAgain = log.findViewById(R.id.more);
        AppHost.waitUntil(() -> moreAgain.getVisibility() == View.VISIBLE);
        moreAgain.performClick();
        // If paging had continued from the old position, this tap would ask past the end; 21 rows
        // show it started again from page one.
        AppHost.waitUntil(() -> logRows.getAdapter().getItemCount() == 21);
    }

    @Test
    public void activityLogAnsweredAfterTheUserWentBackIsDropped() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_item_log).performClick();
        ShadowLooper.idleMainLooper();
        View empty = main.findViewById(R.id.not_activity);
        // No entries were logged, so the empty view shows once the answer has arrived.
        AppHost.waitUntil(() -> empty.getVisibility() == View.VISIBLE);

        // the log opens again; its answer is waiting to be read when the user goes back
        main.findViewById(R.id.menu_item_log).performClick();
        // Runs the second opening now, so findFragmentById returns the new log fragment.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment again = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Sleeps in 10 ms steps for up to 500 tries, about 5 seconds, until the log's answer has
        // been posted to the main looper.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
            Thread.sleep(10);
        // The user goes back while that answer is still waiting to run.
        main.getSupportFragmentManager().popBackStackImmediate();
        // Runs the waiting answer after the fragment was popped; the test needs it to run without
        // failing.
        ShadowLooper.idleMainLooper();
        assertFalse(again.isAdded());
    }
}
