/*
 * Checks how track events reach the local track server and the shadowed analytics libraries. It
 * covers game calls through the game SDK, startup and session events driven by the activity
 * lifecycle, an offline disk cache, name prefixing and per-channel disabling. Each test clears two
 * singletons by reflection, restarts the server and the game, and initialises the SDK. events()
 * settles the main thread and filters the server's received events by name, and calling start()
 * again inside a test stands for a new process start.
 */
package com.wa.sdk.wa.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.melnevio.sdk.GameSDK;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.track.exception.ConnectionException;
import com.wa.sdk.wa.track.model.Event;
import com.welneza.lordofstar.GameActivity;
import com.welneza.lordofstar.GameExample;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
	private SdkServer server;
	private ActivityController<GameActivity> game;

	@Before
	public void start() throws Exception {
		// As in a new process: the tracker and the network watch keep the application of their first start.
		for (Object[] s : new Object[][] {{WATrackApi.class, "mInstance"}, {WANetworkManager.class, "sInstance"}}) {
			Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
			f.setAccessible(true);
			// Setting the static field to null makes the next lookup build the instance again with
			// the new application.
			f.set(null, null);
		}
		server = SdkServer.start();
		server.reset();
		AppsFlyerLib.calls.clear();
		CBAnalytics.calls.clear();
		game = GameExample.startGame();
		GameSDK.initSDK();
	}

	/** The events the track server got, by name. */
	private List<JSONObject> events(String name) throws Exception {
		GameExample.settle();
		List<JSONObject> found = new ArrayList<>();
		// Walks a copy of the server's list, taken after settling.
		for (JSONObject e : new ArrayList<>(server.events)) {
			if (e.getString("event").equals(name)) {
				found.add(e);
			}
		}
		return found;
	}

	private JSONObject context(String name) throws Exception {
		// The context object of the first matching event; throws if none arrived.
		return events(name).get(0).getJSONObject("context");
	}

	@Test
	public void gameEventsCarryTheRoleDataAndTheUserIdToTheTrackServerAndAppsFlyer() throws Exception {
		// The account user id comes from the core proxy, while the game user and server ids come
		// from the game SDK; every event below must carry all three.
		WACoreProxy.setUserId("u9");
		GameSDK.setServerId(3);
		GameSDK.setUserId(77);
		GameSDK.setLevel(5);
		GameSDK.sendImportUserEvent(true);
		GameSDK.sendCreateUserEvent("Bob", 1700000000L, 50);
		GameSDK.sendGuideFinishEvent(11L);
		GameSDK.sendPrestigeAchieveEvent(12L);
		GameSDK.sendLevelAchievedEvent(6);
		for (String name : new String[] {"ghw_user_import", "ghw_user_create", "ghw_self_guide", "ghw_self_prestige", "ghw_level_achieved"}) {
			JSONObject e = events(name).get(0);
			// The event name is the failure message, so a mismatch tells which event lacked the
			// ids.
			assertEquals(name, "u9 77 3", e.getString("userId") + " " + e.getString("gameUserId") + " " + e.getString("serverId"));
		}
		// Set by sendImportUserEvent(true).
		assertEquals(1, context("ghw_user_import").getInt("isFirstEnter"));
		JSONObject created = events("ghw_user_create").get(0), create = created.getJSONObject("context");
		// The level reads 5 from setLevel, not the 6 sent later, because the create event was sent
		// before the level event.
		assertEquals("Bob 1700000000 50 5", create.getString("nickname") + " " + create.getLong("registerTime") + " "
				+ create.getInt("gameGold") + " " + create.getInt("level"));
		String sign = created.getString("appId") + "lordofstarkeyu93" + created.getString("deviceId");
		// Recomputes the sign as MD5 over appId, the app key and deviceId; %032x keeps leading
		// zeros so the hex always has 32 digits.
		assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sign.getBytes()))),
				create.getString("osign"));
		assertEquals(11, context("ghw_self_guide").getLong("user-define-finishTime"));
		assertEquals(12, context("ghw_self_prestige").getLong("user-define-ahieveTime"));
		assertEquals(6, context("ghw_level_achieved").getInt("level"));
		// The recorded calls are the failure message, so a miss shows what was sent instead.
		assertTrue(AppsFlyerLib.calls.toString(), AppsFlyerLib.calls.stream().anyMatch(c -> c.startsWith("trackEvent af_level_achieved") && c.contains("af_level=6")));
		// The level event reaches this library exactly once, with the level 6 sent above.
		assertEquals("[trackLevelInfo ghw_level_achieved HIGHEST_LEVEL_REACHED 6 ghw_level_achieved]", CBAnalytics.calls.toString());
	}

	@Test
	public void startupAtStartAndASessionFromTheFirstStartToTheLastStop() throws Exception {
		assertEquals(1, events("ghw_startup").size());
		// Pausing and stopping the only activity ends the session, which sends the closing session
		// event.
		game.pause().stop();
		List<JSONObject> sessions = events("ghw_session");
		assertEquals(2, sessions.size());
		JSONObject begin = sessions.get(0).getJSONObject("context");
		JSONObject end = sessions.get(1).getJSONObject("context");
		// sessionType 0 marks the begin event and 1 the end; both carry the same startTime, which
		// ties them to one session.
		assertEquals("0 1", begin.getInt("sessionType") + " " + end.getInt("sessionType"));
		assertEquals(begin.getLong("startTime"), end.getLong("startTime"));
		assertTrue(sessions.get(1).getString("eventOrder").startsWith("h"));
	}

	@Test
	public void anEventSentOfflineIsCachedOnDiskAndSentAtTheNextStart() throws Exception {
		Activity activity = game.get();
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the tracker treats the device as offline, so the event goes to a
		// .cache file instead of the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		GameSDK.sendGuideFinishEvent(21L);
		File cache = new File(FileUtil.getExternalCacheDir(activity), "track/event");
		assertTrue(events("ghw_self_guide").isEmpty());
		assertEquals(1, cache.list((d, n) -> n.endsWith(".cache")).length);
		shadowOf(cm).setActiveNetworkInfo(online);
		// Coming back online and announcing it does not flush the cache on its own, as the next
		// assertion shows.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(events("ghw_self_guide").isEmpty());
		// A second start, with singletons cleared as for a new process, sends the cached event and
		// deletes its file.
		start();
		assertEquals(21, context("ghw_self_guide").getLong("user-define-finishTime"));
		assertEquals(0, cache.list((d, n) -> n.endsWith(".cache")).length);
	}

	@Test
	public void aBuiltInNameIsKeptAndACustomNameGetsTheSelfPrefix() throws Exception {
		// A name already carrying the built-in prefix is sent unchanged, while a bare name gets
		// the self prefix, so level_up becomes ghw_self_level_up.
		new WAEvent.Builder().setDefaultEventName("ghw_login").build().track(game.get());
		new WAEvent.Builder().setDefaultEventName("level_up").build().track(game.get());
		assertEquals(1, events("ghw_login").size());
		assertEquals(1, events("ghw_self_level_up").size());
	}

	@Test
	public void aDisabledChannelDoesNotGetTheEvent() throws Exception {
		// Disabling the track-server channel keeps the login event off the server, but AppsFlyer
		// still gets it; disabling AppsFlyer does the reverse for the payment.
		new WAEvent.Builder().setDefaultEventName("ghw_login").disableChannel("WINGA").build().track(game.get());
		new WAEvent.Builder().setDefaultEventName("ghw_payment").disableChannel("APPSFLYER").build().track(game.get());
		assertTrue(events("ghw_login").isEmpty());
		assertEquals(1, events("ghw_payment").size());
		assertTrue(AppsFlyerLib.calls.stream().anyMatch(c -> c.startsWith("trackEvent af_login")));
		assertFalse(AppsFlyerLib.calls.stream().anyMatch(c -> c.startsWith("trackEvent af_purchase")));
	}

	@Test
	public void anErrorAnswerComesBackWithItsStatus() throws Exception {
		// Posts straight to a path the local server answers with 404, and the status comes back in
		// the response rather than as an exception.
		HttpSender sender = new HttpSender(8000);
		sender.setRequestURL("http://127.0.0.1:" + SdkServer.PORT + "/track/v2.do");
		assertEquals(404, new Event("1001", sender, "ghw_login").post().getCode());
	}

	@Test(expected = ConnectionException.class)
	public void anAddressWithoutSchemeIsAConnectionError() throws Exception {
		HttpSender sender = new HttpSender(8000);
		// Without a scheme the address cannot be opened, and post() raises ConnectionException.
		sender.setRequestURL("127.0.0.1:" + SdkServer.PORT + "/track/v3.do");
		new Event("1001", sender, "ghw_login").post();
	}
}
