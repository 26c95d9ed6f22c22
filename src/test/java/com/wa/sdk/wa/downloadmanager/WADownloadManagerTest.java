/*
 * Runs the download manager against a local HTTP server started for each test. One route serves a
 * fixed body only when the expected auth header arrives; the other always answers 500 and counts
 * its hits. The download helper builds a request with that header, the default retry policy, a
 * file destination and a listener, then queues it on a new manager. It blocks on a latch that
 * either completion or failure releases, and the listener writes into a shared array that the
 * tests check against the file on disk and the hit counter.
 */
package com.wa.sdk.wa.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WADownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Response body, all zero unless a test marks bytes; its length is the Content-Length the
     * success route sends.
     */
    private final byte[] body = new byte[20000];
    private final AtomicInteger failedHits = new AtomicInteger();
    private HttpServer server;
    /**
     * Released once, by either the completion or the failure callback; JUnit makes a new instance
     * per test, so each test gets a fresh latch and result array.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private final int[] result = new int[3];   // completed id, failed code, last progress

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which download() reads back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/patch.apk", ex -> {
            boolean auth = "WA-Sdk-Patch".equals(ex.getRequestHeaders().getFirst("Auth-Token"));
            // A length of -1 sends no body; without the header the 403 lets the manager report a
            // failure instead of a file.
            ex.sendResponseHeaders(auth ? 200 : 403, auth ? body.length : -1);
            if (auth) ex.getResponseBody().write(body);
            ex.close();
        });
        server.createContext("/broken", ex -> {
            failedHits.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private File download(String path) throws Exception {
        File dest = new File(tmp.getRoot(), "download/p.apk");
        DownloadRequest request = new DownloadRequest(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + path))
                .addCustomHeader("Auth-Token", "WA-Sdk-Patch")
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(Uri.fromFile(dest))
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(new DownloadStatusListener() {
                    public void onDownloadComplete(int id) { result[0] = id; done.countDown(); }
                    public void onDownloadFailed(int id, int code, String msg) { result[1] = code; done.countDown(); }
                    // Keeps only the latest percentage, so after completion it should read 100.
                    public void onProgress(int id, long total, long got, int progress) { result[2] = progress; }
                });
        int id = new WADownloadManager(2).add(request);
        // Waits at most ten seconds; a request that never reports leaves the latch closed and the
        // test fails here.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // A fresh manager is expected to hand out 1 as the id of its first request.
        assertEquals(1, id);
        return dest;
    }

    @Test
    public void downloadsWithHeadersAndReportsCompletion() throws Exception {
        // One non-zero byte, so a file of zeros of the right length would not pass the comparison.
        body[123] = 7;
        File dest = download("/patch.apk");
        assertEquals(1, result[0]);
        assertEquals(100, result[2]);
        assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void retriesByPolicyThenFails() throws Exception {
        File dest = download("/broken");
        assertEquals(500, result[1]);
        assertEquals(2, failedHits.get());   // first try + the default policy's one retry
        assertFalse(dest.exists());
    }
}
