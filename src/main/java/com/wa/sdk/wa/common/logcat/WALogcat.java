/*
 * Collects timestamped log lines and formatted tracking events into capped in-memory lists, and
 * shows a draggable "LOG" button over started activities that opens or closes LogcatActivity.
 * initialize registers activity lifecycle callbacks and a close receiver; while the entry is
 * enabled, each started activity gets a WAFlowBean overlay, which is removed again when the
 * activity is destroyed. The static log methods may be called from any thread: entries are built
 * under the instance lock and posted to a main-thread handler, which appends them, trims the
 * oldest past mMaxLines and notifies registered LogObservers. Readers page through the lists with
 * the size and get methods, which lock the same lists, while the button position and auto-scroll
 * choices persist in shared preferences.
 */
package com.wa.sdk.wa.common.logcat;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.common.bean.WAFlowBean;
import com.wa.sdk.wa.common.logcat.observer.LogObservable;
import com.wa.sdk.wa.common.logcat.observer.LogObserver;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.wa.sdk.wa.track.model.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WALogcat {
    public static final String ACTION_LOGCAT_OPENED = "com.ghw.sdk.ACTION_LOGCAT_OPENED";
    public static final String ACTION_LOGCAT_CLOSED = "com.ghw.sdk.ACTION_LOGCAT_CLOSED";
    public static final String ACTION_CLOSE_LOGCAT = "com.ghw.sdk.ACTION_CLOSE_LOGCAT";

    private static final String DATE_FORMAT = "MM-dd HH:mm:ss SSS";
    private static final String EVENT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * A single cap applies separately to the log list and to the event list; setMaxLogLines
     * replaces it at runtime.
     */
    private static final int DEFAULT_LOG_MAX_LIENS = 10000;
    // 入口按钮位置Key
    private static final String SP_KEY_FLOW_BUTTON_X = "debug_flow_button_x";
    private static final String SP_KEY_FLOW_BUTTON_Y = "debug_flow_button_y";
    // 日志窗口自动滚动设置
    private static final String SP_KEY_LOG_AUTO_SCROLL = "log_auto_scroll";
    private static final String SP_KEY_EVENT_AUTO_SCROLL = "event_auto_scroll";
    private static final String SP_KEY_LOG_CAT_ENABLED = "logcat_enabled";

    private static WALogcat mInstance = null;
    // Activity Flow List
    private final LinkedHashMap<String, WAFlowBean> mWAFlowBeans = new LinkedHashMap<>();
    /**
     * Activities between onActivityStarted and onActivityDestroyed, under the same key scheme, so
     * setLogcatEnabled can add or remove the button on all of them at once.
     */
    private final LinkedHashMap<String, Activity> mActiveActivityMap = new LinkedHashMap<>();
    // Log cache message observers
    private LogObservable mLogObservable;
    // Handler
    private final LogcatHandler mHandler = new LogcatHandler(Looper.getMainLooper());
    // SharedPreference Helper
    private WASharedPrefHelper mSharedPrefHelper;
    // 用户保存日志的最大数量
    private int mMaxLines;
    // 日志列表
    private final List<String> mLogs;
    // 事件列表
    private final List<SpannableStringBuilder> mEvents;
    // 日期格式化
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mEventDateFormat;
    /**
     * Stops initialize from registering callbacks and receivers twice, and gates enableLogcat and
     * disableLogcat.
     */
    private boolean mInitialized = false;
    private Context mAppContext;
    // 标记日志窗口是否打开
    private boolean mLogcatOpened = false;
    // 标记日志窗口是否自动滚动
    private boolean mLogAutoScroll = false;
    private boolean mEventAutoScroll = false;

    /**
     * While true, onActivityStarted gives each newly started activity its own button.
     */
    private boolean mLogcatEnabled = false;

    private WALogcat() {
        mLogObservable = new LogObservable();

        mDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        mEventDateFormat = new SimpleDateFormat(EVENT_DATE_FORMAT, Locale.getDefault());
        mMaxLines = DEFAULT_LOG_MAX_LIENS;

        mLogs = new ArrayList<>();
        mEvents = new ArrayList<>();
    }

    public static WALogcat getInstance() {
        // Creation happens under the class lock, so concurrent first calls from different threads
        // receive the same instance.
        synchronized (WALogcat.class) {
            if (mInstance == null) {
                mInstance = new WALogcat();
            }
            return mInstance;
        }
    }

    /**
     * Show Logcat Entry
     */
    public void enableLogcat(Activity activity) {
        // Before initialize, this call does nothing, and the enabled flag is not recorded either.
        if (mInitialized) {
            mLogcatEnabled = true;
            addEntryFlow(activity);
        }
    }

    /**
     * Hide Logcat Entry
     */
    public void disableLogcat(Activity activity) {
        if (mInitialized) {
            // Clearing the flag also stops buttons from being added to activities started later.
            mLogcatEnabled = false;
            removeEntryFlow(activity);
        }
    }

    /**
     * Show/Hide Logcat Entry manually
     */
    public void setLogcatEnabled(boolean enabled) {
        // Unlike enableLogcat, this does not check mInitialized; it applies to every tracked
        // activity, and that map stays empty until initialize registers the lifecycle callbacks.
        mLogcatEnabled = enabled;
        if (mLogcatEnabled) {
            for (Map.Entry<String, Activity> entry : mActiveActivityMap.entrySet()) {
                addEntryFlow(entry.getValue());
            }
        } else {
            for (Map.Entry<String, Activity> entry : mActiveActivityMap.entrySet()) {
                removeEntryFlow(entry.getValue());
            }
        }
    }

    /**
     * Add log info
     *
     * @param tag log tag
     * @param msg log message
     */
    public static void log(String tag, String msg) {
        // The entry is only queued here; it appears in the list, and observers hear of it, once
        // the main-thread handler runs.
        getInstance().addLog(tag, msg);
    }

    /**
     * Add GHW event info
     */
    public static void logGHWEvent(Event event, long sendTime, long returnTime, WAResult result) {
        getInstance().addGHWEvent(event, sendTime, returnTime, result);
    }

    /**
     * Add event info
     */
    public static void logEvent(String platform, String event, long sendTime, String output) {
        getInstance().addEvent(platform, event, sendTime, output);
    }

    /**
     * The new cap is checked on the next insertion; the handler removes only one oldest entry per
     * insertion, so a larger list shrinks gradually.
     */
    public static void setMaxLogLines(int maxLines) {
        getInstance().setMaxLines(maxLines);
    }

    // 初始化
    public void initialize(Activity activity) {
        if (!mInitialized) {
            // The callbacks are registered on the Application, so only lifecycle events after this
            // point are seen and tracked.
            activity.getApplication().registerActivityLifecycleCallbacks(mCallback);
            mAppContext = activity.getApplicationContext();
            mSharedPrefHelper = WASharedPrefHelper.newInstance(activity.getApplicationContext(), "wa_sdk_config");
            // Auto-scroll choices are restored from the "wa_sdk_config" preferences, defaulting to
            // off.
            mLogAutoScroll = mSharedPrefHelper.getBoolean(SP_KEY_LOG_AUTO_SCROLL, false);
            mEventAutoScroll = mSharedPrefHelper.getBoolean(SP_KEY_EVENT_AUTO_SCROLL, false);

            // The filter holds only ACTION_LOGCAT_CLOSED, so the opened flag is reset whenever
            // that broadcast arrives, wherever it comes from.
            LocalReceiver receiver = new LocalReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WALogcat.ACTION_LOGCAT_CLOSED);
            mAppContext.registerReceiver(receiver, intentFilter);
            mInitialized = true;
        }
    }

    private Application.ActivityLifecycleCallbacks mCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity != null) {
                // The same key scheme as mWAFlowBeans lets the destroy callback remove the exact
                // entry.
                mActiveActivityMap.put(activity.getClass().getName() + activity.hashCode(), activity);
            }
            if (mLogcatEnabled) {
                addEntryFlow(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity != null) {
                mActiveActivityMap.remove(activity.getClass().getName() + activity.hashCode());
            }
            // Removing on destroy drops the bean, so the map holds no reference to the destroyed
            // activity even while the entry stays enabled.
            removeEntryFlow(activity);
        }
    };

    /**
     * Add a Activity Entry
     */
    void addEntryFlow(Activity activity) {
        // Nothing is shown unless LogUtil debug mode is on; the enabled flag stays set, so later
        // activity starts try again.
        if (!LogUtil.isDebugMode()) {
            LogUtil.e(WASdkConstants.TAG, "Logcat--Debug mode not open, use LogUtil.setDebugMode(boolean) to set it");
            return;
        }

        String key = activity.getClass().getName() + activity.hashCode();
        // Each activity gets one button; restarting an activity that already has one keeps the
        // existing overlay.
        if (!mWAFlowBeans.containsKey(key)) {
            try {
                WAFlowBean flowBean = new WAFlowBean();
                flowBean.activity = activity;
                flowBean.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                flowBean.layoutParams = initLayoutParams(activity);
                flowBean.view = createFlowView(activity);
                // The bean is stored before showView. If construction throws, for example because
                // a resource looked up by name is absent, the catch drops the key so a later start
                // can retry. showView catches its own add failures, so those leave the bean in the
                // map.
                mWAFlowBeans.put(key, flowBean);
                flowBean.showView();
            } catch (Exception e) {
                mWAFlowBeans.remove(key);
                LogUtil.e(WASdkConstants.TAG, "WALogcat--" + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Remove a Activity Entry
     */
    void removeEntryFlow(Activity activity) {
        String key = activity.getClass().getName() + activity.hashCode();
        // Activities without a button, such as those started while disabled, are skipped.
        if (mWAFlowBeans.containsKey(key)) {
            WAFlowBean flowBean = mWAFlowBeans.get(key);
            flowBean.hideView();
            mWAFlowBeans.remove(key);
        }
    }

    /**
     * Initialize the flow view layout
     */
    private WindowManager.LayoutParams initLayoutParams(Context context) {
        WindowManager.LayoutParams lpFlow = new WindowManager.LayoutParams();
        // TYPE_APPLICATION attaches the window to the activity's own window, so it needs no system
        // overlay permission.
        lpFlow.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // The square size comes from the app's "wa_sdk_logcat_entry_size" dimen resource, looked
        // up by name at runtime.
        int wh = context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("wa_sdk_logcat_entry_size", "dimen", context.getPackageName()));
        lpFlow.width = wh;
        lpFlow.height = wh;
        // FLAG_NOT_FOCUSABLE keeps key input with the activity while the button still receives
        // touches.
        lpFlow.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lpFlow.format = PixelFormat.RGBA_8888;
        // With top-left gravity, x and y are offsets from the top-left corner, matching the
        // coordinates that the drag handler saves.
        lpFlow.gravity = Gravity.LEFT | Gravity.TOP;
        // Without initialize, there are no saved preferences and the button starts at 0,0.
        if (mSharedPrefHelper != null) {
            lpFlow.x = mSharedPrefHelper.getInt(SP_KEY_FLOW_BUTTON_X, 0);
            lpFlow.y = mSharedPrefHelper.getInt(SP_KEY_FLOW_BUTTON_Y, 0);
        }
        return lpFlow;
    }

    /**
     * Create flow entry button view
     */
    private Button createFlowView(Context context) {
        final Button flowView = new Button(context);
        flowView.setBackgroundResource(context.getResources().getIdentifier("wa_sdk_selector_btn_logcat_entry", "drawable", context.getPackageName()));
        flowView.setText("LOG");
        flowView.setTextColor(Color.WHITE);
        flowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        flowView.setSingleLine();
        flowView.setMaxEms(2);
        flowView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        flowView.setPadding(0, 0, 0, 0);
        flowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the log screen: it opens if closed and closes if open.
                showLog();
            }
        });

        flowView.setOnTouchListener(new View.OnTouchListener() {
            // Per-button drag state persists across the events of one gesture.
            float startX = 0;
            float startY = 0;
            float downX = 0;
            float downY = 0;
            int statusBarHeight = 0;
            boolean start = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        // Records the raw screen point for the tap-versus-drag test, the touch
                        // offset inside the button, and the status bar height taken from the
                        // visible frame's top.
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getRawX();
                            startY = event.getRawY();
                            downX = event.getX();
                            downY = event.getY();
                            Rect rect = new Rect();
                            flowView.getWindowVisibleDisplayFrame(rect);
                            statusBarHeight = rect.top;
                            start = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // The first move under 5 px from the down point only clears start;
                            // every later move, and any move of 5 px or more, repositions. The new
                            // top-left is the raw pointer minus the offset inside the button, and
                            // for y also minus the status bar height, e.g. rawY 500, downY 20 and
                            // a bar of 60 give y 420.
                            if (!start || Math.abs(event.getRawX() - startX) >= 5 || Math.abs(event.getRawY() - startY) >= 5) {
                                int x = (int) (event.getRawX() - downX);
                                int y = (int) (event.getRawY() - downY - statusBarHeight);
                                // Each move persists the position, so buttons later built by
                                // initLayoutParams appear at the same spot.
                                mSharedPrefHelper.saveInt(SP_KEY_FLOW_BUTTON_X, x);
                                mSharedPrefHelper.saveInt(SP_KEY_FLOW_BUTTON_Y, y);
                                // All activities' buttons move together, keeping one shared
                                // position.
                                updateAllFlowViews(x, y);
                                return true;
                            }
                            start = false;
                            return true;
                        case MotionEvent.ACTION_UP:
                            // A release more than 5 px from the press is consumed, so no click
                            // fires after a drag; a near-stationary release returns false and the
                            // click listener runs.
                            return Math.abs(event.getRawX() - startX) > 5 || Math.abs(event.getRawY() - startY) > 5;
                    }
                } catch (Exception e) {
                }
                // Other actions, and exceptions swallowed above, leave the event unconsumed.
                return false;
            }
        });
        return flowView;
    }

    /**
     * When Entry coordinate Change, then update all Flow View Position.
     */
    private void updateAllFlowViews(int x, int y) {
        Set<String> keys = mWAFlowBeans.keySet();
        for (String key : keys) {
            WAFlowBean flowBean = mWAFlowBeans.get(key);
            // Each bean has its own LayoutParams object, so each one is updated and relaid out
            // separately.
            flowBean.layoutParams.x = x;
            flowBean.layoutParams.y = y;
            flowBean.updateViewLayout();
        }
    }

    /**
     * Setting Max log counts
     *
     * @param max int
     */
    void setMaxLines(int max) {
        this.mMaxLines = max;
    }

    /**
     * Register observer
     */
    public void registerLogObserver(LogObserver observer) {
        // Duplicate registrations are skipped, so each observer is notified once per entry.
        if (!mLogObservable.containsObserver(observer)) {
            mLogObservable.registerObserver(observer);
        }
    }

    /**
     * Unregister Observer
     */
    public void unregisterLogObserver(LogObserver observer) {
        if (mLogObservable.containsObserver(observer)) {
            mLogObservable.unregisterObserver(observer);
        }
    }

    /**
     * Clear all Observer
     */
    public void unregisterAllLogObserver() {
        mLogObservable.unregisterAll();
    }

    public int getLogSize() {
        // Reads lock the same list that the handler locks while appending and trimming.
        synchronized (mLogs) {
            return mLogs.size();
        }
    }

    public String getLog(int pos) {
        synchronized (mLogs) {
            return mLogs.get(pos);
        }
    }

    public void clearLog() {
        synchronized (mLogs) {
            mLogs.clear();
        }
    }

    public boolean isLogAutoScroll() {
        return mLogAutoScroll;
    }

    public void setLogAutoScroll(boolean isAutoScroll) {
        // The choice is saved only after initialize has created the preference helper; before
        // that, it lasts only for the process.
        mLogAutoScroll = isAutoScroll;
        if (mSharedPrefHelper != null) {
            mSharedPrefHelper.saveBoolean(SP_KEY_LOG_AUTO_SCROLL, isAutoScroll);
        }
    }

    /**
     * Add log info
     */
    synchronized void addLog(String tag, String msg) {
        // The method is synchronized on the instance, so the shared SimpleDateFormat, which is not
        // thread-safe, is used by one thread at a time. Lines take the form "MM-dd HH:mm:ss
        // SSS/tag message".
        String date = mDateFormat.format(new Date());
        String log = date + "/" + tag + " " + msg;
        mHandler.sendMessage(mHandler.obtainMessage(LogcatHandler.MSG_LOG, log));
    }

    public int getEventSize() {
        synchronized (mEvents) {
            return mEvents.size();
        }
    }

    public SpannableStringBuilder getEvent(int pos) {
        // The returned builder is the stored object itself, so the display shows exactly the spans
        // created in addGHWEvent or addEvent.
        synchronized (mEvents) {
            return mEvents.get(pos);
        }
    }

    public void clearEvent() {
        synchronized (mEvents) {
            mEvents.clear();
        }
    }

    public boolean isEventAutoScroll() {
        return mEventAutoScroll;
    }

    public void setEventAutoScroll(boolean isAutoScroll) {
        mEventAutoScroll = isAutoScroll;
        if (mSharedPrefHelper != null) {
            mSharedPrefHelper.saveBoolean(SP_KEY_EVENT_AUTO_SCROLL, isAutoScroll);
        }
    }

    synchronized void addGHWEvent(Event event, long sendTime, long returnTime, WAResult result) {
        SpannableStringBuilder event4ui = new SpannableStringBuilder("发送平台：GHW");
        // The span is set before the rest is appended, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the
        // appended text outside it, so only the platform line is red.
        event4ui.setSpan(new ForegroundColorSpan(Color.RED), 0, event4ui.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        event4ui.append("\n事件名称：")
                .append(event.getEvent())
                .append("\n发送时间：")
                .append(mEventDateFormat.format(new Date(sendTime)))
                .append("\n发送内容：")
                .append("\n")
                .append(event.formatOutput())
                .append("\n返回时间：")
                .append(mEventDateFormat.format(new Date(returnTime)))
                .append("\n返回内容：")
                .append("\n")
                .append("code：").append(String.valueOf(result.getCode()))
                .append("\nmsg：").append(result.getMessage());
        // Formatting runs on the calling thread; only the list insertion is deferred to the main
        // thread.
        mHandler.sendMessage(mHandler.obtainMessage(LogcatHandler.MSG_EVENT, event4ui));
    }

    synchronized void addEvent(String platform, String event, long sendTime, String output) {
        SpannableStringBuilder event4ui = new SpannableStringBuilder("发送平台：");
        event4ui.append(platform);
        // Known platform strings get their own header color by exact, case-sensitive match, and
        // any other platform falls back to magenta.
        int color = Color.MAGENTA;
        if ("APPSFLYER".equals(platform)) {
            color = Color.GREEN;
        } else if ("CHARTBOOST".equals(platform)) {
            color = Color.MAGENTA;
        } else if ("FACEBOOK".equals(platform)) {
            color = Color.BLUE;
        }
        // As in addGHWEvent, only the first line, which includes the platform name, takes the
        // color.
        event4ui.setSpan(new ForegroundColorSpan(color), 0, event4ui.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        event4ui.append("\n事件名称：")
                .append(event)
                .append("\n发送时间：")
                .append(mEventDateFormat.format(new Date(sendTime)))
                .append("\n发送内容：")
                .append("\n")
                .append(output);
        mHandler.sendMessage(mHandler.obtainMessage(LogcatHandler.MSG_EVENT, event4ui));
    }

    /**
     * Show or close Logcat Activity
     */
    private void showLog() {
        // If the flag says the screen is open, a close request is broadcast; otherwise the
        // activity is started. The flag flips right away in both cases.
        if (mLogcatOpened) {
            Intent intent = new Intent(ACTION_CLOSE_LOGCAT);
            mAppContext.sendBroadcast(intent);
            mLogcatOpened = false;
        } else {
            Intent logcatAty = new Intent(mAppContext, LogcatActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application
            // context rather than an activity.
            logcatAty.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mAppContext.startActivity(logcatAty);
            mLogcatOpened = true;
        }
    }

    /**
     * Receiver
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Keeps the toggle in step when the log screen closes by other means than the
                // button, so the next tap opens it again.
                if (ACTION_LOGCAT_CLOSED.equals(action)) {
                    mLogcatOpened = false;
                } else if (ACTION_LOGCAT_OPENED.equals(action)) {
                    mLogcatOpened = true;
                }
            }
        }
    }

    /**
     * Handler
     */
    private class LogcatHandler extends Handler {

        /**
         * The message codes select which list the posted object goes to; msg.obj carries a String
         * for logs and a SpannableStringBuilder for events.
         */
        public static final int MSG_LOG = 1;
        public static final int MSG_EVENT = 2;

        public LogcatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOG:
                    synchronized (mLogs) {
                        String log = (String) msg.obj;
                        mLogs.add(log);
                        // One oldest entry is evicted per insertion, e.g. with the default 10000,
                        // the 10001st line evicts the first.
                        if (mLogs.size() > mMaxLines) {
                            mLogs.remove(0);
                        }
                        // Observers are notified on the main thread while the list lock is still
                        // held.
                        mLogObservable.notifyLogChanged(log);
                    }
                    break;
                case MSG_EVENT:
                    synchronized (mEvents) {
                        SpannableStringBuilder ssb = (SpannableStringBuilder) msg.obj;
                        mEvents.add(ssb);
                        // Events use the same mMaxLines cap as log lines, trimmed the same way.
                        if (mEvents.size() > mMaxLines) {
                            mEvents.remove(0);
                        }
                        mLogObservable.notifyEventChanged(ssb);
                    }
                    break;
            }
        }
    }

}
