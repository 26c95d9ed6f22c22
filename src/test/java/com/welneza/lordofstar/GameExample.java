package com.welneza.lordofstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sdkserver.SdkServer;

/**
 * Plays Unity's part: starts the SDK server stand-in, starts the game's activity as the device
 * would (permissions granted, a device id), then calls GameSDK's methods named in -Dcalls, e.g.
 * -Dcalls=initSDK,getMobileInfo,setServerId:3,sendCreateUserEvent:Bob:1700000000:50
 * (calls split by ',', arguments by ':'; write ',' and ':' inside an argument as %2C and %3A).
 */
@RunWith(RobolectricTestRunner.class)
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

	@Test
	public void play() throws Exception {
		BillingService store = PlayStore.install(RuntimeEnvironment.getApplication());
		GameActivity game = startGame().get();
		List<Activity> screens = new ArrayList<>(Collections.singletonList(game));
		for (String call : System.getProperty("calls", "initSDK").split(",")) {
			String[] parts = call.split(":");
			if (parts[0].equals("tap")) {
				// the user touches the view that shows this text, in the top dialog or screen
				Dialog dialog = ShadowDialog.getLatestDialog();
				String text = URLDecoder.decode(parts[1], "UTF-8");
				boolean tapped = dialog != null && dialog.isShowing() && tap(dialog.getWindow().getDecorView(), text)
						|| tap(screens.get(screens.size() - 1).getWindow().getDecorView(), text);
				System.out.println(tapped ? "tapped " + text : "nothing shows " + text);
				settle();
				continue;
			}
			Method m = null;
			for (Method c : GameSDK.class.getMethods()) {
				if (c.getName().equals(parts[0]) && c.getParameterCount() == parts.length - 1) {
					m = c;
				}
			}
			if (m == null) {
				System.out.println("no GameSDK." + call);
				continue;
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
			settle();
			if (PlayStore.leavePurchaseScreen(game, store)) {
				settle();
			}
			Intent next = shadowOf(game).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// the device opens the screen the game started
				Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				for (int i = 0; i < 5; i++) {
					settle();
				}
				System.out.println("screen " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
				screens.add(screen);
			}
		}
	}

	private static boolean tap(View view, String text) {
		if (view.getWidth() == 0 && view.getRootView() == view) {
			view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
			view.layout(0, 0, 1080, view.getMeasuredHeight());
		}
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
