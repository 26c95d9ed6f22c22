package com.wa.sdk.wa.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevio.sdk.GameSDK;
import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;
import com.welneza.lordofstar.GameActivity;
import com.welneza.lordofstar.GameExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	private GameActivity game;
	private SdkServer server;
	private final StringBuilder heard = new StringBuilder();

	private <T> WACallback<T> cb() {
		return new WACallback<T>() {
			public void onSuccess(int code, String message, T result) { heard.append(code).append(' '); }
			public void onCancel() { heard.append("cancel "); }
			public void onError(int code, String message, T result, Throwable t) { heard.append(code).append(' '); }
		};
	}

	@Before
	public void start() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		server = SdkServer.start();
		server.reset();
		UnityPlayer.messages.clear();
		game = GameExample.startGame().get();
		WASdkLogin.getInstance().initialize(game);
		GameExample.settle();
		android.accounts.AccountManager.get(game).addAccountExplicitly(new android.accounts.Account("hero@gmail.com", "com.google"), null, null);
		WAUserProxy.login(game, "GOOGLE", cb(), null);
		GameExample.settle();
		System.out.println("heard " + heard + " started=" + shadowOf(game).getNextStartedActivity());
		Intent ch = shadowOf(game).getNextStartedActivityForResult().intent;
		shadowOf(game).receiveResult(ch, android.app.Activity.RESULT_OK, new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, "hero@gmail.com"));
		GameExample.settle();
	}

	static String dump(View v) {
		if (v instanceof ViewGroup) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dump(((ViewGroup) v).getChildAt(i)));
			return b.toString();
		}
		return v.getVisibility() == View.VISIBLE ? "[" + v.getClass().getSimpleName() + (v instanceof TextView ? ":" + ((TextView) v).getText() + (v.isEnabled() ? "" : "(off)") : "") + "]" : "";
	}

	@Test
	public void look() throws Exception {
		System.out.println("login " + heard + server.accounts + " cid=" + com.wa.sdk.core.WASdkProperties.getInstance().getClientId() + " ccid=" + com.wa.sdk.core.WACoreProxy.getClientId(game));
		GameSDK.enterUserCenter();
		GameExample.settle();
		Intent i = shadowOf(game).getNextStartedActivityForResult().intent;
		WAAccountActivity a = Robolectric.buildActivity(WAAccountActivity.class, i).setup().get();
		GameExample.settle();
		View root = a.findViewById(android.R.id.content);
		root.measure(800, 1200); root.layout(0, 0, 800, 1200);
		System.out.println("SCREEN " + dump(root));
		ListView lv = a.findViewById(a.getResources().getIdentifier("wa_sdk_lv_account_list", "id", a.getPackageName()));
		for (int k = 0; k < lv.getChildCount(); k++) {
			View b = lv.getChildAt(k).findViewById(a.getResources().getIdentifier("wa_sdk_btn_facebook_bind", "id", a.getPackageName()));
			if (((TextView) lv.getChildAt(k).findViewById(a.getResources().getIdentifier("wa_sdk_tv_item_bind_account_label", "id", a.getPackageName()))).getText().toString().startsWith("FACEBOOK")) b.performClick();
		}
		GameExample.settle(); GameExample.settle();
		root.measure(800, 1200); root.layout(0, 0, 800, 1200);
		System.out.println("SCREEN2 " + dump(root) + " toast=" + ShadowToast.getTextOfLatestToast() + " " + server.accounts);
	}
}
