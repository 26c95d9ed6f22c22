/*
 * Hosts a full-screen debug viewer with three tabs in a FragmentTabHost: two LogFragment tabs set
 * to log and event type, and a CrashFragment tab. On create it inflates its layout by resource
 * name, builds the tabs, selects the first one, listens for the close broadcast and broadcasts
 * that it has opened. Every way out (back, the close broadcast, exit) goes through exit, which
 * finishes the activity and broadcasts that it has closed. On destroy it unregisters the receiver
 * and drops every observer held by WALogcat.
 */
package com.wa.sdk.wa.common.logcat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.ui.fragment.CrashFragment;
import com.wa.sdk.wa.common.logcat.ui.fragment.LogFragment;
import com.wa.sdk.wa.common.logcat.ui.widget.LogcatTabView;

public class LogcatActivity extends BaseActivity {

    private FragmentTabHost mFtTabHost;

    private LocalReceiver mReceiver = new LocalReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layout, ids and strings are looked up by resource name at runtime through getIdentifier
        // instead of through generated R constants.
        int layoutId = getIdentifier("wa_sdk_activity_logcat", "layout");
        setContentView(layoutId);

        // initView must run before setCurrentTab, because it assigns mFtTabHost.
        initView();

        // The window attributes are set after setContentView so the window fills both dimensions.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        mFtTabHost.setCurrentTab(0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WALogcat.ACTION_CLOSE_LOGCAT);
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws IllegalArgumentException, so the two calls must stay matched.
        registerReceiver(mReceiver, intentFilter);

        Intent intent = new Intent(
                WALogcat.ACTION_LOGCAT_OPENED);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mReceiver);

        // Removes all observers in WALogcat, not only the ones this activity's fragments
        // registered.
        WALogcat.getInstance().unregisterAllLogObserver();
    }

    @Override
    public void onBackPressed() {
        // Back is routed through exit so the closed broadcast is also sent.
        exit();
    }

    @Override
    public void exit() {
        // finish only schedules the teardown, so the broadcast below still goes out.
        finish();

        Intent intent = new Intent(WALogcat.ACTION_LOGCAT_CLOSED);
        sendBroadcast(intent);
    }

    private void initView() {
        // mContainerId and mFragmentManager are inherited fields. setup has to happen before any
        // addTab call.
        mContainerId = getIdentifier("wa_sdk_fl_logcat_container", "id");

        int tabHostId = getIdentifier("wa_sdk_fth_log_main_tabs", "id");
        mFtTabHost = (FragmentTabHost) findViewById(tabHostId);
        mFtTabHost.setup(this, mFragmentManager, mContainerId);

        addTabs();
    }

    private void addTabs() {
        // The localized titles also serve as the tab tags, so the three strings must differ to
        // keep the tags unique.
        String logStr = getString(getIdentifier("wa_sdk_log", "string"));
        String eventStr = getString(getIdentifier("wa_sdk_event", "string"));
        String crashStr = getString(getIdentifier("wa_sdk_crash", "string"));

        LogcatTabView logTabView = new LogcatTabView(this);
        logTabView.setTitle(logStr);

        LogcatTabView eventTabView = new LogcatTabView(this);
        eventTabView.setTitle(eventStr);

        LogcatTabView crashTabView = new LogcatTabView(this);
        crashTabView.setTitle(crashStr);

        Bundle logArgs = new Bundle();
        // LogFragment.onCreate reads the "type" key, so the same fragment class shows either
        // stream depending on these arguments.
        logArgs.putInt("type", LogFragment.TYPE_LOG);
        mFtTabHost.addTab(
                mFtTabHost.newTabSpec(logStr).setIndicator(logTabView),
                LogFragment.class, logArgs
        );

        Bundle eventArgs = new Bundle();
        eventArgs.putInt("type", LogFragment.TYPE_EVENT);
        mFtTabHost.addTab(
                mFtTabHost.newTabSpec(eventStr).setIndicator(eventTabView),
                LogFragment.class, eventArgs
        );

        // CrashFragment reads no arguments, so null is passed.
        mFtTabHost.addTab(
                mFtTabHost.newTabSpec(crashStr).setIndicator(crashTabView),
                CrashFragment.class, null);
    }

    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();

                // The filter registers only the close action; this check ignores any other intent
                // that reaches the receiver.
                if (WALogcat.ACTION_CLOSE_LOGCAT.equals(action)) {
                    exit();
                }
            }
        }
    }
}
