package com.welneza.lordofstar;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PlayStore;
import com.melnevio.sdk.GameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdkserver.SdkServer;

/**
 * Plays Unity's part: starts the SDK server stand-in, starts the game's activity as the device
 * would (permissions granted, a device id), then calls GameSDK's methods named in -Dcalls, e.g.
 * -Dcalls=initSDK,getMobileInfo,setServerId:3,sendCreateUserEvent:Bob:1700000000:50
 * (calls split by ',', arguments by ':'; write ',' and ':' inside an argument as %2C and %3A).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameExample.PostedPage.class)
public class GameExample {

	/** Starts the server and the game's activity, with the manifest's permissions granted. */
	public static ActivityController<GameActivity> startGame() throws Exception {
		SdkServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager()
				.getPackageInfo("com.welneza.lordofstar", PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
		if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4a60");
		}
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		settle();
		return game;
	}

	/** Lets the SDK's background work and its posts to the main thread run. */
	public static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
	}

	/** The Google account that the device holds; its account chooser hands it back as the user's pick. */
	private static final String ACCOUNT = System.getProperty("account", "player@gmail.com");

	/** The device WebView's POST, kept so that the page it asked for can be loaded from the server stand-in. */
	@Implements(WebView.class)
	public static class PostedPage extends ShadowWebView {
		public static String url;
		public static String body;

		@Implementation
		protected void postUrl(String u, byte[] b) {
			url = u;
			body = new String(b);
		}

		/** Plays the WebView: loads the posted page and follows its link that shows `link`; false if there is none. */
		public static boolean follow(WebView view, String link) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes());
			Matcher m = Pattern.compile("href=\"([^\"]+)\">" + Pattern.quote(link) + "<").matcher(new String(c.getInputStream().readAllBytes()));
			if (!m.find()) {
				return false;
			}
			shadowOf(view).performSuccessfulPageLoadClientCallbacks();
			view.loadUrl(m.group(1));
			return true;
		}
	}

	/** The open screens, the game's first, each started by the one below it; and the request that started each. */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();

	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	@Test
	public void play() throws Exception {
		BillingService store = PlayStore.install(RuntimeEnvironment.getApplication());
		AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(new Account(ACCOUNT, "com.google"), null, null);
		screens.add(startGame());
		requests.add(null);
		for (String call : System.getProperty("calls", "initSDK").split(",")) {
			String[] parts = call.split(":");
			if (parts[0].equals("tap")) {
				tap(URLDecoder.decode(parts[1], "UTF-8"));
			} else {
				callGame(call, parts);
			}
			settle();
			device(store);
		}
	}

	private static void callGame(String call, String[] parts) throws Exception {
		Method m = null;
		for (Method c : GameSDK.class.getMethods()) {
			if (c.getName().equals(parts[0]) && c.getParameterCount() == parts.length - 1) {
				m = c;
			}
		}
		if (m == null) {
			System.out.println("no GameSDK." + call);
			return;
		}
		Object[] args = new Object[parts.length - 1];
		for (int i = 0; i < args.length; i++) {
			String a = URLDecoder.decode(parts[i + 1], "UTF-8");
			Class<?> t = m.getParameterTypes()[i];
			args[i] = t == int.class ? Integer.valueOf(a) : t == long.class ? Long.valueOf(a)
					: t == boolean.class ? Boolean.valueOf(a) : a;
		}
		Object result = m.invoke(null, args);
		System.out.println("GameSDK." + call + (m.getReturnType() == void.class ? "" : " = " + result));
	}

	/** The user's touch: `#N` is item N of the list or grid, else the view or the pay page's link that shows the text. */
	private void tap(String text) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Context owner = dialog == null ? null : dialog.getContext();
		while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		// a dialog shows only above the screen that opened it
		View shown = dialog != null && dialog.isShowing() && owner == top() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
		if (shown.getWidth() == 0) {
			shown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
			shown.layout(0, 0, 1080, shown.getMeasuredHeight());
		}
		boolean tapped;
		if (text.startsWith("#")) {
			int n = Integer.parseInt(text.substring(1));
			AdapterView<?> list = find(shown, AdapterView.class);
			tapped = list != null && n < list.getCount()
					&& list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
		} else {
			WebView page = find(shown, WebView.class);
			tapped = tap(shown, text) || page != null && PostedPage.url != null && PostedPage.follow(page, text);
		}
		System.out.println(tapped ? "tapped " + text : "nothing shows " + text);
	}

	/** The device's part after each step: the purchase screen, the account chooser, opening started screens, returning closed ones' results. */
	private void device(BillingService store) throws Exception {
		if (PlayStore.leavePurchaseScreen(screens.get(0).get(), store)) {
			settle();
		}
		for (ShadowActivity.IntentForResult next; (next = shadowOf(top()).getNextStartedActivityForResult()) != null; ) {
			ComponentName c = next.intent.getComponent();
			if (c == null) {
				continue;
			}
			if (c.getClassName().equals("android.accounts.ChooseTypeAndAccountActivity")) {
				// the system's account chooser: the user picks the device's Google account
				System.out.println("account chooser: " + ACCOUNT);
				shadowOf(top()).receiveResult(next.intent, Activity.RESULT_OK, new Intent()
						.putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
			} else {
				// the device opens the screen the app started
				requests.add(next);
				screens.add(Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), next.intent).setup());
				for (int i = 0; i < 4; i++) {
					settle();
				}
				System.out.println("screen " + top().getClass().getSimpleName() + ": " + top().getTitle());
			}
			settle();
		}
		while (screens.size() > 1 && top().isFinishing()) {
			// a closed screen's result goes back to the screen that started it
			int i = screens.size() - 1;
			Activity closed = top();
			System.out.println("screen " + closed.getClass().getSimpleName() + " closed");
			if (requests.get(i).requestCode >= 0) {
				shadowOf(screens.get(i - 1).get()).receiveResult(requests.get(i).intent, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
			}
			screens.remove(i).pause().stop().destroy();
			requests.remove(i);
			settle();
		}
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean tap(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
				if (v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					return list.performItemClick(v, position, list.getItemIdAtPosition(position));
				}
				if (v.isClickable()) {
					return v.performClick();
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
