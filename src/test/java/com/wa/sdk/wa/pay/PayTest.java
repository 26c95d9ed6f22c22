/*
 * Drives the payment flow against a local SDK server. The game asks to pay, the channel dialog
 * appears, and tapping a web channel starts the pay activity. A shadowed WebView page is then
 * followed to a result link, whose outcome is handed back to the game. Outcomes are read from the
 * last message sent to the game engine, from the server's stored orders and reports, and from
 * logged app events. Each test resets the server, restarts the game and clears the message list
 * first, so last() only sees that test's answers.
 */
package com.wa.sdk.wa.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.facebook.appevents.AppEventsLogger;
import com.melnevio.sdk.GameSDK;
import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.webpay.SdkVersion;
import com.wa.sdk.webpay.pay.WebViewActivity;
import com.welneza.lordofstar.GameActivity;
import com.welneza.lordofstar.GameExample;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameExample.PostedPage.class)
public class PayTest {
	private static final String GEMS = "lordofstar.gems.100";

	private SdkServer server;
	private GameActivity game;
	/**
	 * The intent the game started for result; returnResult hands the web activity's result back
	 * against this same intent.
	 */
	private Intent started;

	@Before
	public void start() throws Exception {
		server = SdkServer.start();
		// Clears the server's stored state so orders, reports and flags from an earlier test do
		// not carry over.
		server.reset();
		game = GameExample.startGame().get();
		GameSDK.initSDK();
		UnityPlayer.messages.clear();
	}

	private String last() {
		// Throws when no message has arrived yet, so callers settle the main thread first.
		return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
	}

	private Dialog payDialog() throws Exception {
		GameSDK.pay(GEMS, "ext1");
		GameExample.settle();
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the dialog's first channel (BOACOMPRA, a web channel) and starts the pay screen it asks for. */
	private WebViewActivity webPay(Dialog dialog) {
		((GridView) dialog.findViewById(R.id.wa_sdk_gv_pay_form)).performItemClick(null, 0, 0);
		// Tapping the channel makes the game start an activity for result; its intent is taken
		// from the shadow and reused to build the web pay activity.
		started = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
	}

	/** Plays the WebView: follows the pay page's link named `link`, and hands the result back. */
	private void follow(WebViewActivity web, String link) throws Exception {
		assertTrue(GameExample.PostedPage.follow(web.findViewById(com.wa.sdk.webpay.R.id.wv_pay_webview), link));
		returnResult(web);
	}

	private void returnResult(WebViewActivity web) throws Exception {
		// Runs pending work first so the web activity has set its result, then delivers that
		// result and runs the game's handling of it.
		GameExample.settle();
		shadowOf(game).receiveResult(started, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		GameExample.settle();
	}

	@Test
	public void inventoryAnswersProductIdsAndNothingWhenTheServerFails() throws Exception {
		GameSDK.getInventory();
		GameExample.settle();
		assertTrue(last().startsWith("Inventory&_&_&" + GEMS + "@lordofstar.gems.500"));
		// Without products the server's inventory answer fails and the game gets only the prefix;
		// the list is put back right after the second request.
		JSONArray products = (JSONArray) server.data.remove("products");
		GameSDK.getInventory();
		GameExample.settle();
		server.data.put("products", products);
		assertEquals("Inventory&_&_&", last());
	}

	@Test
	public void webPayUnpaidBackingOutAndASecondPayWithinASecond() throws Exception {
		GameSDK.pay(GEMS, "ext1");
		// A second call within a second of the first is refused, logging code -509 and sending an
		// empty pay answer, while the first call goes on to show the dialog.
		GameSDK.pay(GEMS, "ext1");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity3DCallback");
		assertTrue(logs.get(logs.size() - 1).msg.endsWith("code=-509"));
		assertEquals("Pay&_&_&", last());
		GameExample.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The back button on the channel dialog answers CANCEL.
		dialog.findViewById(R.id.wa_sdk_web_pay_back).performClick();
		GameExample.settle();
		assertEquals("Pay&_&_&CANCEL", last());

		// Disabled (MOL) and unregistered (WECHAT/PAY) channels are left out.
		dialog = payDialog();
		GridView grid = dialog.findViewById(R.id.wa_sdk_gv_pay_form);
		assertEquals(2, grid.getCount());
		assertEquals("GHW", ((WASdkPayChannel) grid.getItemAtPosition(1)).getChannelName());
		WebViewActivity web = webPay(dialog);
		WASdkProperties p = WASdkProperties.getInstance();
		assertEquals("http://127.0.0.1:18765/v2/pay/do_pay.do", GameExample.PostedPage.url);
		// The sign is the MD5 hex of these values joined in exactly this order; changing the order
		// or any field changes the expected digest.
		assertTrue(GameExample.PostedPage.body.contains("&osign=" + WAUtil.getMD5Hex(p.getSdkAppId() + p.getSdkAppKey() + "BOACOMPRA"
				+ p.getClientId() + "ext1" + GEMS + SdkVersion.version + p.getServerId() + p.getGameUserId() + p.getUserId()
				+ p.getCollectionInfo()) + "&productId=" + GEMS));
		// With the server's paid flag off, the page's Pay link yields an empty answer rather than
		// YES.
		follow(web, "Pay");
		assertEquals("Pay&_&_&", last());
		// The unpaid channel leaves the dialog open for another channel; backing out closes it.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.wa_sdk_web_pay_back).performClick();
	}

	@Test
	public void cancelPageAndExitDialogAnswerCancel() throws Exception {
		follow(webPay(payDialog()), "Cancel");
		assertEquals("Pay&_&_&CANCEL", last());
		UnityPlayer.messages.clear();
		WebViewActivity web = webPay(payDialog());
		// Closing asks for confirmation in an alert; its positive button confirms, and the result
		// still has to be returned by hand.
		web.onCloseClick(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		returnResult(web);
		// Exactly one message, so the exit path must not send a second answer.
		assertEquals("[Pay&_&_&CANCEL]", UnityPlayer.messages.toString());
	}

	@Test
	public void paidWebPayAnswersYesAndIsReconciled() throws Exception {
		server.paid = true;
		follow(webPay(payDialog()), "Pay");
		assertEquals("Pay&_&_&YES", last());
		// Advances the main looper's clock by fifteen minutes so delayed work queued after the
		// payment runs, marking order WP1 done on the server and logging the payment event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		GameExample.settle();
		assertEquals("done", server.orders.get("WP1").get("status"));
		assertTrue(AppEventsLogger.events.stream().anyMatch(e -> e.startsWith("ghw_payment") && e.contains("transactionId=WP1")));
	}

	@Test
	public void aReportIsSignedOverTheGameUserIdItSends() throws Exception {
		WAPayReporter.getInstance().initialize(game);
		// The global game user id (78) differs from the order's own (77), so the assertions show
		// the report sends and signs the order's value.
		WACoreProxy.setGameUserId("78");
		WAPayReportBean order = new WAPayReportBean("GOOGLE", "1", "3", "GG9", 990000, 990000, 60, "gems", 0);
		order.setGameUserId("77");
		WAPayReporter.getInstance().reportPurchase(order, true, null);
		GameExample.settle();
		Map<String, String> sent = server.reports.get(server.reports.size() - 1);
		WASdkProperties p = WASdkProperties.getInstance();
		assertEquals("77", sent.get("gameUserId"));
		assertEquals(WAUtil.getMD5Hex(p.getSdkAppId() + p.getSdkAppKey() + "GOOGLE" + p.getClientId() + "GG9" + 990000
				+ WASdkVersion.SDK_VER + "3" + "77" + 0 + "1"), sent.get("osign"));
	}
}
