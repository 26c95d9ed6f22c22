package com.wa.sdk.wa.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;

import com.melnevio.sdk.GameSDK;
import com.unity3d.player.UnityPlayer;
import com.wa.sdk.wa.user.widget.WALoginDialog;
import com.welneza.lordofstar.GameActivity;
import com.welneza.lordofstar.GameExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private GameActivity activity;
	private SdkServer server;

	@Before
	public void start() throws Exception {
		server = SdkServer.start();
		server.reset();
		GameSDK.loginInfo = null;
		UnityPlayer.messages.clear();
		activity = GameExample.startGame().get();
		WASdkLogin.getInstance().initialize(activity); // SCRATCH until WASdkCore lands
		GameSDK.initSDK();
		UnityPlayer.messages.clear();
		GameExample.settle();
	}

	private GridView picker() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof WALoginDialog && d.isShowing());
		return d.findViewById(activity.getResources().getIdentifier("wa_sdk_gv_login_form", "id", activity.getPackageName()));
	}

	@Test
	public void pickerGuestLogsInAndTheCachedWaySkipsThePicker() throws Exception {
		GameSDK.login();
		GameExample.settle();
		GridView grid = picker();
		System.out.println("items " + grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		GameExample.settle();
		System.out.println(UnityPlayer.messages + " " + GameSDK.getSDKuid() + " " + GameSDK.getSid() + " " + server.accounts + " " + server.tokens);
		GameSDK.login();
		GameExample.settle();
		System.out.println(UnityPlayer.messages + " " + GameSDK.getSDKuid() + " " + ShadowDialog.getShownDialogs());
	}

	@Test
	public void b() throws Exception {
		System.out.println("PREF " + com.wa.sdk.common.WASharedPrefHelper.newInstance(activity, "wa_sdk_login_config").getString("wa_sdk_login_cached_type", "none"));
		GameSDK.login();
		GameExample.settle();
		System.out.println("shown " + ShadowDialog.getLatestDialog());
		com.wa.sdk.user.WAUserProxy.clearLoginCache();
		GameSDK.login();
		GameExample.settle();
		System.out.println("shown2 " + ShadowDialog.getLatestDialog()+ " "+ UnityPlayer.messages);
	}
}
