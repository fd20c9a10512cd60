/*
 * Runs a local HTTPS server with the config server certificate, points the library at it and
 * checks the referrer upload end to end. The server logs each request as method, path, Cookie
 * header and body into a queue, and answers with an error_code of 0. The test compares the logged
 * request with the user's token and the referrer. It then pumps the paused main looper until the
 * broadcast that records the server's answer appears.
 */
package com.daltedex.business.func.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.func.noah.eden.TokenProvider;
import com.daltedex.business.utils.SharePreUtils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import daltedex.sevenmins.sport.ConfigServerRule;
import localserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReferrerHandlerTest {
    private HttpsServer server;
    /**
     * Filled on the server's thread and read on the test thread, so a blocking queue hands each
     * request over.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        // The upload goes over HTTPS, with the config server stand-in's certificate.
        ConfigServerRule.trustConfigServer();
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ConfigServer.sslContext(ConfigServerRule.DATA)));
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at the end of the body, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Cookie") + " " + body);
            // A 200 reply whose error_code is 0.
            byte[] reply = "{\"error_code\":0}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void referrerIsUploadedWithTheUserToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Points the stored server address at the local server before the library is initialised
        // on the next line.
        SharePreUtils.getInstance().putString(ServerLocatorAssist.KEY_SERVER_ADDRESS,
                "localhost:" + server.getAddress().getPort());
        bbase.Ext.initBBaseWidgets(null);

        ReferrerHandler.handle(app, "3");

        // Waits up to 10 seconds. A timeout leaves null, and the comparison below then fails.
        String request = requests.poll(10, TimeUnit.SECONDS);
        assertEquals("POST /referrer/upload auth_token=" + TokenProvider.getToken(app) + " {\"referrer\":\"3\"}", request);
        boolean recorded = false;
        // Runs up to 100 rounds of about 50 ms, roughly 5 seconds in all. In paused looper mode,
        // posted work runs only when the looper is idled. The loop stops after the first round
        // that finds the broadcast.
        for (int i = 0; i < 100 && !recorded; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                recorded |= "referrer_local_receiver".equals(intent.getStringExtra("f_path"));
            }
            Thread.sleep(50);
        }
        assertTrue("the server's answer is recorded", recorded);
    }
}
