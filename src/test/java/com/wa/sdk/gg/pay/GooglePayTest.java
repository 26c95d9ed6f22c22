package com.wa.sdk.gg.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PlayStore;
import com.facebook.appevents.AppEventsLogger;
import com.melnevio.sdk.GameSDK;
import com.melnevio.sdk.sdkMgr;
import com.unity3d.player.UnityPlayer;
import com.wa.sdk.gg.pay.billing.IabHelper;
import com.wa.sdk.gg.pay.billing.Purchase;
import com.wa.sdk.wa.pay.WAPayReporter;
import com.welneza.lordofstar.GameActivity;
import com.welneza.lordofstar.GameExample;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import sdkserver.SdkServer;

/**
 * Tests Google Play in-app payment through GameSDK.pay on the game example, with PlayStore binding
 * a billing service and SdkServer recording orders and reports. Each test starts from reset
 * singletons and flags and a freshly installed store, starts the game with start and pays with
 * pay. It then checks the Unity message, the last Unity3DCallback code, the server's pay reports,
 * whether the store still owns the product and the ghw_payment app event. Main-looper time is
 * advanced to reach delayed retries and order delays.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
	private static final String GEMS = "lordofstar.gems.60";
	private SdkServer server;
	private BillingService store;
	private GameActivity game;

	@Before
	public void reset() throws Exception {
		// As in a new process: the pay singletons keep the billing helpers and report caches of their first start.
		for (Class<?> c : new Class<?>[] {WAGoogleIab.class, WAGGPayReporter.class, WAPayReporter.class}) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// The pay flag, the store's paid state, app events and server records are cleared so
		// results come from this test alone.
		sdkMgr.Instance().isPayInit = false;
		BillingService.setPaid(false);
		AppEventsLogger.events.clear();
		server = SdkServer.start();
		server.reset();
		store = PlayStore.install(RuntimeEnvironment.getApplication());
	}

	private void start() throws Exception {
		game = GameExample.startGame().get();
		GameSDK.initSDK();
		GameSDK.getInventory();
		GameExample.settle();
		// Unity messages from startup are dropped so pay() returns only the payment's answer.
		UnityPlayer.messages.clear();
	}

	/** The user bought the product in an earlier session, for the WA order orderId. */
	private void boughtBefore(String orderId) {
		// The developer payload names the WA order. setPaid(true) and purchaseScreenResult then
		// complete the purchase, so the store owns the product before the game starts.
		store.getBuyIntent(3, "com.welneza.lordofstar", "com.welneza.lordofstar.gems60", "inapp",
				"{'userId':'1','serverId':'1','orderId':'" + orderId + "','priceAmountMicros':990000,'pA':990000}");
		BillingService.setPaid(true);
		store.purchaseScreenResult();
	}

	private String pay() throws Exception {
		GameSDK.pay(GEMS, "ext1");
		GameExample.settle();
		// The user is taken out of the purchase screen only when one opened, and the store's
		// result decides between OK and cancelled.
		if (PlayStore.leavePurchaseScreen(game, store)) {
			GameExample.settle();
		}
		return UnityPlayer.messages.toString();
	}

	private String lastCode() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity3DCallback");
		// Strips everything up to the last "code=" in the latest Unity3DCallback log, so a line
		// ending "code=-508" gives "-508".
		return logs.get(logs.size() - 1).msg.replaceAll(".*code=", "");
	}

	private boolean owned() {
		// A non-empty purchase list means the product is still owned, that is, not yet consumed.
		return !store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty();
	}

	private int reportsAfter(int seconds) throws Exception {
		// Moves the main looper's clock forward so delayed retries run, then settles and counts
		// the pay reports.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		GameExample.settle();
		return payReports().size();
	}

	/** The pay reports among the server's reports (the install report comes at start too). */
	private List<Map<String, String>> payReports() {
		return server.reports.stream().filter(r -> r.containsKey("orderId")).collect(Collectors.toList());
	}

	private boolean tracked(String orderId) {
		return AppEventsLogger.events.stream().anyMatch(e -> e.startsWith("ghw_payment") && e.contains("transactionId=" + orderId));
	}

	@Test
	public void startSetsUpBillingAndAnUnpaidPurchaseAnswersCancel() throws Exception {
		start();
		assertTrue(sdkMgr.Instance().isPayInit);
		Field usable = WAGoogleIab.class.getDeclaredField("mGoogleIabUsable");
		usable.setAccessible(true);
		assertTrue((Boolean) usable.get(WAGoogleIab.getInstance()));
		assertEquals("[Pay&_&_&CANCEL]", pay());
		// Even unpaid, order GG1 is created on the server with channel GOOGLE, and a report with
		// status 2 is sent.
		assertEquals("GOOGLE", server.orders.get("GG1").get("channel"));
		assertEquals("2", payReports().get(0).get("status"));
	}

	@Test
	public void paidPurchaseIsReportedConsumedTrackedAndAnswersYes() throws Exception {
		start();
		BillingService.setPaid(true);
		assertEquals("[Pay&_&_&YES]", pay());
		assertEquals("GG1", payReports().get(0).get("orderId"));
		assertEquals("1", payReports().get(0).get("status"));
		assertTrue(payReports().get(0).get("extVerifyInfo").contains("dataSignature"));
		// After a paid purchase the report carries status 1 and the signature, the product is
		// consumed, and a ghw_payment event with the order id is tracked.
		assertFalse(owned());
		assertTrue(tracked("GG1"));
	}

	@Test
	public void purchaseChangedAfterSigningIsRefusedByTheServerAndAnswers508() throws Exception {
		start();
		BillingService.setPaid(true);
		GameSDK.pay(GEMS, "ext1");
		GameExample.settle();
		// A patched client: the purchase is changed after the app's own signature check, then reported.
		Field helper = WAGoogleIab.class.getDeclaredField("mHelper");
		helper.setAccessible(true);
		IabHelper iab = (IabHelper) helper.get(WAGoogleIab.getInstance());
		Field listener = IabHelper.class.getDeclaredField("mPurchaseListener");
		listener.setAccessible(true);
		IabHelper.OnIabPurchaseFinishedListener checked = (IabHelper.OnIabPurchaseFinishedListener) listener.get(iab);
		listener.set(iab, (IabHelper.OnIabPurchaseFinishedListener) (result, purchase) -> {
			try {
				// The changed JSON keeps its old signature and the server refuses it: the Unity
				// message has no result word and the last code is -508.
				checked.onIabPurchaseFinished(result, new Purchase("inapp", purchase.getOriginalJson().replace("GPA.", "GPA.9"), purchase.getSignature()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(PlayStore.leavePurchaseScreen(game, store));
		GameExample.settle();
		assertEquals("[Pay&_&_&]", UnityPlayer.messages.toString());
		assertEquals("-508", lastCode());
	}

	@Test
	public void purchaseOwnedAtStartIsReportedAndConsumed() throws Exception {
		// With order GG7 known to the server, a purchase already owned at start is reported,
		// consumed and tracked without any pay call.
		server.orders.put("GG7", new HashMap<>());
		boughtBefore("GG7");
		start();
		assertEquals("1", payReports().get(0).get("status"));
		assertFalse(owned());
		assertTrue(tracked("GG7"));
	}

	@Test
	public void deviceWithoutPlayStoreAnswersBillingUnavailable() throws Exception {
		// Binding the billing service fails, and pay answers -502.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		start();
		assertEquals("[Pay&_&_&]", pay());
		assertEquals("-502", lastCode());
	}

	@Test
	public void secondOrderWithinTheDelayIsRefused() throws Exception {
		start();
		pay();
		UnityPlayer.messages.clear();
		assertEquals("[Pay&_&_&]", pay());
		// An immediate second pay gets -509 and creates no order; after 3 seconds of looper time a
		// new pay is accepted again.
		assertEquals("-509", lastCode());
		assertEquals(1, server.orders.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		UnityPlayer.messages.clear();
		assertEquals("[Pay&_&_&CANCEL]", pay());
	}

	@Test
	public void billingServiceLostWhileTheOrderIsCreatedAnswersAnError() throws Exception {
		start();
		GameSDK.pay(GEMS, "ext1");
		// Polls up to 100 times at 50 ms, about 5 s, until the server holds the order.
		for (int i = 0; i < 100 && server.orders.isEmpty(); i++) {
			Thread.sleep(50);
		}
		// The Play Store's service stops before the purchase screen opens.
		for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			c.onServiceDisconnected(new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"));
		}
		GameExample.settle();
		assertEquals("[Pay&_&_&]", UnityPlayer.messages.toString());
		assertEquals("400", lastCode());
	}

	@Test
	public void refusedReportIsRetriedAfter60ThenAfter300SecondsAndAnOwnedProductCannotBeBought() throws Exception {
		boughtBefore("GG7");
		start();
		// GG7 is unknown to the server, so the startup report is refused and the product stays
		// owned, and the pay call answers -505.
		assertEquals(1, payReports().size());
		assertEquals("[Pay&_&_&]", pay());
		assertEquals("-505", lastCode());
		int n = payReports().size();
		// The refused report is retried once between 50 and 65 s later: none after 50 s, one after
		// 15 more seconds.
		assertEquals(n, reportsAfter(50));
		assertEquals(n + 1, reportsAfter(15));
		assertTrue(owned());
		server.orders.put("GG7", new HashMap<>());
		// With the first retry between 50 and 65 s, a second retry 300 s later falls between 350
		// and 365 s. So there is none by the 305 s mark and one by 365 s, which the server, now
		// knowing GG7, accepts, and the product is consumed.
		assertEquals(n + 1, reportsAfter(240));
		assertEquals(n + 2, reportsAfter(60));
		assertFalse(owned());
	}
}
