/*
 * Feeds OnlinePaymentsAdapter payments that Gson parses from JSON, and reads the rows' texts. The
 * plain Application set in Config replaces the app's own class for these tests. The first test
 * lays the rows out in a RecyclerView and checks each row's unit label, amount, payment type and
 * date. The dates are converted from Gregorian to the solar calendar. The second test binds two
 * payments into one view holder in turn, checking that the date view is cleared rather than left
 * over from the earlier bind.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lannedor.billpay.R;
import com.lannedor.billpay.models.OnlinePaymentResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The building's online payments list: each row's unit, amount, way of payment and solar date. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlinePaymentsAdapterTest {

    @Test
    public void rowsShowTheWayOfPaymentAndAPaymentWithNoTypeOrDateShowsItAsUnknown() {
        // The payment types are Mobile, web_gateway and empty, and the third row's date is empty
        // too.
        OnlinePaymentResponse response = new Gson().fromJson("{\"data\":["
                + "{\"unit\":\"3\",\"unit_user_name\":\"Sara\",\"amount\":\"150000\",\"payment_type\":\"Mobile\",\"date\":\"2023-12-17 08:05:00\"},"
                + "{\"unit\":\"4\",\"unit_user_name\":\"Reza\",\"amount\":\"90000\",\"payment_type\":\"web_gateway\",\"date\":\"2024-03-20 10:30:00\"},"
                + "{\"unit\":\"5\",\"unit_user_name\":\"Ali\",\"amount\":\"1000\",\"payment_type\":\"\",\"date\":\"\"}]}",
                OnlinePaymentResponse.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new OnlinePaymentsAdapter(activity, response.data));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        // The label joins the unit number with the user's name. The amount is shown as given, with
        // no grouping, followed by the rial suffix.
        assertEquals("واحد 3 (Sara)", text(list, 0, R.id.unitName));
        assertEquals("150000 ریال", text(list, 0, R.id.amount));
        assertEquals(activity.getString(R.string.pay_with_sabzpardaz), text(list, 0, R.id.paymentType));
        // 2023-12-17 08:05:00 becomes 1402/09/26 08:05: the date is moved to the solar calendar
        // and the time is cut to minutes.
        assertEquals("1402/09/26 08:05", text(list, 0, R.id.date));
        assertEquals(activity.getString(R.string.pay_with_web), text(list, 1, R.id.paymentType));
        // 2024-03-20 falls on the first day of 1403.
        assertEquals("1403/01/01 10:30", text(list, 1, R.id.date));
        // An empty type falls back to the unknown-method text, and an empty date shows nothing.
        assertEquals(activity.getString(R.string.unknown_payment_method), text(list, 2, R.id.paymentType));
        assertEquals("", text(list, 2, R.id.date));
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowReusedForAPaymentWithNoDateDoesNotKeepTheEarlierPaymentsDate() {
        OnlinePaymentResponse response = new Gson().fromJson("{\"data\":["
                + "{\"unit\":\"3\",\"unit_user_name\":\"Sara\",\"amount\":\"150000\",\"payment_type\":\"Mobile\",\"date\":\"2023-12-17 08:05:00\"},"
                + "{\"unit\":\"5\",\"unit_user_name\":\"Ali\",\"amount\":\"1000\",\"payment_type\":\"web\",\"date\":\"\"}]}",
                OnlinePaymentResponse.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OnlinePaymentsAdapter adapter = new OnlinePaymentsAdapter(activity, response.data);
        // The holder is created outside any RecyclerView, with a bare FrameLayout as parent and
        // view type 0.
        OnlinePaymentsAdapter.MyCardHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);

        adapter.onBindViewHolder(row, 0);
        // Binding the dated payment and then the undated one into the same holder works like a
        // recycled row.
        adapter.onBindViewHolder(row, 1);

        assertEquals("", ((TextView) row.itemView.findViewById(R.id.date)).getText().toString());
    }
}
