/*
 * Exercises the shared ApiClient against a local HTTP server on a free loopback port, whose three
 * contexts echo the raw query, fail with status 500, or return a fixed JSON object. Each test
 * fires asynchronous requests and then calls settle, which waits for the client's dispatcher to
 * have no running calls and drains the Robolectric main looper, so callbacks have reached results
 * before the assertions run. Because the echo context answers with the request's raw query, the
 * asserted strings show exactly what the client put on the URL.
 */
package com.demo.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.demo.app.AppTestBase;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ApiClientTest extends AppTestBase {

    private HttpServer server;
    private String base;
    /**
     * The client is a process-wide instance shared by every test; results is a field, so JUnit's
     * fresh instance per test gives each test an empty list.
     */
    private final ApiClient client = ApiClient.getInstance();
    private final List<String> results = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, and backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // getRawQuery keeps the percent-encoding, so the echoed body shows the client's encoding
        // as sent.
        server.createContext("/echo", ex -> answer(ex, 200, ex.getRequestURI().getRawQuery()));
        server.createContext("/broken", ex -> answer(ex, 500, "{}"));
        server.createContext("/json", ex -> answer(ex, 200, "{\"ok\":1}"));
        server.start();
        // The base URL is built from the port actually bound, read back after start.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Waits until every call has ended and its result, if any, has reached the main thread. */
    private void settle() throws Exception {
        waitUntil(() -> client.httpClient.dispatcher().runningCallsCount() == 0);
        // Callbacks are posted to the main looper, which Robolectric does not run on its own, so
        // without idle the results list would still be empty here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Appends each string result in arrival order; settling between requests keeps that order
     * fixed.
     */
    private final ApiClient.StringCallback collect = new ApiClient.StringCallback() {
        @Override
        public void onResult(String json) {
            results.add(json);
        }
    };

    @Test
    public void getEncodesOnlyValuesAndJoinsAnExistingQuery() throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        form.put("p/q", "r/s t");
        client.get(base + "/echo", form, collect);
        settle();
        client.get(base + "/echo?x=1", form, collect);
        settle();
        // The key p/q is sent unencoded while the value r/s t becomes r%2Fs+t; the second URL
        // already has x=1, so the form is appended after an ampersand.
        assertEquals("[p/q=r%2Fs+t, x=1&p/q=r%2Fs+t]", results.toString());
    }

    @Test
    public void failedGetsNeverReachTheCallbackAndBadJsonGivesNull() throws Exception {
        // A 500 answer and a refused connection on port 1 must both stay away from the string
        // callback.
        client.get(base + "/broken", null, collect);
        client.get("http://127.0.0.1:1/none", null, collect);
        final List<JSONObject> json = new ArrayList<JSONObject>();
        ApiClient.JsonCallback collectJson = new ApiClient.JsonCallback() {
            @Override
            public void onResult(JSONObject result) {
                json.add(result);
            }
        };
        // The echo returns the text not-json, which does not parse, so the JSON callback is still
        // called, with null.
        client.postForm(base + "/echo?not-json", new HashMap<String, String>(), collectJson);
        settle();
        client.postForm(base + "/json", new HashMap<String, String>(), collectJson);
        settle();
        assertTrue(results.isEmpty());
        assertEquals(2, json.size());
        assertNull(json.get(0));
        assertEquals(1, json.get(1).getInt("ok"));
    }

    @Test
    public void uploadWithNoExistingFileSendsAnEmptyForm() throws Exception {
        // The listed file does not exist, so only the URL's own query comes back in the echo.
        client.uploadImages(base + "/echo?uid=1", Arrays.asList(new File("missing.png")), collect);
        settle();
        assertEquals("[uid=1]", results.toString());
    }
}
