/*
 * Robolectric tests that drive the app wall from the game's floating entry icon: dragging and
 * hiding the icon, then the wall activity it starts, with its app list, banners, guard dialog,
 * paging, install and play buttons, and tabs. Each test clears two SDK singletons by reflection,
 * starts the example game and shows the icon, so no state carries over between tests. Helpers find
 * the icon among the window manager's views, open the wall from the intent the click records, and
 * reach the list's adapter through its header wrapper. After each step that queues work, the tests
 * call GameExample.settle() before asserting. The counts and names they check come from what
 * SdkServer serves.
 */
package com.wa.sdk.wa.appwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.wa.sdk.appwall.WAApwProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.appwall.adapter.AppsAdapter;
import com.wa.sdk.wa.appwall.ui.activity.WAApwActivity;
import com.wa.sdk.wa.appwall.widget.GuardDialog;
import com.wa.sdk.wa.widget.pullview.PullListView;
import com.welneza.lordofstar.GameActivity;
import com.welneza.lordofstar.GameExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest {
	/**
	 * A fresh game activity for each test; the icon is looked up among the views added to its
	 * window manager.
	 */
	private GameActivity game;
	private Application app;

	@Before
	public void start() throws Exception {
		// As in a new process.
		for (Class<?> c : new Class<?>[] {WASdkAppWall.class, WAAppManager.class}) {
			// The field is private and static, so setAccessible is needed and set() takes null as
			// its target object.
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		game = GameExample.startGame().get();
		app = RuntimeEnvironment.getApplication();
		// Every test needs the icon on screen, since open() and the drag test start from icon().
		WAApwProxy.showEntryFlowIcon(game);
	}

	private Button icon() {
		// The icon is the only Button in the window with empty text, which sets it apart from
		// buttons that carry a label such as "LOG"; null means it is hidden, which the hide check
		// relies on.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
			if (v instanceof Button && ((Button) v).getText().length() == 0) {
				return (Button) v;
			}
		}
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are the same, and metaState is 0; a whole gesture is sent as
		// three separate calls.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * The click only records the intent on the shadow application, so the wall activity is built
	 * from that intent and taken through create, start and resume by setup().
	 */
	private WAApwActivity open() throws Exception {
		icon().performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WAApwActivity.class.getName(), intent.getComponent().getClassName());
		WAApwActivity wall = Robolectric.buildActivity(WAApwActivity.class, intent).setup().get();
		GameExample.settle();
		return wall;
	}

	private static PullListView list(WAApwActivity wall) {
		return wall.findViewById(R.id.wa_sdk_lv_apw_apps);
	}

	private static AppsAdapter apps(WAApwActivity wall) {
		// The list carries header and footer views, so its adapter is a HeaderViewListAdapter;
		// unwrapping it reaches the AppsAdapter and positions that count apps only.
		return (AppsAdapter) ((HeaderViewListAdapter) list(wall).getAdapter()).getWrappedAdapter();
	}

	private static int banners(WAApwActivity wall) {
		// The banner count is the page count of the ViewPager's adapter.
		return ((ViewPager) wall.findViewById(R.id.wa_sdk_vp_apps_banner)).getAdapter().getCount();
	}

	/** Taps the button of the row of the position-th app. */
	private static Button tapRow(WAApwActivity wall, int position) {
		// Passing null as convertView builds a fresh row for the given position, so any app can be
		// tapped even when its row is off screen.
		Button button = apps(wall).getView(position, null, list(wall)).findViewById(R.id.wa_sdk_btn_item_apw_apps_opt);
		button.performClick();
		return button;
	}

	private static String text(WAApwActivity wall, int id) {
		return ((TextView) wall.findViewById(id)).getText().toString();
	}

	@Test
	public void iconShowsHidesAndKeepsItsDraggedPlace() {
		Button icon = icon();
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		// From the down point the pointer moves 50 right and 200 down; the stored y of 200 matches
		// that vertical move.
		touch(icon, MotionEvent.ACTION_MOVE, 60, 210);
		touch(icon, MotionEvent.ACTION_UP, 60, 210);
		// Let go nearer the left edge than any other: it snaps there.
		assertEquals(0, game.getSharedPreferences("wa_sdk_config", 0).getInt("apw_flow_icon_x", -1));
		assertEquals(200, game.getSharedPreferences("wa_sdk_config", 0).getInt("apw_flow_icon_y", -1));

		// Hiding removes the view, so icon() returns null; showing again must place it from the
		// saved preferences.
		WAApwProxy.hideEntryFlowIcon(game);
		assertNull(icon());
		WAApwProxy.showEntryFlowIcon(game);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon().getLayoutParams();
		assertEquals(0, lp.x);
		assertEquals(200, lp.y);
	}

	@Test
	public void tapOpensTheAppListWithItsBannerAndTheGuardOnlyOnce() throws Exception {
		WAApwActivity wall = open();
		assertEquals(20, apps(wall).getCount());
		assertEquals("Star Miner", apps(wall).getItem(0).getApp_name());
		assertEquals(2, banners(wall));
		// getLatestDialog returns the most recently shown dialog, which is the guard on the first
		// open.
		Dialog guard = ShadowDialog.getLatestDialog();
		assertTrue(guard instanceof GuardDialog && guard.isShowing());

		// A single ACTION_UP touch on the guard is enough to dismiss it.
		guard.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(guard.isShowing());
		GameExample.settle();
		wall.finish();
		open();
		// The latest dialog is still the same object after a second open, which shows that no new
		// guard was created.
		assertSame(guard, ShadowDialog.getLatestDialog());
	}

	@Test
	public void pullRefreshesAndTheEndLoadsTheNextPageOnly() throws Exception {
		WAApwActivity wall = open();
		PullListView list = list(wall);
		// The drag runs from y 20 to y 200, 180 pixels down from the top of the list, which starts
		// a refresh.
		touch(list, MotionEvent.ACTION_DOWN, 100, 20);
		touch(list, MotionEvent.ACTION_MOVE, 100, 200);
		touch(list, MotionEvent.ACTION_UP, 100, 200);
		// Refreshing stays true until the queued load has run in settle().
		assertTrue(list.isRefreshing());
		GameExample.settle();
		// Page 1 again, in place of what was shown.
		assertFalse(list.isRefreshing());
		assertEquals(20, apps(wall).getCount());
		assertEquals(2, banners(wall));
		assertEquals("More", text(wall, R.id.wa_sdk_tv_pullview_footer_title));

		// The list's getCount includes header and footer views, so getCount() - 2 selects a row
		// near the end, which is what starts loading the next page.
		list.setSelection(list.getCount() - 2);
		GameExample.settle();
		// Page 2 holds the 21st app; its banners are not added again, and there is no page 3.
		assertEquals(21, apps(wall).getCount());
		assertEquals("Dark Matter", apps(wall).getItem(20).getApp_name());
		assertEquals(2, banners(wall));
		list.setSelection(list.getCount() - 2);
		GameExample.settle();
		assertEquals(21, apps(wall).getCount());
		// With no further page the footer title is hidden.
		assertEquals(View.GONE, wall.findViewById(R.id.wa_sdk_tv_pullview_footer_title).getVisibility());
	}

	@Test
	public void installOpensTheStoreAndReportsTheClick() throws Exception {
		// start() hands back the server object, and the report list is cleared so that get(0)
		// below is this test's click.
		SdkServer.start().reports.clear();
		WAApwActivity wall = open();
		assertEquals("Install", tapRow(wall, 0).getText().toString());
		// An app that is not installed opens its market details page by package name.
		assertEquals(Uri.parse("market://details?id=com.example.starminer"), shadowOf(app).getNextStartedActivity().getData());
		GameExample.settle();
		Map<String, String> report = SdkServer.start().reports.get(0);
		assertEquals("101", report.get("installAppId"));
	}

	@Test
	public void anInstallTurnsTheButtonToPlayWhichLaunchesTheApp() throws Exception {
		WAApwActivity wall = open();
		ComponentName main = new ComponentName("com.example.starminer", "com.example.starminer.Main");
		// The package manager gets a launcher activity for the package, so a launch intent can
		// resolve once the app counts as installed.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		// The PACKAGE_ADDED broadcast is what makes the wall re-check the row; settle() lets it
		// run before the row is rebuilt.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.starminer")));
		GameExample.settle();

		assertEquals("Play", tapRow(wall, 0).getText().toString());
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void infoTabShowsTheVersionsAndTheMoreTabOpens() throws Exception {
		WAApwActivity wall = open();
		FragmentTabHost tabs = wall.findViewById(R.id.wa_sdk_fth_main_tabs);
		tabs.setCurrentTab(1);
		GameExample.settle();
		assertEquals("v" + WASdkVersion.SDK_VER, text(wall, R.id.wa_sdk_tv_apw_info_sdk_version));
		// With no patch version stored, the info tab shows "none".
		assertEquals("none", text(wall, R.id.wa_sdk_tv_apw_info_patch_version));

		tabs.setCurrentTab(2);
		GameExample.settle();
		assertEquals("more", tabs.getCurrentTabTag());
		// The tab fragments sit in the child fragment manager of the activity's first fragment, so
		// the "more" tab is looked up there.
		assertNotNull(wall.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("more").getView());

		// As a hot update leaves it.
		game.getSharedPreferences("wa_sdk_config", 0).edit().putInt("wa_sdk_patch_version", 3).commit();
		// The wall is opened again so the info tab reads the patch version that was just stored.
		wall = open();
		((FragmentTabHost) wall.findViewById(R.id.wa_sdk_fth_main_tabs)).setCurrentTab(1);
		GameExample.settle();
		assertEquals("v3", text(wall, R.id.wa_sdk_tv_apw_info_patch_version));
	}

	@Test
	public void closingTheWallBeforeItsLoadsRunDoesNotCrash() throws Exception {
		// The background task waits on this latch, so it stays busy until the wall has been
		// closed.
		final CountDownLatch busy = new CountDownLatch(1);
		// Other background work ahead of the wall's loads.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on any thread are collected instead of ending the run, so the test can
		// assert there were none.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		icon().performClick();
		ActivityController<WAApwActivity> wall = Robolectric.buildActivity(WAApwActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		GameExample.settle();
		// Pulled to refresh while the first page waits, then closed.
		touch(list(wall.get()), MotionEvent.ACTION_DOWN, 100, 20);
		touch(list(wall.get()), MotionEvent.ACTION_MOVE, 100, 200);
		touch(list(wall.get()), MotionEvent.ACTION_UP, 100, 200);
		// The activity is destroyed while its loads still wait; only then is the blocking task
		// released to let them run.
		wall.pause().stop().destroy();
		busy.countDown();
		GameExample.settle();
		// The earlier handler is put back before the assertion, so a failure does not leave the
		// collector installed.
		Thread.setDefaultUncaughtExceptionHandler(before);
		// Comparing with an empty list makes a failure print the collected throwables.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}
}
