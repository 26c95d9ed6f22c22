/*
 * Posts a tracking event to the URL held in Sender's shared static field and turns the HTTP answer
 * into a WAResult. post opens a fresh HttpURLConnection on each call, writes the event's
 * toString() as UTF-8 JSON, reads the whole response body, then sets the result's code and
 * message. Socket timeouts become TimeoutException and any other failure becomes
 * ConnectionException. The streams and the connection are released in finally on every path.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.track.exception.ConnectionException;
import com.wa.sdk.wa.track.exception.TimeoutException;
import com.wa.sdk.wa.track.model.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends one event per call as a JSON POST over a new connection. A failure to send or read is
 * thrown to the caller; a server's error answer is returned in the WAResult.
 */
public class HttpSender extends Sender {

    /**
     * Connect timeout in milliseconds, passed to setConnectTimeout; the read timeout is fixed
     * separately at 8000 ms.
     */
    private int timeout;

    public HttpSender(final int timeout) {
        this.timeout = timeout;
    }

    @Override
    public WAResult post(Event event) throws ConnectionException, TimeoutException {
        WAResult result = new WAResult();
        HttpURLConnection httpConn = null;
        OutputStream out = null;
        InputStream in = null;
        ByteArrayOutputStream output = null;

        try {
            // mRequestURL is static in Sender, so the URL set through any Sender instance is the
            // one used here.
            URL url = new URL(this.mRequestURL);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("POST");
            httpConn.setConnectTimeout(this.timeout);
            httpConn.setReadTimeout(8000);
            httpConn.setRequestProperty("Content-Type", "application/json;charset=utf8");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);

            // The event's toString() is the request body; the same string is logged and then sent.
            String requestData = event.toString();
            LogUtil.d(WASdkConstants.TAG, new StringBuilder().append("WASdkTrack--url:").append(this.mRequestURL)
                    .append("\n eventName:").append(event.getEvent())
                    .append("\nRequest data: ").append(requestData)
                    .toString());

            // The body must be fully written and flushed before getResponseCode, which completes
            // the request and reads the status line.
            out = httpConn.getOutputStream();
            out.write(requestData.getBytes("UTF-8"));
            out.flush();

            // A 4xx or 5xx answer carries its body on the error stream.
            in = httpConn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? httpConn.getInputStream() : httpConn.getErrorStream();
            byte[] buff = new byte[16384];
            // Starts at one byte and grows as chunks of up to 16384 bytes are appended, until read
            // returns -1 at end of stream.
            output = new ByteArrayOutputStream(1);
            while (true) {
                int bytesRead = in.read(buff);
                if (bytesRead == -1) {
                    output.flush();
                    byte[] data = output.toByteArray();
                    String responseData = new String(data, "UTF-8");
                    result.setCode(httpConn.getResponseCode());
                    // Only a 200 keeps the server's status text as the message. Any other code,
                    // including another 2xx, has its body parsed as JSON and its errmsg field
                    // used, which gives an empty string if that key is absent. A body that isn't
                    // JSON throws and ends as a ConnectionException.
                    if (HttpURLConnection.HTTP_OK == result.getCode()) {
                        result.setMessage(httpConn.getResponseMessage());
                    } else {
                        JSONObject jsonObject = new JSONObject(responseData);
                        result.setMessage(jsonObject.optString("errmsg"));
                    }
                    break;
                }
                output.write(buff, 0, bytesRead);
            }
        } catch (SocketTimeoutException e) {
            result.setCode(0);
            result.setMessage(e.getMessage());
            throw new TimeoutException(e.getMessage(), e);
        } catch (Exception e) {
            result.setCode(0);
            result.setMessage(e.getMessage());
            throw new ConnectionException(e.getMessage(), e);
        } finally {
            // Each close is wrapped on its own so that one failing close doesn't skip the others
            // or the disconnect.
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (output != null)
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (httpConn != null)
                httpConn.disconnect();
        }
        return result;
    }

    private static String readFromStream(InputStream in) throws IOException {
        if (in == null)
            return "";

        ByteArrayOutputStream data = null;
        try {
            byte[] buff = new byte[2048];
            data = new ByteArrayOutputStream(1);
            while (true) {
                int bytesRead = in.read(buff);
                if (bytesRead == -1) {
                    data.flush();
                    byte[] bytes = data.toByteArray();
                    return new String(bytes, "UTF-8");
                }
                data.write(buff, 0, bytesRead);
            }
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }
}
