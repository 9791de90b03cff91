/*
 * Robolectric tests of the bank card form, the card list and the card view, with a stub server
 * started and signed into before each test. The helpers typeNumber and pickExpiry fill the form
 * the way a user would, and the tests call them in both orders, because the card's bank title must
 * still come from the number when the date is picked first. Other tests cover editing a card id
 * that is no longer stored and leaving the form with Back.
 */
package com.lannedor.billpay.view.activity.sabzpardazActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BankCard;
import com.lannedor.billpay.view.ScreenTexts;
import com.lannedor.billpay.view.fragments.FragmentCardList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** A bank card typed in, listed, and viewed. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
    private StubServer server;

    @Before
    public void signedIn() throws Exception {
        server = AppHost.startServer();
        AppHost.signIn(server, "09121234567");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addCardThenListAndView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.menu_item_cards).performClick();
        ShadowLooper.idleMainLooper();
        // The cards fragment is found in the container only after the looper has been idled.
        FragmentCardList cards = (FragmentCardList) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        cards.getView().findViewById(R.id.fab).performClick();
        NewCardActivity form = Robolectric.buildActivity(NewCardActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // Here the number is typed before the date; the second test uses the reverse order.
        typeNumber(form);
        pickExpiry(form);
        form.cardNameMaterial.getTextInputEditText().setText("کارت حقوق");
        form.btn_continue.performClick();

        assertTrue(form.isFinishing());
        BankCard card = BankCard.all().get(0);
        assertEquals("6037991234567890", card.CardNumber);
        // Year 1410 is stored as "1410", and month 4 is stored zero-padded as "04".
        assertEquals("1410", card.CardYear);
        assertEquals("04", card.CardMonth);

        // Pausing and resuming reloads the list so it includes the new card.
        controller.pause().resume();
        RecyclerView list = cards.getView().findViewById(R.id.list);
        ShadowLooper.idleMainLooper();
        assertEquals("کارت حقوق | 6037   9912   3456   7890 | 1410/04 | ", ScreenTexts.of(list));
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.list_layout).performClick();
        CardViewActivity view = Robolectric.buildActivity(CardViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(ScreenTexts.of(view.getWindow().getDecorView()).startsWith("کارت حقوق | 6037 9912 3456 7890 | 1410/04 | "));
    }

    @Test
    public void cardWithoutNameTakesItsBankFromTheNumberTypedAfterTheDate() {
        NewCardActivity form = Robolectric.buildActivity(NewCardActivity.class).setup().get();
        pickExpiry(form);
        typeNumber(form);
        form.btn_continue.performClick();

        assertTrue(form.isFinishing());
        // No name was typed, so the card's title is the bank found from its number, even though
        // the number came after the date.
        assertEquals(BankCard.Bank.Melli.toString(), BankCard.all().get(0).CardTitle);
    }

    @Test
    public void editingACardNoLongerStoredSavesItInsteadOfCrashing() {
        // No card with id 4242 is stored, so saving must add the card as a new one.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewCardActivity.class).putExtra("bankCardId", 4242);
        NewCardActivity form = Robolectric.buildActivity(NewCardActivity.class, edit).setup().get();
        typeNumber(form);
        pickExpiry(form);
        form.btn_continue.performClick();

        assertTrue(form.isFinishing());
        assertEquals("6037991234567890", BankCard.all().get(0).CardNumber);
    }

    @Test
    public void backLeavesTheCardScreenWhenTheDateSheetIsClosed() {
        NewCardActivity form = Robolectric.buildActivity(NewCardActivity.class).setup().get();
        // With the date sheet closed, Back finishes the form at once.
        form.onBackPressed();
        assertTrue(form.isFinishing());
    }

    /** Types the card number digit by digit, as the keyboard does. */
    private static void typeNumber(NewCardActivity form) {
        EditText number = form.cardNumberMaterial.getTextInputEditText();
        for (char digit : "6037991234567890".toCharArray())
            number.append(String.valueOf(digit));
    }

    /** Picks 1410/04 in the expiry date sheet. */
    private static void pickExpiry(NewCardActivity form) {
        form.cardExpiredMaterial.getClickableView().performClick();
        // The pickers are set directly, and OK then confirms the chosen date.
        form.dateSelectComponent.yearNumberPicker.setValue(1410);
        form.dateSelectComponent.monthNumberPicker.setValue(4);
        form.dateSelectComponent.getOk().performClick();
    }
}
