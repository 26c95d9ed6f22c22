package com.welneza.lordofstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PlayStore;
import com.melnevio.sdk.GameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.net.URLDecoder;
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
		for (String call : System.getProperty("calls", "initSDK").split(",")) {
			String[] parts = call.split(":");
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
			}
		}
	}
}
