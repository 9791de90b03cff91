package com.lannedor.billpay.view.activity.sabzpardazActivities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.AppHost;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.data.db.BillTypes;
import com.lannedor.billpay.data.db.PayBill;
import com.lannedor.billpay.utils.CreatePayBill;
import com.lannedor.billpay.view.ScreenTexts;

import java.util.Date;

import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** Where the bill tests start: a signed-in user holding the static data GetUserDataActivity fetches. */
final class BillsHost {

    private BillsHost() {
    }

    static StubServer start() throws Exception {
        return start(AppHost.startServer());
    }

    static StubServer start(StubServer server) throws Exception {
        Static.getHelper(RuntimeEnvironment.getApplication());
        AppHost.signIn(server, "09121234567");
        GetUserDataActivity.getStaticDataFromServer(RuntimeEnvironment.getApplication(), false, false, false);
        AppHost.waitUntil(() -> !BillTypes.all().isEmpty());
        return server;
    }

    static void stop(StubServer server) {
        server.stop();
    }

    /** A list's row as the user sees it, laid out on a screen of 1000 by 2000. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap on a list's row (lists that take taps through RecyclerItemClickListener). */
    static void tap(RecyclerView list, int position) {
        row(list, position);
        ScreenTexts.tapRow(list, position);
    }

    /**
     * A period the provider holds: the stand-in server answers an inquiry from the bills it
     * stores, by the bill id or by a number in the bill's info (a phone, a subscription, a card).
     */
    static void provider(StubServer server, String billId, String payId, String info) {
        Store.Bill b = new Store.Bill();
        b.id = 900 + server.store().bills.size();
        b.number = billId;
        b.payCode = payId;
        b.billInfo = info;
        b.created = "2024-01-10 10:00:00";
        server.store().bills.add(b);
    }

    /** A bill added as PayBillActivity adds it (CreatePayBill), once the server has answered. */
    static PayBill add(long billId, long payId) {
        PayBill bill = new PayBill();
        bill.billCode = billId;
        bill.payCode = payId;
        bill.AddTime = new Date();
        bill.AddWay = PayBill.AddWays.manual;
        PayBill[] added = new PayBill[1];
        new CreatePayBill(RuntimeEnvironment.getApplication(), bill, null, null, null, false) {
            @Override
            public void onCreatePayBillComplete(PayBill payBill) {
                added[0] = payBill;
            }
        };
        AppHost.waitUntil(() -> added[0] != null);
        return added[0];
    }
}
