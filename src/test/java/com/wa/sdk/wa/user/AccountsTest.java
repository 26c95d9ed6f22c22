/*
 * Drives login and account flows against a local SDK server, through the game SDK and the user
 * proxy. It uses both the picker (SDK type 0) and the mobile-account dialog (SDK type 1). Helpers
 * find the showing dialog of a class, look up its views by resource name, type into fields and
 * click. After each step, settle() repeats main-thread settling until no loading dialog shows and
 * enough callback answers have come. Results are read from the messages sent to the game engine,
 * from the shared callback's answers and last success, and from the server's stored tokens,
 * accounts, codes and events. After each test every shown dialog is cancelled so the next login
 * starts afresh.
 */
package com.wa.sdk.wa.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.melnevio.sdk.GameSDK;
import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.usermanager.WAUserDialog;
import com.wa.sdk.wa.user.usermanager.WAUserSuccessDialog;
import com.wa.sdk.wa.user.widget.WALoginDialog;
import com.wa.sdk.wa.widget.LoadingDialog;
import com.welneza.lordofstar.GameActivity;
import com.welneza.lordofstar.GameExample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * The mobile number every register, bind and sign-in uses; the server keeps the code it sent
	 * under this key.
	 */
	private static final String MOBILE = "13800000001";
	private GameActivity activity;
	private SdkServer server;
	/**
	 * Codes from success and error, plus "cancel", in arrival order; settle(n) waits on its size.
	 */
	private final List<Object> answers = new ArrayList<>();
	/**
	 * Data of the latest success; errors leave it unchanged.
	 */
	private WALoginResult result;

	private final WACallback<WALoginResult> callback = new WACallback<WALoginResult>() {
		public void onSuccess(int code, String message, WALoginResult data) {
			answers.add(code);
			result = data;
		}

		public void onCancel() {
			answers.add("cancel");
		}

		public void onError(int code, String message, WALoginResult data, Throwable t) {
			answers.add(code);
		}
	};

	@Before
	public void start() throws Exception {
		server = SdkServer.start();
		server.reset();
		// Clears the game SDK's stored login so isLogin starts false.
		GameSDK.loginInfo = null;
		WALogin.mInitialized = false; // each test is a new app: the login state opens on its storage again
		activity = GameExample.startGame().get();
		// Type 0 makes the game's login show the picker; openUserDialog switches to type 1.
		WACoreProxy.setSDKType(0);
		GameSDK.initSDK();
		UnityPlayer.messages.clear();
	}

	/** Closes what a test left open, so that the game's next login starts afresh. */
	@After
	public void closeDialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.cancel();
		}
		// Runs the cancel handlers that the loop posted, before the next test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * First showing dialog of the class, or null; dialogs shown earlier but since closed are
	 * skipped.
	 */
	private <T extends Dialog> T shown(Class<T> type) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
		}
		return null;
	}

	private <T extends View> T view(String id) {
		// Ids are found by resource name at run time; with no user dialog showing, this throws
		// NullPointerException.
		return shown(WAUserDialog.class).findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/** Lets the work run until no loading dialog shows and the callback has had its answers. */
	private void settle(int answered) throws Exception {
		// Always settles at least once (i == 0), then keeps going while a loading dialog shows or
		// fewer than answered answers have come, for at most 30 rounds. For example, settle(2)
		// with one answer so far loops until the second arrives or the rounds run out.
		for (int i = 0; i < 30 && (i == 0 || shown(LoadingDialog.class) != null || answers.size() < answered); i++) {
			GameExample.settle();
		}
	}

	private void settle() throws Exception {
		settle(0);
	}

	private void click(String id) throws Exception {
		view(id).performClick();
		settle();
	}

	/**
	 * Sets text only; nothing runs until the next click settles.
	 */
	private void type(String id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** Clicks the picker's tile of the platform. */
	private void pick(String platform) throws Exception {
		AdapterView<?> grid = shown(WALoginDialog.class).findViewById(activity.getResources()
				.getIdentifier("wa_sdk_gv_login_form", "id", activity.getPackageName()));
		for (int i = 0; i < grid.getCount(); i++) {
			// Clicks every tile whose platform matches; with no match nothing is clicked, and the
			// test's later checks fail.
			if (platform.equals(((WASdkLoginType) grid.getItemAtPosition(i)).getPlatform())) {
				grid.performItemClick(null, i, i);
			}
		}
		settle();
	}

	/** Opens the mobile-account dialog (SDK type 1) and clicks the manager page's button of the platform. */
	private void openUserDialog(String platform, String extInfo) throws Exception {
		// Type 1 makes the platform login open the mobile-account dialog instead of the picker.
		WACoreProxy.setSDKType(1);
		WAUserProxy.login(activity, "WINGA", callback, extInfo);
		settle();
		if (platform != null) {
			// The manager page tags each platform's button with the platform name; passing null
			// skips this and leaves the dialog on its first page.
			shown(WAUserDialog.class).findViewById(android.R.id.content).findViewWithTag(platform).performClick();
			settle();
		}
	}

	private void sendCode() throws Exception {
		type("wa_sdk_et_username", MOBILE);
		click("wa_sdk_btn_validate_code");
		// Reads the code the server recorded for the number once the send button asked for it.
		type("wa_sdk_et_validate_code", server.codes.get(MOBILE));
	}

	private void register(String password) throws Exception {
		openUserDialog("WINGA", null);
		click("wa_sdk_btn_register");
		sendCode();
		type("wa_sdk_et_psw", password);
		click("wa_sdk_btn_register");
	}

	private void signIn(String password) throws Exception {
		openUserDialog("WINGA", null);
		type("wa_sdk_et_username", MOBILE);
		type("wa_sdk_et_psw", password);
		click("wa_sdk_btn_login");
	}

	@Test
	public void pickerGuestLogsInAndTheCachedWaySkipsThePicker() throws Exception {
		GameSDK.login();
		settle();
		// The guest tile logs in: the game hears YES, the server maps the session id to the uid,
		// and a login event is tracked.
		pick("GUEST");
		assertEquals("[Login&_&_&YES]", UnityPlayer.messages.toString());
		assertTrue(GameSDK.isLogin());
		assertEquals(GameSDK.getSDKuid(), server.tokens.get(GameSDK.getSid()));
		assertTrue(server.events.toString().contains("\"event\":\"ghw_login\""));

		String uid = GameSDK.getSDKuid();
		// A second login reuses the cached way, giving no picker, a second YES and the same uid.
		GameSDK.login();
		settle();
		assertEquals(null, shown(WALoginDialog.class));
		assertEquals("[Login&_&_&YES, Login&_&_&YES]", UnityPlayer.messages.toString());
		assertEquals(uid, GameSDK.getSDKuid());
	}

	@Test
	public void backingOutOfThePickerCancels() throws Exception {
		GameSDK.login();
		settle();
		// Backing out answers CANCEL and leaves the game logged out.
		shown(WALoginDialog.class).onBackPressed();
		settle();
		assertEquals("[Login&_&_&CANCEL]", UnityPlayer.messages.toString());
		assertFalse(GameSDK.isLogin());
	}

	@Test
	public void platformLoginAsGuestAndAsTheAppsOwnAccount() throws Exception {
		WAUserProxy.login(activity, "WINGA", callback, null);
		// No extra info logs in as a guest; settle(1) waits for that first answer.
		settle(1);
		assertEquals("GUEST", result.getPlatform());
		String guest = result.getUserId();

		// App-self login with an id and a token makes a separate user, linked on the server to the
		// app's own id.
		WAUserProxy.login(activity, "WINGA", callback, "{\"appSelfLogin\":true,\"appUserId\":\"app-7\",\"appToken\":\"t7\"}");
		settle(2);
		assertEquals("[200, 200]", answers.toString());
		assertEquals("APPSELF", result.getPlatform());
		assertEquals("app-7", result.getPlatformUserId());
		assertEquals("app-7", server.accounts.get(result.getUserId()).get("APPSELF"));
		assertNotEquals(guest, result.getUserId());
	}

	@Test
	public void registerWithTheSentCodeThenSignIn() throws Exception {
		register("pw1");
		assertEquals("[200]", answers.toString());
		String uid = result.getUserId();
		// The welcome banner shown after registering names the mobile number.
		TextView banner = shown(WAUserSuccessDialog.class).findViewById(activity.getResources().getIdentifier("tv", "id", activity.getPackageName()));
		assertEquals("Welcome back, " + MOBILE, banner.getText().toString());

		openUserDialog("WINGA", null);
		// The dialog reopens with the registered number already filled in.
		assertEquals(MOBILE, ((EditText) view("wa_sdk_et_username")).getText().toString());
		type("wa_sdk_et_psw", "pw1");
		click("wa_sdk_btn_login");
		assertEquals("[200, 200]", answers.toString());
		assertEquals(uid, result.getUserId());
	}

	@Test
	public void visitorBindsAMobileAndSignsInWithIt() throws Exception {
		// Starts as a guest and binds a mobile; signing in with that mobile later returns the
		// guest's user id.
		openUserDialog("GUEST", null);
		click("wa_sdk_btn_bind");
		sendCode();
		type("wa_sdk_et_psw", "pw2");
		click("wa_sdk_btn_ok");
		assertEquals("[200]", answers.toString());
		assertEquals("GUEST", result.getPlatform());
		String visitor = result.getUserId();

		signIn("pw2");
		assertEquals("[200, 200]", answers.toString());
		assertEquals(visitor, result.getUserId());
	}

	@Test
	public void resetPasswordThenFastLoginWithTheCachedToken() throws Exception {
		register("old");
		openUserDialog("WINGA", null);
		click("wa_sdk_btn_update_psw");
		sendCode();
		// The code step comes first, and the new password is entered on the next page.
		click("wa_sdk_btn_next");
		type("wa_sdk_et_new_psw", "new");
		type("wa_sdk_et_confirm_psw", "new");
		click("wa_sdk_btn_confirm");
		// Two answers: one from registration and one from the reset.
		assertEquals("[200, 200]", answers.toString());
		String uid = result.getUserId();

		// Flow type 2 with the cache enabled logs in with the cached token, giving a third 200,
		// the same user and no user dialog left showing.
		WAUserProxy.setLoginFlowType(2);
		openUserDialog(null, "{\"enableCache\":true}");
		assertEquals("[200, 200, 200]", answers.toString());
		assertEquals(uid, result.getUserId());
		assertEquals(null, shown(WAUserDialog.class));
	}

	@Test
	public void logoutExitAndClearLoginCache() throws Exception {
		GameSDK.login();
		settle();
		pick("GUEST");
		GameSDK.logout();
		assertFalse(GameSDK.isLogin());
		// Each of the three calls answers the game YES, in order.
		GameSDK.exitSDK();
		assertEquals("[Login&_&_&YES, Logout&_&_&YES, ExitSDK&_&_&YES]", UnityPlayer.messages.toString());

		// With the cached way cleared, the next login shows the picker again.
		WAUserProxy.clearLoginCache();
		GameSDK.login();
		settle();
		assertTrue(shown(WALoginDialog.class) != null);
	}

	@Test
	public void aCachedWayTheServerNoLongerOffersIsDropped() throws Exception {
		// A cached way the server does not offer is ignored: the picker shows and the game hears
		// nothing.
		WASharedPrefHelper.newInstance(activity, "wa_sdk_login_config").saveString("wa_sdk_login_cached_type", "VK");
		GameSDK.login();
		settle();
		assertTrue(shown(WALoginDialog.class) != null);
		assertEquals("[]", UnityPlayer.messages.toString());
	}

	@Test
	public void aCachedWayLoggedInBeforeTheWaysAreKnownClosesItsLoadingDialog() throws Exception {
		WASharedPrefHelper.newInstance(activity, "wa_sdk_login_config").saveString("wa_sdk_login_cached_type", "VK");
		WASdkLogin.getInstance().getLoginTypeData().clear(); // the ways are not known yet: the picker asks the server
		GameSDK.login();
		settle();
		assertTrue(shown(WALoginDialog.class) != null);
		// The loading dialog shown while the ways were fetched is closed once the picker appears.
		assertEquals(null, shown(LoadingDialog.class));
	}

	@Test
	public void aCachedWayWithoutItsComponentClosesTheLoadingDialog() throws Exception {
		WASharedPrefHelper.newInstance(activity, "wa_sdk_login_config").saveString("wa_sdk_login_cached_type", "ACCOUNT");
		WASdkLogin.getInstance().getLoginTypeData().clear();
		GameSDK.login();
		settle();
		// No component can log in with this cached way, and the loading dialog must still be
		// closed.
		assertEquals(null, shown(LoadingDialog.class));
	}

	@Test
	public void thePickersOwnCancelListenerHearsTheCancel() throws Exception {
		final List<String> heard = new ArrayList<>();
		// A picker built directly with its own listener; backing out must reach that listener.
		WALoginDialog picker = new WALoginDialog(activity, true, new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				heard.add("cancel");
			}
		});
		picker.show();
		picker.onBackPressed();
		settle();
		assertEquals("[cancel]", heard.toString());
	}

	@Test
	public void anActivityResumingDuringFastLoginLeavesItRunning() throws Exception {
		register("pw1");
		WAUserProxy.setLoginFlowType(2);
		// While the test holds the server's lock, a new activity is set up and resumed; after
		// release, settle(2) shows that the fast login still answered.
		synchronized (server) { // the fast login is still waiting for the server
			WAUserProxy.login(activity, "WINGA", callback, "{\"enableCache\":true}");
			Robolectric.buildActivity(Activity.class).setup();
		}
		settle(2);
		assertEquals("[200, 200]", answers.toString());
	}

	@Test
	public void closedDialogsStopListeningToTheSensor() throws Exception {
		ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
		// Gives the device an accelerometer so the dialogs have a sensor to listen to; after
		// closing, no listener may remain.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		openUserDialog(null, null);
		shown(WAUserDialog.class).cancel();
		settle();
		assertEquals(0, sensors.getListeners().size());
	}

	@Test
	public void theClosedWelcomeBannerStopsListeningToTheSensor() throws Exception {
		ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		WALoginResult user = new WALoginResult();
		user.setUserId("100001");
		WAUserSuccessDialog banner = new WAUserSuccessDialog(activity, user);
		banner.show();
		banner.dismiss();
		assertEquals(0, sensors.getListeners().size());
	}

	@Test
	public void theServersErrorCodeIsPassedThrough() throws Exception {
		// App-self login without a token makes the server answer 4013, which reaches the callback
		// unchanged.
		WAUserProxy.login(activity, "WINGA", callback, "{\"appSelfLogin\":true,\"appUserId\":\"app-7\"}");
		settle(1);
		assertEquals("[4013]", answers.toString());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		register("pw1");
		openUserDialog("WINGA", null);
		type("wa_sdk_et_username", "");
		click("wa_sdk_btn_login");
		// Each empty field is refused with its own toast.
		assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
		type("wa_sdk_et_username", MOBILE);
		click("wa_sdk_btn_login");
		assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
		type("wa_sdk_et_psw", "bad");
		click("wa_sdk_btn_login");
		assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
		// A wrong password answers no callback: only registration's 200 is there, and the dialog
		// stays open.
		assertEquals("[200]", answers.toString());
		assertTrue(shown(WAUserDialog.class) != null);
	}
}
