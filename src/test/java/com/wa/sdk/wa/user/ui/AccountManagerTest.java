/*
 * Drives the account screen and the user proxies against the local SDK server. Each test checks
 * what the screen shows, what the server stores and which codes the callbacks report. Every test
 * begins from start(), which resets the server, launches the game and creates a fresh account with
 * nothing bound. No device loop runs here, so open() starts the screen by hand from the intent the
 * game requested, and back() feeds its result to the game. Callback codes pile up in heard in call
 * order, beginning with the code of the account created in start(), so each expected string lists
 * one code per call.
 */
package com.wa.sdk.wa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevio.sdk.GameSDK;
import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;
import com.welneza.lordofstar.GameActivity;
import com.welneza.lordofstar.GameExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	private GameActivity game;
	private SdkServer server;
	/**
	 * The intent the game started for the account screen; open() saves it so back() can return the
	 * screen's result to that same request.
	 */
	private Intent started;
	/**
	 * Codes reported by every callback, each followed by a space, in arrival order; the account
	 * creation in start() already adds the first one.
	 */
	private String heard = "";
	/**
	 * The result of the latest successful callback; each test casts it to the type it expects.
	 */
	private Object data;

	/**
	 * Records binding outcomes in the shared heard and data, like cb(); the login, binding and
	 * cancel notices are ignored, so only success and error codes reach heard.
	 */
	private class Heard implements WABindCallback {
		public void onLoginAccount(String platform) {
		}

		public void onBindingAccount(String accessToken, String platform) {
		}

		public void onSuccess(int code, String message, WABindResult result) {
			heard += code + " ";
			data = result;
		}

		public void onCancel() {
		}

		public void onError(int code, String message, WABindResult result, Throwable t) {
			heard += code + " ";
		}
	}

	/**
	 * A generic callback for the proxies that take a WACallback: success and error append their
	 * code, cancel appends the word cancel, and only success replaces data.
	 */
	private <T> WACallback<T> cb() {
		return new WACallback<T>() {
			public void onSuccess(int code, String message, T result) {
				heard += code + " ";
				data = result;
			}

			public void onCancel() {
				heard += "cancel ";
			}

			public void onError(int code, String message, T result, Throwable t) {
				heard += code + " ";
			}
		};
	}

	@Before
	public void start() throws Exception {
		server = SdkServer.start();
		// Resetting after start drops the accounts and tokens left by the previous test.
		server.reset();
		// the device's Android id, which the client id comes from
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d0e4b877");
		// The Android id is set beforehand, so startGame() keeps it, because startGame() only
		// fills in the id when none is set.
		game = GameExample.startGame().get();
		GameSDK.initSDK();
		// Cleared after init so each test sees only the messages its own steps send to the game.
		UnityPlayer.messages.clear();
		WAUserProxy.logout(); // the SDK's singletons outlive each test's app: start logged out
		WAUserProxy.createNewAccount(cb()); // a user with nothing bound yet
		GameExample.settle();
	}

	/**
	 * Looks up one of the app's resources by name and type; getIdentifier gives 0 when there is no
	 * such resource.
	 */
	private int id(String name, String type) {
		return game.getResources().getIdentifier(name, type, game.getPackageName());
	}

	/**
	 * The game only requests the screen, so the requested intent is taken from the game's shadow
	 * and the activity is built here. Settling on both sides lets the request and then the
	 * screen's own loading finish.
	 */
	private WAAccountActivity open() throws Exception {
		GameSDK.enterUserCenter();
		GameExample.settle();
		started = shadowOf(game).getNextStartedActivityForResult().intent;
		WAAccountActivity a = Robolectric.buildActivity(WAAccountActivity.class, started).setup().get();
		GameExample.settle();
		return a;
	}

	/** The screen's rows as the user reads them; "(off)" marks a disabled button. */
	private String rows(WAAccountActivity a) {
		View root = a.findViewById(android.R.id.content);
		// A ListView adds its row views only during layout, so without this measure and layout
		// getChildCount() would be zero and the text empty.
		root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 800, 1200);
		ListView list = a.findViewById(id("wa_sdk_lv_account_list", "id"));
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				TextView v = (TextView) row.getChildAt(j);
				// The texts of a row are joined with a space after the second child and a bar
				// after the third, so a row reads like "FACEBOOK: unbound Bind|". Every child is
				// cast to TextView, and a disabled one is marked "(off)".
				b.append(v.getText()).append(v.isEnabled() ? "" : "(off)").append(j == 1 ? " " : j == 2 ? "|" : "");
			}
		}
		return b.toString();
	}

	private void click(WAAccountActivity a, String platform) throws Exception {
		ListView list = a.findViewById(id("wa_sdk_lv_account_list", "id"));
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// All rows use the same button id, so the button is looked up only inside the row
			// whose label starts with the platform; every matching row gets a click.
			if (((TextView) row.findViewById(id("wa_sdk_tv_item_bind_account_label", "id"))).getText().toString().startsWith(platform)) {
				row.findViewById(id("wa_sdk_btn_facebook_bind", "id")).performClick();
			}
		}
		GameExample.settle();
	}

	/** The message of the dialog on top, after pressing its button (positive or negative). */
	private String answerDialog(String button) throws Exception {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// The message is read before the press, since pressing may dismiss the dialog; button is
		// the id suffix, "positive" or "negative".
		String msg = ((TextView) d.findViewById(id("wa_sdk_tv_custom_dialog_message", "id"))).getText().toString();
		d.findViewById(id("wa_sdk_btn_custom_dialog_" + button, "id")).performClick();
		GameExample.settle();
		return msg;
	}

	/** Hands the closed screen's result to the game, as Android does. */
	private void back(WAAccountActivity a) throws Exception {
		// Fails here if the screen did not close itself before its result is handed on.
		assertTrue(a.isFinishing());
		// receiveResult matches started to the game's pending request and passes that request the
		// screen's result code and data.
		shadowOf(game).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		GameExample.settle();
	}

	/**
	 * True when any captured log message contains text; the tests use it to see what the game
	 * logged about a bind or an unbind.
	 */
	private static boolean gameLogged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg != null && item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void userCenterBindsThenUnbindsTheLastAccountOnlyWhileTheDeviceIsBound() throws Exception {
		String user = WASdkProperties.getInstance().getUserId();
		WAAccountActivity a = open();
		// Both platforms start unbound, since start() created a new account.
		assertEquals("FACEBOOK: unbound Bind|GOOGLE: unbound Bind|", rows(a));
		click(a, "FACEBOOK");
		assertEquals("100001", server.accounts.get(user).get("FACEBOOK"));
		// The row shows the bound id with its middle masked, 100001 as 10**01, and its button
		// turns to Unbind.
		assertEquals("FACEBOOK: 10**01 Unbind|GOOGLE: unbound Bind|", rows(a));
		assertEquals("Account bound", ShadowToast.getTextOfLatestToast());
		assertTrue(gameLogged("FACEBOOK boundAccount succeed"));

		click(a, "FACEBOOK");
		// With one binding and the device not bound, the unbind is refused by a dialog, and the
		// server keeps the binding.
		assertEquals(game.getString(id("wa_sdk_error_not_allow_unbind", "string")), answerDialog("positive"));
		assertEquals("100001", server.accounts.get(user).get("FACEBOOK"));

		server.accounts.get(user).put("GUEST", WACoreProxy.getClientId(game)); // this device is bound too
		// Closing and reopening makes the screen load the bindings again, now including the device
		// binding.
		a.exit();
		a = open();
		click(a, "FACEBOOK");
		// With the device bound, the screen only warns that this is the last account, and the
		// positive answer removes the binding.
		assertEquals(game.getString(id("wa_sdk_warning_last_account", "string")), answerDialog("positive"));
		assertFalse(server.accounts.get(user).containsKey("FACEBOOK"));
		assertEquals("FACEBOOK: unbound Bind|GOOGLE: unbound Bind|", rows(a));
		assertTrue(gameLogged("Unbind Account\ncode: 200"));
	}

	@Test
	public void newAccountAndSwitchAccountReachTheGameAsALogin() throws Exception {
		String before = WASdkProperties.getInstance().getUserId();
		WAAccountActivity a = open();
		View create = a.findViewById(id("wa_sdk_btn_account_create", "id"));
		assertEquals(View.VISIBLE, create.getVisibility()); // the online parameters enable it
		create.performClick();
		assertEquals(game.getString(id("wa_sdk_warning_new_account", "string")), answerDialog("positive"));
		back(a);
		// Once the screen's result is back, the new account reaches the game as a login, and the
		// SDK uid follows the new user id.
		assertEquals("[Login&_&_&YES]", UnityPlayer.messages.toString());
		assertEquals(WASdkProperties.getInstance().getUserId(), GameSDK.getSDKuid());
		assertFalse(before.equals(GameSDK.getSDKuid()));

		a = open();
		View change = a.findViewById(id("wa_sdk_btn_account_switch", "id"));
		assertEquals(View.VISIBLE, change.getVisibility());
		change.performClick();
		GameExample.settle();
		ListView ways = a.findViewById(id("wa_sdk_lv_change_account_list", "id"));
		// Picks the FACEBOOK login type by its adapter position, as a tap on the list would.
		for (int i = 0; i < ways.getAdapter().getCount(); i++) {
			if ("FACEBOOK".equals(((WASdkLoginType) ways.getAdapter().getItem(i)).getPlatform())) {
				ways.performItemClick(null, i, i);
			}
		}
		GameExample.settle();
		back(a);
		// The switch logs in through FACEBOOK, and the server maps the account now in use to the
		// binding 100001.
		assertEquals("FACEBOOK", GameSDK.loginInfo.getPlatform());
		assertEquals("100001", server.accounts.get(GameSDK.getSDKuid()).get("FACEBOOK"));
	}

	@Test
	public void proxiesBindQueryUnbindCreateAndSwitchWithoutTheScreen() throws Exception {
		String user = WASdkProperties.getInstance().getUserId();
		WAUserProxy.bindingAccount(game, "FACEBOOK", "", new Heard());
		GameExample.settle();
		assertEquals("100001", ((WABindResult) data).getPlatformUserId());
		// Binding the device as well lets the later unbind of the only FACEBOOK account succeed.
		server.accounts.get(user).put("GUEST", WACoreProxy.getClientId(game));
		WAUserProxy.queryBoundAccount(cb());
		GameExample.settle();
		assertEquals(1, ((WAAccountResult) data).getAccounts().size()); // the device binding is left out
		WAUserProxy.unBindAccount("FACEBOOK", "100001", cb());
		GameExample.settle();
		WAUserProxy.switchAccount(game, "FACEBOOK", cb());
		GameExample.settle();
		// Five codes: start()'s account creation, then bind, query, unbind and switch, each one
		// 200.
		assertEquals("200 200 200 200 200 ", heard);
		// After the unbind, switching to FACEBOOK moves the SDK to a different user id.
		assertFalse(user.equals(WASdkProperties.getInstance().getUserId()));
	}

	@Test
	public void boundAccountsLoadWhenTheViewComesBackAfterTheUserCancelledTheFirstQuery() throws Exception {
		GameSDK.enterUserCenter();
		GameExample.settle();
		started = shadowOf(game).getNextStartedActivityForResult().intent;
		WAAccountActivity a;
		synchronized (server) { // the server answers only after the user has backed out of the loading dialog
			a = Robolectric.buildActivity(WAAccountActivity.class, started).setup().get();
			// The loading dialog is cancelled inside the lock, so the first query's answer arrives
			// only after the cancel.
			ShadowDialog.getLatestDialog().cancel();
		}
		GameExample.settle();
		// Opening the switch view and pressing back returns to the account list, which must show
		// the bindings even though the first query was cancelled.
		a.findViewById(id("wa_sdk_btn_account_switch", "id")).performClick();
		GameExample.settle();
		a.onBackPressed();
		GameExample.settle();
		assertEquals("FACEBOOK: unbound Bind|GOOGLE: unbound Bind|", rows(a));
	}

	@Test
	public void switchingToAPlatformWhoseComponentIsMissingReportsAnError() throws Exception {
		WAUserProxy.switchAccount(game, "QIHU360", cb());
		// The assertion runs without settle(), so the error for the missing component is reported
		// during the switch call itself; the 200 comes from start().
		assertEquals("200 -102 ", heard);
	}

	@Test
	public void unbindRulesAndServerCodes() throws Exception {
		String user = WASdkProperties.getInstance().getUserId();
		WAUserProxy.unBindAccount("FACEBOOK", "100001", cb()); // nothing bound
		GameExample.settle();
		WAUserProxy.bindingAccount(game, "FACEBOOK", "", new Heard());
		GameExample.settle();
		WAUserProxy.bindingAccount(game, "FACEBOOK", "", new Heard()); // bound already
		GameExample.settle();
		WAUserProxy.unBindAccount("FACEBOOK", "100001", cb()); // the last account, device not bound
		GameExample.settle();
		server.accounts.get(user).put("GUEST", WACoreProxy.getClientId(game));
		WAUserProxy.unBindAccount("FACEBOOK", "999", cb()); // not this user's Facebook account
		GameExample.settle();
		WAUserProxy.createNewAccount(cb());
		GameExample.settle();
		WAUserProxy.bindingAccount(game, "FACEBOOK", "", new Heard()); // bound by the first user
		GameExample.settle();
		server.tokens.clear(); // the session expired: the refresh fails too
		WAUserProxy.queryBoundAccount(cb());
		GameExample.settle();
		WAUserProxy.createNewAccount(cb());
		GameExample.settle();
		// Codes in call order: start()'s creation 200, unbind with nothing bound -209, bind 200,
		// bind again 4015, unbind of the last account -210, unbind of another id 4024, new account
		// 200, bind of the first user's account 4018, query after the tokens were cleared 4014,
		// then new account 400.
		assertEquals("200 -209 200 4015 -210 4024 200 4018 4014 400 ", heard);
	}
}
