/*
 * Robolectric tests for the debug console, the log buffer cap and permission requests. The console
 * is reached through a floating LOG button that the SDK shows only in debug mode; it opens
 * LogcatActivity, whose tabs list logs, events and crash files. Permission tests go through
 * WACommonProxy.checkSelfPermission with a callback that records each answer in order, and the
 * test plays the user by feeding the last request back into the game activity. Setup clears three
 * singletons by reflection, replaces the default uncaught exception handler, and reports external
 * storage as mounted before the game starts; tearDown turns debug mode off again.
 */
package com.wa.sdk.wa.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melnevio.sdk.GameSDK;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.wa.sdk.wa.core.WACrashHandler;
import com.welneza.lordofstar.GameActivity;
import com.welneza.lordofstar.GameExample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsoleAndPermissionsTest {
	private GameActivity game;
	/**
	 * Each callback appends "permission=true|false" or "cancel", in the order the calls came in.
	 */
	private final List<String> answers = new ArrayList<>();

	@Before
	public void start() throws Exception {
		// As in a new process.
		for (Class<?> c : new Class<?>[] {WALogcat.class, WAPermissionManager.class, WACrashHandler.class}) {
			Field f = c.getDeclaredField("mInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// This is set before the game starts, replacing any handler a previous test left with one
		// that does nothing.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		// Crash files are written under the external cache directory, which the crash tab test
		// reads and deletes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		game = GameExample.startGame().get();
	}

	@After
	public void tearDown() {
		// Debug mode outlives the test, so it is switched off here for whatever test runs next.
		WACoreProxy.setDebugMode(false);
	}

	private Button logButton() {
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
			// The console button is found by its "LOG" text; null means it is not shown.
			if (v instanceof Button && "LOG".equals(((Button) v).getText().toString())) {
				return (Button) v;
			}
		}
		return null;
	}

	private LogcatActivity tapLog() throws Exception {
		logButton().performClick();
		// The click only records the intent on the shadow application, so the console activity is
		// built from it here.
		Intent open = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LogcatActivity.class.getName(), open.getComponent().getClassName());
		LogcatActivity console = Robolectric.buildActivity(LogcatActivity.class, open).setup().get();
		GameExample.settle();
		return console;
	}

	private ListView tab(LogcatActivity console, int index, int listId) throws Exception {
		((FragmentTabHost) console.findViewById(R.id.wa_sdk_fth_log_main_tabs)).setCurrentTab(index);
		GameExample.settle();
		return (ListView) console.findViewById(listId);
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each item's toString goes on its own line, so contains() checks match text within a
			// single row.
			sb.append(list.getAdapter().getItem(i)).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void debugModeShowsLogButtonThatOpensTheConsoleWithLogsAndEvents() throws Exception {
		WACoreProxy.setDebugMode(true);
		LogcatActivity console = tapLog();

		ListView logs = tab(console, 0, R.id.wa_sdk_lv_log);
		WACommonProxy.log("Game", "hello console");
		GameExample.settle();
		assertTrue(rows(logs).contains("/Game hello console"));
		// One click on the auto scroll toggle turns it on.
		console.findViewById(R.id.wa_sdk_tbtn_log_auto_scroll).performClick();
		assertTrue(WALogcat.getInstance().isLogAutoScroll());
		console.findViewById(R.id.wa_sdk_btn_log_clear).performClick();
		assertEquals(0, logs.getAdapter().getCount());

		ListView events = tab(console, 1, R.id.wa_sdk_lv_log);
		// Level 7 is sent through the game's own SDK wrapper; the events tab shows it by its event
		// name.
		GameSDK.sendLevelAchievedEvent(7);
		GameExample.settle();
		assertTrue(rows(events).contains("ghw_level_achieved"));

		// A second tap on the LOG button closes the open console.
		logButton().performClick();
		GameExample.settle();
		assertTrue(console.isFinishing());
	}

	@Test
	public void debugModeOffShowsNoLogButton() {
		WACoreProxy.setDebugMode(false);
		// enableLogcat with debug mode off adds no button to the window.
		WACommonProxy.enableLogcat(game);
		assertNull(logButton());
	}

	@Test
	public void crashTabListsCrashFilesShowsOneAndDeletesAll() throws Exception {
		// The uncaught exception handler runs on the dying thread before it ends, so after join()
		// the crash file is already written.
		Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
		crashing.start();
		crashing.join();
		WACoreProxy.setDebugMode(true);
		LogcatActivity console = tapLog();

		ListView crashes = tab(console, 2, R.id.wa_sdk_lv_crash);
		assertEquals(1, crashes.getAdapter().getCount());
		// Clicking position 0 with a null view and id 0 opens the detail dialog for the single
		// crash file.
		crashes.performItemClick(null, 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) detail.findViewById(R.id.wa_sdk_tv_detail_text)).getText().toString()
				.contains("IllegalStateException: boom"));
		detail.findViewById(R.id.wa_sdk_detail_close).performClick();

		console.findViewById(R.id.wa_sdk_btn_crash_delete_all).performClick();
		assertEquals(0, crashes.getAdapter().getCount());
		// The directory itself stays, with no files in it after delete all.
		assertEquals(0, new File(FileUtil.getExternalCacheDir(game), "log/crash").list().length);
	}

	@Test
	public void bufferKeepsTheNewestLinesUpToTheCap() throws Exception {
		// With a cap of 3 and five lines logged, line1 and line2 are dropped, so index 0 holds
		// line3.
		WALogcat.setMaxLogLines(3);
		for (int i = 1; i <= 5; i++) {
			WACommonProxy.log("T", "line" + i);
		}
		GameExample.settle();
		assertEquals(3, WALogcat.getInstance().getLogSize());
		assertTrue(WALogcat.getInstance().getLog(0).endsWith("line3"));
	}

	private WAPermissionCallback callback() {
		return new WAPermissionCallback() {
			@Override
			public void onRequestPermissionResult(String[] permissions, boolean[] authorizations) {
				// Only the first permission and its result are recorded, since each request here
				// asks for one.
				answers.add(permissions[0] + "=" + authorizations[0]);
			}

			@Override
			public void onCancel() {
				answers.add("cancel");
			}
		};
	}

	/** The user answers the request the SDK made; the game's activity hands the answer on. */
	private void answer(int result) {
		// The request code the SDK used is passed back, so the answer reaches its own pending
		// request.
		ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {result});
		// The main looper is idled so callbacks and dialogs posted by the answer have run before
		// the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void permissionHeldIsGrantedAtOnceElseAskedAndAnswered() {
		// READ_PHONE_STATE is not denied here, so the callback is answered with no request to the
		// user.
		WACommonProxy.checkSelfPermission(game, Manifest.permission.READ_PHONE_STATE, callback());
		assertNull(shadowOf(game).getLastRequestedPermission());
		shadowOf(game.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
		WACommonProxy.checkSelfPermission(game, Manifest.permission.GET_ACCOUNTS, callback());
		assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
		answer(PackageManager.PERMISSION_GRANTED);
		// The held permission is reported first, then the one granted after being asked.
		assertEquals(List.of("android.permission.READ_PHONE_STATE=true", "android.permission.GET_ACCOUNTS=true"), answers);
	}

	@Test
	public void denialShowsRationaleAndDontAskAgainShowsSettings() {
		shadowOf(game.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		// Denied, but with a rationale to show, so a denial leads to the rationale dialog.
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
		WACommonProxy.checkSelfPermission(game, Manifest.permission.READ_PHONE_STATE, callback());
		answer(PackageManager.PERMISSION_DENIED);
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(rationale).getMessage().toString().startsWith("Lord of Star needs the phone state"));
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// No rationale this time stands for "don't ask again", so the denial leads to the settings
		// dialog instead.
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
		WACommonProxy.checkSelfPermission(game, Manifest.permission.READ_PHONE_STATE, callback());
		answer(PackageManager.PERMISSION_DENIED);
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Across both rounds the callback is called twice, with a denied result and then a cancel.
		assertEquals(List.of("android.permission.READ_PHONE_STATE=false", "cancel"), answers);
		// The settings button opens the app details screen with startActivityForResult.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void storageDenialShowsARationaleToo() {
		shadowOf(game.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		WACommonProxy.checkSelfPermission(game, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback());
		answer(PackageManager.PERMISSION_DENIED);
		AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
		// WRITE_EXTERNAL_STORAGE gets a rationale message of its own, unlike the one for phone
		// state.
		assertTrue(shadowOf(rationale).getMessage().toString().startsWith("Lord of Star needs this permission"));
	}
}
