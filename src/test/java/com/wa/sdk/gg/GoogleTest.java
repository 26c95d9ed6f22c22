/*
 * Tests Google login and Google Play Games achievements through the WA proxies on the game
 * example. Before each test the Google singletons and WALogin's initialised flag are reset and the
 * game is restarted. Tests put accounts on the device with hold, start a login or a game sign-in,
 * and answer the account chooser or a Play services error dialog. They then compare the codes
 * collected by callback, and the last success data, with Google's helpers and the SDK server's
 * records.
 */
package com.wa.sdk.gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.social.WAGoogleGameService;
import com.wa.sdk.gg.user.WAGGLogin;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.wa.user.WALogin;
import com.welneza.lordofstar.GameActivity;
import com.welneza.lordofstar.GameExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
	private static final String EMAIL = "hero@gmail.com";
	private GameActivity activity;
	private final List<Object> answers = new ArrayList<>();
	private Object data;

	/**
	 * Each callback appends the code on success or error, and "cancel" on cancel, to the shared
	 * answers list, so entries follow the order of the answers; data is replaced only on success.
	 */
	private <T> WACallback<T> callback() {
		return new WACallback<T>() {
			public void onSuccess(int code, String message, T result) {
				answers.add(code);
				data = result;
			}

			public void onCancel() {
				answers.add("cancel");
			}

			public void onError(int code, String message, T result, Throwable t) {
				answers.add(code);
			}
		};
	}

	/**
	 * Reads a private field declared on the object's own class; getDeclaredField does not search
	 * superclasses, so the field must be declared there.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Before
	public void start() throws Exception {
		// As in a new process: the Google singletons keep the client of the first activity they served,
		// and the WA login its first storage.
		for (Class<?> c : new Class<?>[] {WAGGLogin.class, WAGoogleGameService.class}) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Resetting mInitialized makes WALogin set itself up again for this test's activity.
		Field login = WALogin.class.getDeclaredField("mInitialized");
		login.setAccessible(true);
		login.set(null, false);
		activity = GameExample.startGame().get();
	}

	/** The device holds this Google account. */
	private void hold(String email) {
		AccountManager.get(activity).addAccountExplicitly(new Account(email, "com.google"), null, null);
	}

	/** Plays the user in the device's account chooser that the login started. */
	private void choose(int result, String email) throws Exception {
		// Takes the next activity started for a result, which is the chooser, and hands the
		// activity a result carrying the chosen account name, then settles twice.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, result, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
		GameExample.settle();
		GameExample.settle();
	}

	private WALoginResult googleLogin(String email) throws Exception {
		WAUserProxy.login(activity, "GOOGLE", callback(), null);
		GameExample.settle();
		choose(Activity.RESULT_OK, email);
		// Returns the last success data, which belongs to this login only if it succeeded.
		return (WALoginResult) data;
	}

	@Test
	public void googleLoginLogsInToTheSdkWithTheGoogleIdAndToken() throws Exception {
		hold(EMAIL);
		WALoginResult r = googleLogin(EMAIL);
		// Exactly one answer, 200, shows the callback ran once.
		assertEquals(List.of(200), answers);
		String googleId = GoogleAuthUtil.getAccountId(activity, EMAIL);
		assertEquals(googleId, r.getPlatformUserId());
		assertEquals(GoogleAuthUtil.getToken(activity, new Account(EMAIL, "com.google"), "oauth2:https://www.googleapis.com/auth/plus.login"),
				r.getPlatformToken());
		SdkServer server = SdkServer.start();
		// The SDK server maps the returned SDK token to the user id and records the Google id
		// under that user's GOOGLE account.
		assertEquals(r.getUserId(), server.tokens.get(r.getToken()));
		assertEquals(googleId, server.accounts.get(r.getUserId()).get("GOOGLE"));

		WAUserProxy.getAccountInfo(activity, "GOOGLE", callback());
		assertEquals(googleId, ((WAUser) data).getId());
		assertEquals("hero", field(data, "name"));
	}

	@Test
	public void cancellingTheSignInCancelsTheLogin() throws Exception {
		hold(EMAIL);
		WAUserProxy.login(activity, "GOOGLE", callback(), null);
		GameExample.settle();
		choose(Activity.RESULT_CANCELED, null);
		assertEquals(List.of("cancel"), answers);
	}

	@Test
	public void cancellingPlayServicesErrorDialogCancelsTheLoginOnce() throws Exception {
		hold(EMAIL);
		WAUserProxy.login(activity, "GOOGLE", callback(), null);
		GameExample.settle();
		// A SERVICE_MISSING failure makes the login show Play services' error dialog; cancelling
		// it must leave exactly one "cancel" in answers.
		WAGGLogin.getInstance().onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
		ShadowDialog.getLatestDialog().cancel();
		GameExample.settle();
		assertEquals(List.of("cancel"), answers);
	}

	@Test
	public void cachedSdkSessionIsSentOnlyForTheSameGoogleAccount() throws Exception {
		hold(EMAIL);
		WALoginResult first = googleLogin(EMAIL);
		// Debug mode makes the SDK log its requests, so initRequest can find the init call in the
		// logs cleared just before each login.
		LogUtil.setDebugMode(true);
		ShadowLog.clear();
		googleLogin(EMAIL);
		// A second login with the same account sends the first session's token as ghwToken; after
		// switching to another account, the init request carries no ghwToken.
		assertTrue(initRequest().contains("ghwToken=" + first.getToken()));

		hold("other@gmail.com");
		ShadowLog.clear();
		googleLogin("other@gmail.com");
		assertFalse(initRequest().contains("ghwToken"));
		LogUtil.setDebugMode(false);
	}

	private static String initRequest() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains("/v2/init.do")) {
				return item.msg;
			}
		}
		// When no init request was logged, the empty string makes the contains checks false.
		return "";
	}

	@Test
	public void playGamesAchievementsChangeOnceSignedIn() throws Exception {
		hold(EMAIL);
		WASocialProxy.unlockAchievement("GOOGLE", "first_victory", callback());
		WASocialProxy.increaseAchievement("GOOGLE", "star_collector", 1, callback());
		WASocialProxy.setStepsAchievement("GOOGLE", "star_collector", 1, callback());
		WASocialProxy.revealAchievement("GOOGLE", "hidden_ace", callback());
		WASocialProxy.loadAchievements("GOOGLE", true, callback());
		// Before signInGame each achievement call answers -202. displayAchievement returns -202
		// without a callback and -605 with one.
		assertEquals(List.of(-202, -202, -202, -202, -202), answers);
		assertEquals(-202, WASocialProxy.displayAchievement(activity, "GOOGLE"));
		assertEquals(-605, WASocialProxy.displayAchievement(activity, "GOOGLE", callback()));
		answers.clear();

		WASocialProxy.signInGame(activity, "GOOGLE", callback());
		assertEquals("hero", field(data, "displayName"));
		WASocialProxy.unlockAchievement("GOOGLE", "first_victory", callback());
		WASocialProxy.increaseAchievement("GOOGLE", "star_collector", 4, callback());
		WASocialProxy.setStepsAchievement("GOOGLE", "star_collector", 10, callback());
		WASocialProxy.revealAchievement("GOOGLE", "hidden_ace", callback());
		WASocialProxy.loadAchievements("GOOGLE", true, callback());
		// Six 200s come back: the sign-in plus the five achievement calls. data now holds the
		// loadAchievements result.
		assertEquals(List.of(200, 200, 200, 200, 200, 200), answers);
		StringBuilder states = new StringBuilder();
		for (Object a : (List<?>) field(data, "achievements")) {
			states.append(field(a, "achievementId")).append('=').append(field(a, "state")).append('/').append(field(a, "currentSteps")).append(' ');
		}
		// Each entry reads as id=state/currentSteps; star_collector shows 10 steps, because 4 were
		// added and then the steps were set to 10.
		assertEquals("first_victory=0/0 star_collector=0/10 hidden_ace=1/0 ", states.toString());

		assertEquals(200, WASocialProxy.displayAchievement(activity, "GOOGLE"));
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void cancellingPlayServicesErrorDialogCancelsTheGameSignInOnce() throws Exception {
		hold(EMAIL);
		WASocialProxy.signInGame(activity, "GOOGLE", callback());
		// Two sign-ins are started before the failure, yet cancelling the dialog answers "cancel"
		// only once.
		WASocialProxy.signInGame(activity, "GOOGLE", callback());
		answers.clear();
		WAGoogleGameService.getInstance().onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
		ShadowDialog.getLatestDialog().cancel();
		GameExample.settle();
		assertEquals(List.of("cancel"), answers);
	}

	@Test
	public void achievementStatusCodesMapToSdkCodes() throws Exception {
		hold("rival@gmail.com");
		WASocialProxy.signInGame(activity, "GOOGLE", callback());
		WASocialProxy.unlockAchievement("GOOGLE", "no_such", callback());
		WASocialProxy.unlockAchievement("GOOGLE", "star_collector", callback());
		WASocialProxy.increaseAchievement("GOOGLE", "first_victory", 1, callback());
		WASocialProxy.setStepsAchievement("GOOGLE", "star_collector", 10, callback());
		WASocialProxy.increaseAchievement("GOOGLE", "star_collector", 1, callback());
		// In order: sign-in 200, unlocking no_such -602, unlocking star_collector -604, increasing
		// first_victory -601, setting star_collector's steps 200, increasing star_collector
		// further -603.
		assertEquals(List.of(200, -602, -604, -601, 200, -603), answers);
	}

	@Test
	public void installReportCarriesTheAdvertisingId() throws Exception {
		// The advertising id is read on a separate thread, since the Play services client must not
		// be called on the main thread; the last report the SDK server received carries it as
		// adsId.
		String adId = Executors.newSingleThreadExecutor().submit(() -> AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()).get();
		List<Map<String, String>> reports = SdkServer.start().reports;
		assertEquals(adId, reports.get(reports.size() - 1).get("adsId"));
	}
}
