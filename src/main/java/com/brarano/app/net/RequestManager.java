/*
 * Sends requests over HTTP and reports every outcome, success or failure, as a Message to the
 * given handler. Requests run one at a time on a single executor thread, so replies reach the
 * handler's queue in the order the requests were made.
 */
package com.brarano.app.net;

import android.os.Bundle;
import android.os.Message;

import com.brarano.app.common.Logger;
import com.brarano.app.core.MeowApp;
import com.brarano.app.handler.BaseAsyncHandler;
import com.brarano.app.logic.protocol.BaseRequest;
import com.brarano.app.logic.protocol.BaseResponse;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts each request as JSON to [server]/[msgId], off the calling thread, and hands the reply to
 * the handler's background thread as a Message with what = msgId and the Bundle keys "req",
 * "resp" and "result". The server is the system property brarano.server.
 */
public class RequestManager {

    private static final RequestManager instance = new RequestManager();

    /**
     * One thread: a slow or hanging request delays every later one, whichever handler it is for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Gson gson = new Gson();

    public static RequestManager getInstance() {
        return instance;
    }

    public void request(final BaseRequest request, final BaseAsyncHandler handler) {
        // Read on the caller's thread when the request is made, so the uid header names whoever
        // was signed in then, even if that changes before the post runs.
        final String uid = MeowApp.getInstance().getCurrentUid();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                // The request travels back with the reply so the handler can tell which request it
                // answers, for example which uid a profile is for.
                bundle.putSerializable("req", request);
                // -1 with no "resp" when the server cannot be reached.
                int result = -1;
                try {
                    BaseResponse response = post(request, uid);
                    bundle.putSerializable("resp", response);
                    // A reply that arrives is kept even when its result is non-zero, so handlers
                    // can tell a server refusal apart from -1.
                    result = response.getResult();
                } catch (Exception e) {
                    // Catches every failure: no connection, an error status (getInputStream throws
                    // for those) or JSON that does not parse.
                    Logger.debug("request " + request.getMsgId() + " failed: " + e);
                }
                bundle.putInt("result", result);
                Message msg = Message.obtain();
                msg.what = request.getMsgId();
                msg.setData(bundle);
                handler.sendToAsynThread(msg);
            }
        });
    }

    private BaseResponse post(BaseRequest request, String uid) throws Exception {
        // With the property unset, the local default on port 8080 is used; message id 81 becomes
        // the path /81.
        String server = System.getProperty("brarano.server", "http://127.0.0.1:8080");
        HttpURLConnection connection =
                (HttpURLConnection) new URL(server + "/" + request.getMsgId()).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // A signed-out request is posted with no uid header at all.
            if (uid != null) {
                connection.setRequestProperty("uid", uid);
            }
            // Closing the stream finishes the body before the reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(in, request.getResponseClass());
            }
        } finally {
            // Runs on success and failure alike, releasing the connection after each request.
            connection.disconnect();
        }
    }
}
