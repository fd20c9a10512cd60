/*
 * Tests the HTTP client against a plain local server. The server answers "pong" with 404 for the
 * /missing path and 200 otherwise, and saves the raw query of the last request. Each test gives
 * the client a callback that writes "code body" or "error" into a one-slot array, and await pumps
 * the paused main looper until that slot is filled. The cases cover query building from an ordered
 * map, the body being dropped on a non-200 answer, and an empty URL.
 */
package com.daltedex.business.net.okhttp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HttpClientTest {
    private HttpServer server;
    private String base;
    /**
     * Written on the server thread and read on the test thread, hence volatile.
     */
    private volatile String seenQuery;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            seenQuery = exchange.getRequestURI().getRawQuery();
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            byte[] reply = "pong".getBytes("UTF-8");
            exchange.sendResponseHeaders(missing ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // The port the system picked for port 0 is known only after the bind.
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the request and waits for the answer on the main looper: "code body" or "error". */
    private static String await(String[] result) throws InterruptedException {
        // Runs up to 200 rounds of 25 ms, about 5 seconds, and returns null if no callback ran.
        // The looper is idled every round because the answer is delivered through it.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private static HttpClientCallback collect(final String[] result) {
        return new HttpClientCallback() {
            @Override
            public void onResponse(int responseCode, String responseString) {
                result[0] = responseCode + " " + responseString;
            }

            @Override
            public void onError(Exception exception) {
                result[0] = "error";
            }
        };
    }

    @Test
    public void getSendsParamsInOrderAndSkipsNullValues() throws Exception {
        // LinkedHashMap keeps insertion order, so the expected query is fixed as a, then b.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 1);
        params.put("skip", null);
        params.put("b", "x");
        String[] result = new String[1];
        HttpClient.getInstance().get(base + "/ping", params, null, collect(result));
        assertEquals("200 pong", await(result));
        // The entry with a null value leaves no key in the query.
        assertEquals("a=1&b=x", seenQuery);
    }

    @Test
    public void bodyIsOnlyReadFromA200() throws Exception {
        String[] result = new String[1];
        HttpClient.getInstance().get(base + "/missing", null, null, collect(result));
        // The server sent "pong" with the 404, yet the callback gets a null body.
        assertEquals("404 null", await(result));
    }

    @Test
    public void emptyUrlIsReportedAsAnError() throws Exception {
        String[] result = new String[1];
        HttpClient.getInstance().post("", null, null, collect(result));
        assertEquals("error", await(result));
    }
}
