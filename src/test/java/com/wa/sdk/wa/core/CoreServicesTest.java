/*
 * Robolectric tests for the SDK core against the local SdkServer: online parameters and the update
 * link, the test device flag, client id, crash files and their upload, install campaign reports,
 * and debug mode reaching other components. newProcess() clears six singletons by reflection, so
 * calling start() after it runs the game as a relaunch that still has the earlier preferences and
 * files. The server object records what it receives (reports, crashes) and holds the data it
 * serves, and the tests check both sides. Setup resets the server and mounts external storage
 * before the first start; tearDown turns debug mode off.
 */
package com.wa.sdk.wa.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.welneza.lordofstar.GameActivity;
import com.welneza.lordofstar.GameExample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private SdkServer server;
	private GameActivity game;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		// The same server object is returned by every start() call, so it is reset before each
		// test.
		server.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		newProcess();
	}

	@After
	public void tearDown() {
		WACoreProxy.setDebugMode(false);
	}

	/** As in a new process: the core singletons forget the application of their first start. */
	private static void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] {WASdkProperties.class, WACrashHandler.class, WASdkOnlineParameter.class,
				WACampaignHelper.class, WALogcat.class, WANetworkManager.class}) {
			// WANetworkManager keeps its singleton in sInstance, the other five in mInstance.
			Field f = c.getDeclaredField(c == WANetworkManager.class ? "sInstance" : "mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Every simulated process starts with a default handler that does nothing.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
	}

	private void start() throws Exception {
		game = GameExample.startGame().get();
		GameExample.settle();
	}

	private boolean logButtonShown() {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
			if (v instanceof Button && "LOG".equals(((Button) v).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	/** deeplinkType and deeplink of each install report the server got. */
	private String reports() {
		List<String> r = new ArrayList<>();
		for (Map<String, String> p : server.reports) {
			// A report with deeplinkType 0 and an empty deeplink becomes "0 ", which is why the
			// checks expect "[0 ]".
			r.add(p.get("deeplinkType") + " " + p.get("deeplink"));
		}
		return r.toString();
	}

	private void referrer(String referrer) throws Exception {
		// Google Play's broadcast, handed as the device does to the receivers that the manifest declares for it
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
		// Only receivers the manifest declares for this action are found; each is built with its
		// no-argument constructor and called directly.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		GameExample.settle();
	}

	private String[] crashFiles(String dir) {
		String[] names = new File(FileUtil.getExternalCacheDir(app), dir).list();
		// File.list() gives no set order, so names are sorted to make the checks and [0] stable.
		Arrays.sort(names);
		return names;
	}

	@Test
	public void onlineParametersAreCachedAndGiveTheUpdateLink() throws Exception {
		start();
		String link = server.data.getJSONObject("onlineParameters").getString("cpsDownloadUrl");
		SharedPreferences config = app.getSharedPreferences("wa_sdk_config", 0);
		// The cached download URL key ends with the channel, so one is kept per channel.
		assertEquals(link, config.getString("wa_sdk_cps_download_url_" + WASdkProperties.getInstance().getChannel(), null));
		// The heartbeat time is stored as an int under its own key.
		assertEquals(90000, config.getInt("wa_sdk_track_heartbeat_time", 0));
		List<String> answers = new ArrayList<>();
		WACommonProxy.getAppUpdateLink(new WACallback<String>() {
			public void onSuccess(int code, String msg, String url) { answers.add(code + " " + url); }
			public void onCancel() { answers.add("cancel"); }
			public void onError(int code, String msg, String url, Throwable t) { answers.add(code + " " + msg); }
		});
		GameExample.settle();
		// The link served as an online parameter comes back with code 200.
		assertEquals("[200 " + link + "]", answers.toString());
		assertFalse(WASdkProperties.getInstance().isDebugMode());
	}

	@Test
	public void testDeviceFlagTurnsDebugModeOn() throws Exception {
		start();
		// The client id is added to the server's test devices, and the restart picks it up,
		// turning debug mode on.
		server.testDevices.add(WASdkProperties.getInstance().getClientId());
		newProcess();
		start();
		assertTrue(WASdkProperties.getInstance().isDebugMode());
		assertTrue(logButtonShown());
	}

	@Test
	public void clientIdStaysTheSameAcrossStarts() throws Exception {
		start();
		String id = WASdkProperties.getInstance().getClientId();
		// ANDROID_ID is changed between starts; the 32-character id stays the same anyway.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		newProcess();
		start();
		assertEquals(32, id.length());
		assertEquals(id, WASdkProperties.getInstance().getClientId());
	}

	@Test
	public void crashIsWrittenAndUploadedOnTheNextStart() throws Exception {
		start();
		Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
		crashing.start();
		crashing.join();
		// One crash leaves a readable log under log/crash and a separate file under crash/cache
		// that waits to be uploaded.
		String log = crashFiles("log/crash")[0];
		assertTrue(new String(Files.readAllBytes(new File(FileUtil.getExternalCacheDir(app), "log/crash/" + log).toPath()))
				.contains("IllegalStateException: boom"));
		assertEquals(1, crashFiles("crash/cache").length);
		newProcess();
		start();
		assertEquals(1, server.crashes.size());
		assertTrue(server.crashes.get(0).get("exceptionInfo").contains("IllegalStateException: boom"));
		// After the next start has uploaded it, the cache file is gone.
		assertEquals(0, crashFiles("crash/cache").length);
	}

	@Test
	public void installCampaignIsReportedOnceAndOnReferrer() throws Exception {
		start();
		newProcess();
		start();
		// Two starts give one report, of type 0 with an empty deeplink.
		assertEquals("[0 ]", reports());
		referrer("utm_source=google&utm_campaign=spring");
		// The referrer adds a type 2 report whose deeplink is the full referrer string.
		assertEquals("[0 , 2 utm_source=google&utm_campaign=spring]", reports());
	}

	@Test
	public void debugModeReachesEveryCoreComponent() throws Exception {
		start();
		WACoreProxy.setDebugMode(true);
		assertTrue(LogUtil.isDebugMode());
		assertTrue(logButtonShown());
		// Debug mode shows up in the calls lists kept by the AppsFlyerLib and Chartboost classes.
		assertTrue(AppsFlyerLib.calls.contains("setDebugLog true"));
		assertTrue(Chartboost.calls.contains("setLoggingLevel ALL"));
	}

	/** 200 and 4022 (a repeat) delete the cache file; any other code keeps it for the next scan. */
	@Test
	public void crashReportIsDeletedOrKeptByResultCode() throws Exception {
		File dir = new File(FileUtil.getExternalCacheDir(app), "crash/cache");
		dir.mkdirs();
		String crash = "{\"sdk\":{\"clientId\":\"c1\"},\"timestamp\":100,\"exception\":\"boom\"}";
		Files.write(new File(dir, "crash_1.cache").toPath(), crash.getBytes());
		Files.write(new File(dir, "crash_2.cache").toPath(), crash.getBytes());
		// crash_1 and crash_2 have the same content; crash_3 has no exception field.
		Files.write(new File(dir, "crash_3.cache").toPath(), "{\"sdk\":{\"clientId\":\"c1\"},\"timestamp\":200}".getBytes());
		start();
		// The first start removes only crash_1.
		assertEquals("[crash_2.cache, crash_3.cache]", Arrays.toString(crashFiles("crash/cache")));
		WACrashHandler.getInstance().initialize(game);
		GameExample.settle();
		// A second scan removes crash_2, whose content repeats crash_1.
		assertEquals("[crash_3.cache]", Arrays.toString(crashFiles("crash/cache")));
		WACrashHandler.getInstance().initialize(game);
		GameExample.settle();
		assertEquals("[crash_3.cache]", Arrays.toString(crashFiles("crash/cache")));
		// crash_3 is still there after a third scan, and the server has stored a single crash in
		// all.
		assertEquals(1, server.crashes.size());
	}

	/** A report cached by a failed send goes again until the server takes it; a sent type is never sent again. */
	@Test
	public void campaignSendFlagsStopFurtherReports() throws Exception {
		SharedPreferences campaign = app.getSharedPreferences("sp_campaign_cache", 0);
		// Seeded state: not a first launch, type 2 already sent, and a type 0 report cached with
		// sendSeq 1.
		campaign.edit().putBoolean("is_first_launch", false).putBoolean("send_flag_2", true)
				.putString("deeplink_type_0", "{\"deeplinkType\":0,\"deeplink\":\"\",\"sendSeq\":1}").commit();
		start();
		referrer("utm_source=later");
		// Only the cached type 0 report reaches the server; the referrer is not reported because
		// its type's send flag is set.
		assertEquals("[0 ]", reports());
		assertEquals("1", server.reports.get(0).get("sendSeq"));
		// Once the server accepts it, type 0 is flagged as sent and its cache entry is removed.
		assertTrue(campaign.getBoolean("send_flag_0", false));
		assertFalse(campaign.contains("deeplink_type_0"));
		newProcess();
		start();
		// A further start sends no more reports.
		assertEquals(1, server.reports.size());
	}
}
