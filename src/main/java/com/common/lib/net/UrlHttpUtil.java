/*
 * post reads the base URL from DataStore and form-encodes the params on the caller's thread. It
 * then hands the blocking request to a three-thread pool. The reply or error is posted back to the
 * main looper, where handleReply parses the envelope or handleError reports the failure. Each post
 * that reaches the pool therefore ends in exactly one callback on the main thread.
 */
package com.common.lib.net;

import android.os.Handler;
import android.os.Looper;

import com.common.lib.DataStore;
import com.common.lib.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Form POSTs to the SDK server. Requests run on a small pool; results come back on the main
 * thread.
 */
public class UrlHttpUtil {

    /**
     * Applies separately to connecting and to each wait for data while reading.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * At most three requests run at once; further posts wait in the pool's queue in order.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "common-sdk-http");
            // never keeps the process alive
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Posts params (UTF-8 form encoded, null values sent empty) to the base URL + path. The URL is
     * read now, so a later DataStore.clearData does not affect a request already made.
     */
    public static void post(String path, Map<String, String> params, final CallBackUtil.CallBackStringWarp callback) {
        // Path is appended to the base URL as is, so it must carry its own leading slash if the
        // base URL has none.
        final String url = DataStore.getInstance().getBaseUrl() + path;
        final String body;
        try {
            // The body is built from the map now, so changing params after post returns does not
            // affect this request.
            body = encodeParams(params);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always there
            throw new IllegalStateException(e);
        }
        L.d("UrlHttpUtil", "POST " + url);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                String error = null;
                try {
                    // Any Exception is caught here, including the IOException for a non-200 status
                    // or a malformed URL.
                    reply = request(url, body);
                } catch (Exception e) {
                    // Some exceptions have no message, so the class name stands in; a timeout then
                    // reaches the callback as "SocketTimeoutException exception_error".
                    error = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                    L.e("UrlHttpUtil", url + " failed: " + error);
                }
                final String finalReply = reply;
                final String finalError = error;
                // The callback runs on the main thread, so it may touch views; under Robolectric
                // it runs only when the main looper is idled, which Host.await does.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError != null) {
                            callback.handleError(finalError);
                        } else {
                            callback.handleReply(finalReply);
                        }
                    }
                });
            }
        });
    }

    /**
     * Example: name="a b", pwd=null gives "name=a+b&pwd=", with pairs in the map's iteration
     * order; a null or empty map gives "".
     */
    private static String encodeParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    // blocking; throws on a non-200 status
    private static String request(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The byte count, not the character count, is what fixed-length mode needs;
            // URL-encoded form text is ASCII, so the two match here.
            byte[] bytes = body.getBytes("UTF-8");
            // Sends a Content-Length and streams the body without buffering it; the stream fails
            // if the bytes written differ from this count.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // Blocks until the reply's status arrives; any status other than 200, even another
            // 2xx, becomes "HTTP 500 exception_error" style failure text.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Reads to end of stream in 4 KB chunks, so the whole reply is held in memory.
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                // Decoded as UTF-8 whatever charset the reply header names.
                return new String(buffer.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, after success or after any throw above.
            conn.disconnect();
        }
    }
}
