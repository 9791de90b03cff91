package com.lannedor.billpay.data.retrofit;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lannedor.billpay.Pref;
import com.lannedor.billpay.Static;
import com.lannedor.billpay.utils.gson.CustomGson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/** Every request carries the app's headers to base_url; answers come back with whole numbers whole. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    @Test
    public void sendsTheAppHeadersToBaseUrlAndKeepsWholeNumbers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The token is stored before getApiService is called, and the access_token header is
        // expected to carry it.
        Pref.set(context, "TOKEN", "token-42");
        AtomicReference<Headers> seen = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8731), 0);
        // Records the request headers and answers with a fixed JSON body in which id is a whole
        // number.
        server.createContext("/point_enable", exchange -> {
            seen.set(exchange.getRequestHeaders());
            byte[] body = "{\"data\":{\"id\":5}}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // execute runs synchronously, so the handler has already stored the headers when the
            // assertions run.
            Response<Object> response = RetrofitClient.getApiService(context).isPointEnable().execute();
            assertEquals("token-42", seen.get().getFirst("access_token"));
            assertEquals(Static.getDeviceId(context), seen.get().getFirst("device_id"));
            assertEquals("1", seen.get().getFirst("is_online"));
            assertEquals("1.0", seen.get().getFirst("current_version"));
            // Serialising the parsed body again must give back 5, not 5.0. That shows CustomGson
            // keeps integral numbers as integers when it reads into Object.
            assertEquals("{\"data\":{\"id\":5}}", CustomGson.getGson().toJson(response.body()));
        } finally {
            // A delay of 0 stops the server at once and frees the port.
            server.stop(0);
        }
    }
}
