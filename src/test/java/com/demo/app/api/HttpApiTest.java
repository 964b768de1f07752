/*
 * Tests HttpApi against a local HttpServer on a free port of 127.0.0.1. It covers query encoding
 * and headers, the cookie kept after an upload, multipart file parts, the retry on a dropped
 * connection, and the error reported for an error status. startServer gives each test a new
 * server, and stopServer stops it. AppTestBase clears the cookie cache before each test.
 */
package com.demo.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.demo.app.AppException;
import com.demo.app.AppTestBase;
import com.sjin.sign.demo.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HttpApiTest extends AppTestBase {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers with the Host header, the raw query and the Cookie header joined by bars,
        // and adds a CR LF and a tab so the test can check that they are removed.
        server.createContext("/echo", ex -> answer(ex, 200, ex.getRequestHeaders().getFirst("Host") + "\r\n|"
                + ex.getRequestURI().getRawQuery() + "\t|" + ex.getRequestHeaders().getFirst("Cookie")));
        server.createContext("/login", ex -> {
            // /login sets a cookie with a Path attribute, so the test can check which part of it
            // is kept.
            ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            answer(ex, 200, "{}");
        });
        // /broken always answers with status 500 and the body "error".
        server.createContext("/broken", ex -> answer(ex, 500, "error"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getSendsTheServiceHostEncodedValuesAndStripsControlCharacters() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("q", "a b&c");
        String answer = HttpApi.get(app, base + "/echo", params);
        // "a b&c" must arrive as a+b%26c. The Host header must name the service host with the test
        // server's port rather than 127.0.0.1. Both control sequences must be gone, and nothing
        // may follow the last bar, so no cookie value is sent on a fresh start.
        assertEquals("api.service.example:" + server.getAddress().getPort() + "|q=a+b%26c|", answer);
    }

    @Test
    public void uploadKeepsTheAnswersCookieForLaterRequests() throws Exception {
        File file = new File(app.getCacheDir(), "head.jpg");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("jpeg");
        }
        HttpApi.upload(app, base + "/login", Collections.singletonMap("file", file));
        // Only the name=value pair with its semicolon is stored under the config key "cookie"; the
        // Path attribute is dropped.
        assertEquals("sid=abc;", app.getConfig("cookie"));
        // A later get sends that stored value as its Cookie header.
        assertTrue(HttpApi.get(app, base + "/echo", null).endsWith("|sid=abc;"));
    }

    @Test
    public void uploadSendsTheFilesThatCanBeOpened() throws Exception {
        server.createContext("/parts", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            // The answer reports whether the existing file's part and the missing file's name
            // appear in the request body.
            answer(ex, 200, body.contains("filename=\"head.jpg\"") + "," + body.contains("none.jpg"));
        });
        File file = new File(app.getCacheDir(), "head.jpg");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("jpeg");
        }
        HashMap<String, File> files = new HashMap<String, File>();
        files.put("missing", new File(app.getCacheDir(), "none.jpg"));
        files.put("file", file);
        // "true,false" means the existing file is sent with its file name, and the file that
        // cannot be opened leaves no trace in the body.
        assertEquals("true,false", HttpApi.upload(app, base + "/parts", files));
    }

    @Test
    public void failedRequestIsTriedTwiceThenReported() throws Exception {
        final AtomicInteger attempts = new AtomicInteger();
        // This socket accepts each connection and closes it at once, so every request fails
        // without an HTTP answer. Its backlog of 5 covers the attempts.
        final ServerSocket silent = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
        Thread closer = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = silent.accept();
                    attempts.incrementAndGet();
                    socket.close();
                }
            } catch (java.io.IOException e) {
                // closed at the end of the test
            }
        });
        closer.start();
        try {
            HttpApi.get(app, "http://127.0.0.1:" + silent.getLocalPort() + "/x", null);
            fail("no exception");
        } catch (AppException e) {
            // Exactly two connections mean one first try and one retry before the AppException.
            assertEquals(2, attempts.get());
        } finally {
            // Closing the socket makes accept throw an IOException, which ends the closer thread.
            silent.close();
        }

        try {
            HttpApi.get(app, base + "/broken", null);
            fail("no exception");
        } catch (AppException e) {
            e.showErrorToast(app);
            // A 500 status becomes an AppException, and its toast is the http_status_code_error
            // string formatted with 500.
            assertEquals(app.getString(R.string.http_status_code_error, 500), ShadowToast.getTextOfLatestToast());
        }
    }
}
