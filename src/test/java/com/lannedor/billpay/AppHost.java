package com.lannedor.billpay;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;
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
