/*
 * Tests the update screen that GameSDK.updateApplication opens. The screen downloads the APK into
 * the device's download folder, shows progress and starts the package installer, or shows a retry
 * text when the download fails. Files come from a fixed-port address or from a small HttpServer
 * started by serve(), which can omit the length or fail one numbered request. The download runs in
 * the background, so the tests poll with settle(), and removeFiles() deletes the APK after each
 * test so no test inherits another's file.
 */
package com.welneza.lordofstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melnevio.sdk.GameSDK;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	/**
	 * Texts handed to the screen: the progress title format and the text shown for an empty
	 * address.
	 */
	private static final String LANG = "{\"downLoading\":\"Downloading %d%%\",\"nullUrl\":\"No update address\"}";
	/** The device's download folder, as a device has it. */
	private final File folder = new File("/sdcard/download");
	/**
	 * The name carries the version "2.0" that update() passes.
	 */
	private final File apk = new File(folder, "slg_update_2.0.apk");
	private HttpServer server;

	@After
	public void removeFiles() {
		apk.delete();
		// The same path with "0" appended is removed too, so nothing left by one download reaches
		// the next test.
		new File(apk.getPath() + "0").delete();
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * 100 KiB from a Random seeded with 7, so every call returns the same bytes and a download can
	 * be compared with a fresh call.
	 */
	private static byte[] body() {
		byte[] body = new byte[100 * 1024];
		new Random(7).nextBytes(body);
		return body;
	}

	/** Serves body from a server of its own: without a length when chunked; its request number failing answers 500. */
	private String serve(final byte[] body, final boolean chunked, final int failing) throws IOException {
		// A one-element array lets the handler count requests; counting starts at 1, so failing
		// set to 0 never fails a request.
		final int[] requests = {0};
		// Port 0 takes a free port, which is read back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				if (++requests[0] == failing) {
					ex.sendResponseHeaders(500, -1);
				} else {
					// A length of 0 makes HttpServer send the body chunked with no length; the -1
					// above sends the 500 with no body.
					ex.sendResponseHeaders(200, chunked ? 0 : body.length);
					ex.getResponseBody().write(body);
				}
				ex.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk";
	}

	private UpdateActivity update(String url) throws Exception {
		GameActivity game = GameExample.startGame().get();
		GameSDK.updateApplication(url, "2.0", LANG);
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(UpdateActivity.class, started).setup().get();
	}

	/** Waits until the screen shows its retry text, then a little longer for the download to end. */
	private UpdateActivity failed(String url) throws Exception {
		UpdateActivity screen = update(url);
		// Each settle() sleeps ten times 50 ms, so 100 tries wait at least 50 s for the retry
		// toast.
		for (int i = 0; i < 100 && !"reTry".equals(ShadowToast.getTextOfLatestToast()); i++) {
			GameExample.settle();
		}
		GameExample.settle();
		assertEquals("reTry", ShadowToast.getTextOfLatestToast());
		return screen;
	}

	/** Waits for the download and returns the installer intent the screen started. */
	private Intent installed(UpdateActivity screen) throws Exception {
		Intent next = null;
		// Polls the same way and returns null if the installer never starts.
		for (int i = 0; i < 100 && next == null; i++) {
			GameExample.settle();
			next = shadowOf(screen).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void downloadsTheApkWithProgressThenStartsTheInstallerAndSkipsAFinishedFile() throws Exception {
		folder.mkdirs();
		byte[] body = new byte[300 * 1024];
		new Random(7).nextBytes(body);
		File served = File.createTempFile("lordofstar", ".apk");
		Files.write(served.toPath(), body);
		// The temp file's absolute path is appended to /files on port 18765.
		String url = "http://127.0.0.1:18765/files" + served.getAbsolutePath();

		UpdateActivity screen = update(url);
		Intent install = installed(screen);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(body, Files.readAllBytes(apk.toPath()));
		assertEquals("Downloading 100%", screen.getTitle().toString());
		// 300 KiB shows as 300KB of 300KB.
		assertEquals("300KB/300KB", ((TextView) screen.findViewById(screen.getResID("textView1", "id"))).getText().toString());

		long written = apk.lastModified();
		// The file's time is moved back a minute; it is still exactly that after the second
		// update, so the finished file went to the installer without being rewritten.
		apk.setLastModified(written - 60000);
		assertEquals(Intent.ACTION_VIEW, installed(update(url)).getAction());
		assertEquals(written - 60000, apk.lastModified());
		served.delete();
	}

	@Test
	public void anEmptyUrlShowsItsTextAndDownloadsNothing() throws Exception {
		UpdateActivity screen = update("");
		GameExample.settle();
		assertEquals("No update address", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(apk.exists());
	}

	@Test
	public void anUnreachableAddressShowsRetryAndStartsNoInstaller() throws Exception {
		folder.mkdirs();
		assertNull(shadowOf(failed("http://127.0.0.1:1/update.apk")).getNextStartedActivity());
	}

	@Test
	public void aFileTheServerLacksShowsRetryAndStartsNoInstaller() throws Exception {
		folder.mkdirs();
		assertNull(shadowOf(failed("http://127.0.0.1:18765/files/tmp/lordofstar-missing.apk")).getNextStartedActivity());
		assertFalse(apk.exists());
	}

	@Test
	public void aFailedBlockEndsTheDownloadAndTheNextUpdateInstalls() throws Exception {
		folder.mkdirs();
		// The second request answers 500, so the download takes more than one request, and it
		// stops at the failed one, leaving no APK.
		String url = serve(body(), false, 2);
		assertNull(shadowOf(failed(url)).getNextStartedActivity());
		assertFalse(apk.exists());
		// The server has counted past the failing request, so the next update downloads the whole
		// file and installs it.
		assertEquals(Intent.ACTION_VIEW, installed(update(url)).getAction());
		assertArrayEquals(body(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aFileServedWithoutALengthIsDownloadedWhole() throws Exception {
		folder.mkdirs();
		assertEquals(Intent.ACTION_VIEW, installed(update(serve(body(), true, 0))).getAction());
		assertArrayEquals(body(), Files.readAllBytes(apk.toPath()));
	}
}
