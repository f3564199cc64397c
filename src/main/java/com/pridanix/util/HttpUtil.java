/*
 * Asynchronous HTTP GET. sendGetRequest builds the final URL with buildUrl on the caller's thread.
 * It then opens the connection on a new thread, reads the whole body with readAll, and hands the
 * body to the callback. The callback always runs on that worker thread, never on the UI thread, so
 * callers must post UI work themselves. No state is shared apart from the timeout constant.
 */
package com.pridanix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {
    private static final int TIMEOUT_MS = 15000;

    /**
     * GETs url with the params as a UTF-8 encoded query on a new thread, then passes the body and
     * status to the callback; status -1 and the exception text when no reply came.
     */
    public static void sendGetRequest(final String url, final Map<String, Object> params,
                                      final HttpCallback callback) {
        // The URL is built before the thread starts, so an encoding failure is thrown to the
        // caller and never reaches the callback.
        final String fullUrl = buildUrl(url, params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(fullUrl).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    int statusCode = conn.getResponseCode();
                    // For 4xx and 5xx the body comes from the error stream, because getInputStream
                    // throws for those codes. getErrorStream can be null when there is no body,
                    // which gives an empty string. For example, a 404 with an HTML page passes
                    // that page, 404 and a null error to the callback.
                    InputStream in = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST ? conn.getErrorStream() : conn.getInputStream();
                    String body = in == null ? "" : readAll(in);
                    callback.response(body, statusCode, null);
                } catch (IOException e) {
                    // Connection failures, timeouts and read errors report status -1 with a null
                    // body.
                    callback.response(null, -1, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String buildUrl(String url, Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // The separator depends on whether the URL already has a query. For example, a.com/p?x=1
        // with {y=2} becomes a.com/p?x=1&y=2.
        sb.append(url.contains("?") ? '&' : '?');
        boolean first = true;
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                // Null values are sent as key= rather than left out. Pairs follow the map's own
                // iteration order. URLEncoder uses form encoding, so a space becomes +.
                Object value = entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
