/*
 * Runs HttpRequest.httpPostRequest against a local JDK HttpServer that echoes each request body.
 * It checks how the parameters are form-encoded and that the body of a 500 response is read just
 * like a 200 one.
 */
package com.wa.sdk.common.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class HttpRequestTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the base URL is built from the port actually
        // bound once the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echoes the request body; /err answers it with status 500.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status = exchange.getRequestURI().getPath().equals("/err") ? 500 : 200;
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postsFormParametersAndReadsErrorBodies() throws Exception {
        // A TreeMap keeps keys sorted, so the encoded body has a fixed order, with appId before
        // name.
        Map<String, Object> params = new TreeMap<>();
        params.put("appId", 1001);
        params.put("name", "a b&c");

        HttpResult<String> ok = HttpRequest.httpPostRequest("test", base + "/ok", params);
        assertEquals(200, ok.getResponseCode());
        // The space becomes + and the & becomes %26, so "a b&c" is sent as a+b%26c and the echo
        // returns the same text.
        assertEquals("appId=1001&name=a+b%26c", ok.getResponseData());

        HttpResult<String> err = HttpRequest.httpPostRequest("test", base + "/err", params);
        assertEquals(500, err.getResponseCode());
        assertEquals("appId=1001&name=a+b%26c", err.getResponseData());
    }
}
