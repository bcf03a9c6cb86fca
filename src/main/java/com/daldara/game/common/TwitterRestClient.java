/*
 * Posts a URL-encoded form on a shared cached thread pool and reports back through a
 * BaseHttpResponseHandler on the main looper. post first queues onStart on the main thread. A
 * worker thread then writes the form and reads the status, the first value of each header and the
 * body. It queues one runnable that calls onSuccess or onFailure, then onFinish. Both callbacks go
 * through the same main looper in the order posted, so onStart always runs before the result
 * callbacks. encode builds the request body and readAll drains the reply stream.
 */
package com.daldara.game.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daldara.game.sdk.SdkManager;
import com.daldara.game.sdk.util.SdkUrl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends form-encoded POST requests off the main thread and hands every result to the main thread.
 */
public class TwitterRestClient {

    /**
     * A cached pool gives each request an idle or new thread, so concurrent posts don't wait on
     * one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The body is never null (empty when there is none); the status is 0 when no response came.
     * Every failure carries an error, an IOException naming the status for a reply other than 2xx.
     */
    public static void post(final String url, final Map<String, String> params, final BaseHttpResponseHandler handler) {
        // A handler on the main looper works whatever thread post is called from, and it carries
        // both the start callback and the result callbacks.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // These defaults hold when the request fails before any reply: status stays 0,
                // headers stay empty and the body stays empty. If the failure comes after the
                // status was read, the status and any headers already copied are kept.
                int status = 0;
                Map<String, String> headers = new HashMap<>();
                byte[] body = new byte[0];
                Throwable error = null;
                try {
                    String form = encode(params);
                    if (SdkUrl.DEBUG) {
                        Log.i(SdkManager.DaldaRaSdkTag, "post " + url + " " + form);
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                    status = connection.getResponseCode();
                    // Only the first value of each header is kept, and the status-line entry,
                    // whose key is null, is skipped.
                    for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                        if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                            headers.put(entry.getKey(), entry.getValue().get(0));
                        }
                    }
                    // For 400 and above the body comes from the error stream, which can be null
                    // and then leaves the body empty; a 404 with an error page still delivers that
                    // page to onFailure.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    if (in != null) {
                        body = readAll(in);
                    }
                    connection.disconnect();
                    // Any status outside 200–299 becomes a failure, e.g. 304 gives onFailure with
                    // "HTTP status 304".
                    if (status < 200 || status >= 300) {
                        error = new IOException("HTTP status " + status);
                    }
                    if (SdkUrl.DEBUG) {
                        Log.i(SdkManager.DaldaRaSdkTag, "reply " + status + " " + new String(body, "UTF-8"));
                    }
                } catch (IOException e) {
                    error = e;
                }
                // These are copied into final locals so the main-thread runnable can read them.
                final int statusCode = status;
                final byte[] responseBody = body;
                final Throwable failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            handler.onSuccess(statusCode, headers, responseBody);
                        } else {
                            handler.onFailure(statusCode, headers, responseBody, failure);
                        }
                        handler.onFinish();
                    }
                });
            }
        });
    }

    /**
     * Entries are joined with '&' in the map's iteration order. Null params give "" and a null
     * value gives an empty value, e.g. {a="x y", b=null} gives "a=x+y&b=".
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }

    /**
     * Copies the stream in 4096-byte chunks until end of stream, then closes it.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
