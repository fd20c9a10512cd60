/*
 * Sends queued PigeonRequest bodies as HTTP POSTs on one background HandlerThread named "pigeon"
 * and reports each outcome through request.onResult. initialize() must run before getInstance(),
 * which otherwise returns null. enqueue posts the request as a Message tagged with mode, and
 * RequestHandler processes messages one at a time in arrival order. A request succeeds only on
 * HTTP 200 with a JSON body whose error_code is 2000.
 */
package com.daltedex.pigeon;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.daltedex.presentation.service.ServiceConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PigeonClient {

    /**
     * Used as Message.what; handleMessage ignores messages with any other value.
     */
    private final int mode = 1;
    private static PigeonClient instance;
    private HandlerThread thread;
    private RequestHandler handler;


    private PigeonClient() {
        thread = new HandlerThread("pigeon");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        thread.start();
        handler = new RequestHandler(thread.getLooper());
    }

    /**
     * Creates the singleton once; later calls keep the existing instance.
     */
    public static void initialize() {
        if (instance == null) {
            synchronized (PigeonClient.class) {
                instance = new PigeonClient();
            }
        }
    }

    public static PigeonClient getInstance() {
        return instance;
    }

    /**
     * Returns at once; the network work happens later on the pigeon thread.
     */
    public void enqueue(PigeonRequest request) {
        Message msg = handler.obtainMessage(mode, request);
        handler.sendMessage(msg);
    }

    class RequestHandler extends Handler {
        RequestHandler(Looper looper) {
            super(looper);
        }

        private void sendRequest(PigeonRequest request) {
            // A request with a null body or URL is dropped without any onResult call, so its
            // caller hears nothing back.
            if (request.getBody() == null || request.getUrl() == null) {
                return;
            }

            HttpURLConnection urlConn = null;
            try {
                URL url = new URL(request.getUrl());
                urlConn = (HttpURLConnection) url.openConnection();
                // Read timeout is 10 s and connect timeout 15 s; a timeout ends up in the catch
                // block as a failure.
                urlConn.setReadTimeout(10000);
                urlConn.setConnectTimeout(15000);
                urlConn.setRequestMethod("POST");
                urlConn.setDoOutput(true);
                urlConn.setDoInput(true);
                urlConn.connect();
                OutputStream out = urlConn.getOutputStream();
                try {
                    if (ServiceConfig.DEBUG) {
                        Log.i("scyuan", request.getUrl());
                        Log.i("scyuan", request.getBody());
                    }
                    // The body is sent as UTF-8 bytes, and the stream is closed even if the write
                    // throws.
                    out.write(request.getBody().getBytes("utf-8"));
                    out.flush();
                } finally {
                    out.close();
                }

                // Waits for the server's reply to the body just written.
                int retCode = urlConn.getResponseCode();
                if (ServiceConfig.DEBUG) {
                    Log.i("scyuan", "retCode: " + retCode);
                }

                if (retCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = urlConn.getInputStream();
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    try {
                        // Copies the response in 4 KB chunks until read returns -1.
                        byte[] buffer = new byte[1024 * 4];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            bo.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    bo.flush();
                    String result = bo.toString("utf-8");
                    if (ServiceConfig.DEBUG) {
                        Log.i("scyuan", "response: " + result);
                    }
                    JSONObject obj = new JSONObject(result);
                    // getInt throws if error_code is missing or not numeric; the catch below turns
                    // that into false.
                    if (obj.getInt("error_code") == 2000) {
                        request.onResult(true);
                    } else {
                        request.onResult(false);
                    }
                } else {
                    request.onResult(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                request.onResult(false);
            } finally {
                // Runs on every path, so the connection is released whether sendRequest succeeds
                // or fails.
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Catching here keeps the handler thread processing later messages if the cast or
            // sendRequest throws.
            try {
                if (msg.what == mode) {
                    sendRequest((PigeonRequest) msg.obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
