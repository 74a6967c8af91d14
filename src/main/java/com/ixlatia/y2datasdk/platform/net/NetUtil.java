/*
 * Sends one report per call to the configured URL. The map form turns the fields into JSON with
 * Y2Data.MaptoJson and hands it to the string form. The string form queues a post on a single
 * daemon thread, so posts run one after another in the order they were queued, and the caller
 * never waits for the network. Each post reads Constants.IXLATIA_REPOST_DATA_URL when it runs, not
 * when it is queued. Each post ends in one listener call: onRequestSuccess with the body on 200,
 * REASON_SERVER with the status on any other answer, or REASON_NETWORK with -1 on an IOException.
 */
package com.ixlatia.y2datasdk.platform.net;

import com.ixlatia.y2datasdk.platform.Y2Data;
import com.ixlatia.y2datasdk.platform.netresponse.BaseResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts reports to Constants.IXLATIA_REPOST_DATA_URL as JSON, with the type as a query
 * parameter, one at a time on a background thread. Listeners are called on that thread.
 */
public class NetUtil {
    /**
     * Reason codes passed to onRequestError. 1 means the request failed with an I/O error and the
     * response code is -1. 2 means the server answered with a status other than 200.
     */
    public static final int REASON_NETWORK = 1;
    public static final int REASON_SERVER = 2;

    private static final NetUtil instance = new NetUtil();

    /**
     * One worker thread keeps reports in submission order. Because the thread is a daemon, it does
     * not keep the JVM alive, so reports still queued when the process exits are dropped.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "y2data-net");
        thread.setDaemon(true);
        return thread;
    });

    public interface IRequestListener {
        void onRequestSuccess(BaseResult bundle);

        void onRequestError(int reason, int responseCode, String errorMessage);
    }

    public static NetUtil getInstance() {
        return instance;
    }

    public void reportY2DataToServer(String type, Map<String, String> data, IRequestListener listener) {
        reportY2DataToServer(type, Y2Data.MaptoJson(data), listener);
    }

    public void reportY2DataToServer(String type, String json, IRequestListener listener) {
        executor.execute(() -> post(type, json, listener));
    }

    private static void post(String type, String json, IRequestListener listener) {
        HttpURLConnection conn = null;
        try {
            // The type is URL-encoded, so "role login" becomes "?type=role+login". An empty base
            // URL leaves just "?type=...", which has no protocol; new URL then throws
            // MalformedURLException, an IOException that lands in the REASON_NETWORK branch.
            URL url = new URL(Constants.IXLATIA_REPOST_DATA_URL + "?type=" + URLEncoder.encode(type, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body stream is closed before getResponseCode, so the whole request is written
            // before the client waits for the answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // Only 200 counts as success. A 201 or 204 goes to onRequestError as REASON_SERVER.
            if (code == HttpURLConnection.HTTP_OK) {
                try (InputStream in = conn.getInputStream()) {
                    listener.onRequestSuccess(new BaseResult(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                }
            } else {
                listener.onRequestError(REASON_SERVER, code, conn.getResponseMessage());
            }
        } catch (IOException e) {
            listener.onRequestError(REASON_NETWORK, -1, e.toString());
        } finally {
            // Runs on every path, including errors, so no connection is left open after a post.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
