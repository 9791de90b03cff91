package com.lannedor.billpay;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lannedor.billpay.data.retrofit.ApiService;
import com.lannedor.billpay.data.retrofit.RetrofitClient;
import com.lannedor.billpay.view.activity.sabzpardazActivities.VerificationActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** What the tests need of the host: the stand-in backend, and time for its answers to arrive. */
public final class AppHost {

    private AppHost() {
    }

    /** The stand-in backend on the port that the base_url resource names. */
    public static StubServer startServer() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        return new StubServer().start(StubServer.portOf(context.getString(R.string.base_url)));
    }

    /**
     * A user who has registered with this mobile number and confirmed the code the server sent,
     * through the app's own ApiService, holding what RegisterActivity and VerificationActivity
     * store: the number, the token, and that the intro was seen. Returns the token.
     */
    @SuppressWarnings("unchecked")
    public static String signIn(StubServer server, String mobile) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ApiService api = RetrofitClient.getApiService(context);
        String deviceId = Static.getDeviceId(context);
        api.register(mobile, deviceId, new HashMap<>()).execute();
        Object answer = api.registerVerification(mobile, deviceId, server.lastCode(mobile),
                VerificationActivity.RegisterType.New, new HashMap<>()).execute().body();
        String token = String.valueOf(((Map<String, Object>) ((Map<String, Object>) answer).get("data")).get("token"));
        Pref.set(context, "FirstTimeLaunch", false);
        Pref.set(context, "MOBILE_NUMBER", mobile);
        Pref.set(context, "TOKEN", token);
        return token;
    }

    /**
     * Runs the main looper until the condition holds: answers come back on network threads and
     * are handed to the main thread, as on a device. Fails after ten seconds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
