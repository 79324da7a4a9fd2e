/*
 * Turns the fields of an HttpParams into a UTF-8 form body, posts it once with 15-second connect
 * and read timeouts, and gives back the reply's text. Any outcome other than a 2xx reply that is
 * read in full yields "".
 */
package com.bt.http;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import newsdk.base.PlatformUtil;

/** A blocking HTTP client: run it off the main thread. */
public class HttpClient {
    /**
     * The class has no instance fields, so this one instance can be shared by all callers and
     * threads.
     */
    private static final HttpClient DEFAULT = new HttpClient();
    private static final int TIMEOUT_MS = 15000;

    public static HttpClient defaultClient() {
        return DEFAULT;
    }

    /** Posts params form-encoded (UTF-8); the answer's body, or "" on any failure. */
    public String httpPost(String url, HttpParams params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> field : params.fields.entrySet()) {
                // The '&' goes only between pairs, so {a:"1", b:null} becomes "a=1&b=".
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = field.getValue() == null ? "" : field.getValue();
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
            }
            // URLEncoder output is plain ASCII, so this byte count equals the form's length in
            // characters.
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "close");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length header and streams the body, so exactly body.length bytes
            // must be written.
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // Integer division maps 200 to 299 onto 2; for example, 404 / 100 = 4, so the method
            // gives "".
            if (conn.getResponseCode() / 100 != 2) {
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(PlatformUtil.readAll(in), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path, including the early returns and the catch.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
