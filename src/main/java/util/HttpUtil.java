/*
 * Opens an HttpURLConnection with 10-second connect and read timeouts, sends a GET or a UTF-8 form
 * POST, and reads the body as UTF-8 text. Any non-2xx status becomes an IOException, and the
 * connection is disconnected either way. Calls block, so they belong off the main thread.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking HTTP calls that return the body text; failures throw.
 */
public class HttpUtil {

    private static final int TIMEOUT_MS = 10000;

    public static String get(String url) throws IOException {
        return read(open(url));
    }

    /** Form POST of key/value pairs given in turn: key1, value1, key2, value2, ... */
    public static String post(String url, String... keysAndValues) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        // Pairs are read two at a time, so an odd trailing key is dropped: with length 3, i=2
        // fails 3 < 3. A repeated key keeps its first position but takes the last value.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return post(url, params);
    }

    public static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            // Reading the code sends the request. Codes 200 to 299 pass; for example, 404 / 100 =
            // 4 is rejected with the URL in the message.
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + conn.getURL());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Disconnect runs on success and on every failure path.
            conn.disconnect();
        }
    }
}
