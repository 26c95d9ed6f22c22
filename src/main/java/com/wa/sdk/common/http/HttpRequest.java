/*
 * Sends form-encoded POST requests and returns the status code with the body as text.
 * getParamsString builds the body, encoding both keys and values in UTF-8. httpPostRequest writes
 * that body with 15-second connect and read timeouts. It then reads the response or error body and
 * disconnects, whatever happens. Connection and I/O failures propagate as IOException.
 */
package com.wa.sdk.common.http;

import com.wa.sdk.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form-encoded POST requests to the SDK server.
 */
public class HttpRequest {

    /**
     * In milliseconds, so 15 seconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    public static HttpResult<String> httpPostRequest(String tag, String url, Map<String, ?> params) throws IOException {
        String body = getParamsString(params, true, true);
        // LogUtil.d prints only in debug mode.
        LogUtil.d(tag, "HttpRequest--POST " + url + "\n" + body);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            // Without this the connection cannot send a request body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Blocks until the server answers, and throws IOException on a timeout.
            int code = conn.getResponseCode();
            // An error status still carries a body, read from the error stream.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The error stream can be null when an error response has no body; the result then
            // carries an empty string.
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            // The body is always decoded as UTF-8, whatever charset the server declares.
            String response = data.toString("UTF-8");
            LogUtil.d(tag, "HttpRequest--" + code + " " + response);
            return new HttpResult<>(code, response);
        } finally {
            // Runs on success and on any exception, so the connection is released either way.
            conn.disconnect();
        }
    }

    /**
     * "k1=v1&k2=v2" in the map's order; keys and values are URL-encoded (UTF-8) when asked.
     * A null value gives an empty one.
     */
    public static String getParamsString(Map<String, ?> params, boolean encodeKey, boolean encodeValue)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Follows the map's iteration order, so a LinkedHashMap keeps the insertion order and a
        // HashMap does not.
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            // Puts '&' before every entry except the first. For example, {a="x y", b=null} with
            // encoding gives "a=x+y&b=", because URLEncoder turns a space into '+'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encodeKey ? URLEncoder.encode(entry.getKey(), "UTF-8") : entry.getKey())
                    .append('=')
                    .append(encodeValue ? URLEncoder.encode(value, "UTF-8") : value);
        }
        return sb.toString();
    }
}
