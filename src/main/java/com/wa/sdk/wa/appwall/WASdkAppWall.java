/*
 * Shows a draggable floating logo button over each activity that asks for one; tapping it opens
 * the app wall screen. Each icon is stored under a key built from the activity's class name and
 * hash code, together with its window manager, layout parameters and view. All icons share one
 * position, so dragging any of them moves every icon. initialize, reached through addEntryFlow on
 * first use, registers lifecycle callbacks that remove an activity's icon when the activity is
 * destroyed, opens the wa_sdk_config preferences that keep the icon position, and initializes
 * WAAppManager. Releasing a drag snaps the icon to the nearest screen edge and saves that position
 * for later icons.
 */
package com.wa.sdk.wa.appwall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.appwall.ui.activity.WAApwActivity;
import com.wa.sdk.wa.common.bean.WAFlowBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class WASdkAppWall {

    /**
     * Keys for the saved icon position; both default to 0, which is the top-left corner.
     */
    private static final String SP_KEY_FLOW_ICON_X = "apw_flow_icon_x";
    private static final String SP_KEY_FLOW_ICON_Y = "apw_flow_icon_y";

    private static WASdkAppWall mInstance = null;
    private Context mAppContext;
    /**
     * Keyed by class name plus hash code, so two live instances of the same activity class each
     * get their own icon.
     */
    private Map<String, WAFlowBean> mFlowBeans;
    private WASharedPrefHelper mSharePrefHelper;

    private boolean mInitialized = false;

    private WASdkAppWall() {
        mFlowBeans = new HashMap<>();
    }

    public static WASdkAppWall getInstance() {
        synchronized (WASdkAppWall.class) {
            if (null == mInstance) {
                mInstance = new WASdkAppWall();
            }
        }
        return mInstance;
    }

    /**
     * Runs its body only once; addEntryFlow calls it before building layout parameters, so the
     * preferences helper exists when the saved position is read.
     */
    void initialize(Activity activity) {
        if (!mInitialized) {
            activity.getApplication().registerActivityLifecycleCallbacks(mCallback);
            mAppContext = activity.getApplicationContext();
            mSharePrefHelper = WASharedPrefHelper.newInstance(activity.getApplicationContext(),
                    "wa_sdk_config");
            WAAppManager.getInstance().initialize(mAppContext);
            mInitialized = true;
        }
    }

    void addEntryFlow(Activity activity) {
        // When extended features are disabled, no icon is added and initialize is never reached
        // through this path, so nothing gets registered.
        if (!WASdkProperties.getInstance().isExtendEnabled()) {
            return;
        }
        // For example, activity class com.example.MainActivity with hash code 12345 gives the key
        // "com.example.MainActivity12345"; removeEntryFlow builds the same key to find the icon.
        String className = activity.getClass().getName() + activity.hashCode();
        // Calling this again for an activity that already has an icon does nothing, so one
        // activity never gets two icons.
        if (!mFlowBeans.containsKey(className)) {
            initialize(activity);
            WAFlowBean flowBean = new WAFlowBean();
            flowBean.activity = activity;
            flowBean.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            flowBean.layoutParams = initLayoutParams(activity);
            flowBean.view = createFlowView(activity);
            mFlowBeans.put(className, flowBean);
            flowBean.showView();
        }
    }

    /**
     * Does nothing when the activity has no icon, so an explicit hide followed by
     * onActivityDestroyed is harmless; the view is hidden before its entry is removed.
     */
    void removeEntryFlow(Activity activity) {
        String className = activity.getClass().getName() + activity.hashCode();
        if (mFlowBeans.containsKey(className)) {
            mFlowBeans.get(className).hideView();
            mFlowBeans.remove(className);
        }
    }

    /**
     * Only onActivityDestroyed does anything here, so an icon is removed when its activity is
     * destroyed even if the host never hides it; initialize registers these callbacks on the
     * application once.
     */
    private Application.ActivityLifecycleCallbacks mCallback = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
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
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeEntryFlow(activity);
        }
    };

    private WindowManager.LayoutParams initLayoutParams(Context context) {
        // The size comes from the host package's dimension resource named wa_sdk_apw_icon_size and
        // is raised to at least 75 pixels.
        int iconSize = context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("wa_sdk_apw_icon_size", WASdkConstants.DEF_RES_DIMEN, context.getPackageName()));
        if (iconSize < 75) {
            iconSize = 75;
        }
        WindowManager.LayoutParams lpFlow = new WindowManager.LayoutParams();
        // An application-level window with top-left gravity, so x and y are pixel offsets from the
        // top-left corner; FLAG_NOT_FOCUSABLE leaves key input with the activity underneath.
        lpFlow.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lpFlow.width = iconSize;
        lpFlow.height = iconSize;
        lpFlow.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lpFlow.format = PixelFormat.RGBA_8888;
        lpFlow.gravity = Gravity.LEFT | Gravity.TOP;
        // The helper is null only before initialize; addEntryFlow always initializes first, so on
        // that path the last saved position is used.
        if (null != mSharePrefHelper) {
            lpFlow.x = mSharePrefHelper.getInt(SP_KEY_FLOW_ICON_X, 0);
            lpFlow.y = mSharePrefHelper.getInt(SP_KEY_FLOW_ICON_Y, 0);
        }
        return lpFlow;
    }

    private View createFlowView(Context context) {

        final Context finalContext = context;
        Button flowView = new Button(context);
        // The drawable is looked up by name in the host package; if it is missing the id is 0, and
        // setBackgroundResource(0) leaves the button with no background.
        int resId = context.getResources().getIdentifier("wa_sdk_ic_logo", WASdkConstants.DEF_RES_DRAWABLE, context.getPackageName());
        flowView.setBackgroundResource(resId);
        flowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(finalContext, WAApwActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finalContext.startActivity(intent);
            }
        });
        flowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(finalContext, WAApwActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                finalContext.startActivity(intent);
            }
        });
        flowView.setOnTouchListener(new View.OnTouchListener() {
            // Drag state kept for this view across events: the raw screen point of the press, the
            // press point inside the view, the status bar height, whether the slop check is still
            // pending, and the current icon position.
            float startX = 0;
            float startY = 0;
            float downX = 0;
            float downY = 0;
            int statusBarHeight = 0;
            boolean start = false;
            int x = 0;
            int y = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Raw coordinates are relative to the screen, while getX and getY are
                            // relative to the view, so the latter give the grab offset held for
                            // the whole drag.
                            startX = event.getRawX();
                            startY = event.getRawY();
                            downX = event.getX();
                            downY = event.getY();
                            Rect frame = new Rect();
                            flowView.getWindowVisibleDisplayFrame(frame);
                            // The top of the visible display frame is taken as the status bar
                            // height and subtracted from y while moving.
                            statusBarHeight = frame.top;
                            // Starts from the saved position, so a tap with no movement snaps and
                            // re-saves the position the icon already had.
                            x = mSharePrefHelper.getInt(SP_KEY_FLOW_ICON_X, x);
                            y = mSharePrefHelper.getInt(SP_KEY_FLOW_ICON_Y, y);
                            start = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Only the first move is checked against the 5-pixel slop: if it stays
                            // inside, the event is consumed without moving and the check is
                            // cleared; every later move repositions the icon, however small.
                            if (start && Math.abs(event.getRawX() - startX) < 5 && Math.abs(event.getRawY() - startY) < 5) {
                                start = false;
                                return true;
                            } else {
                                // Keeps the grab point under the finger; for example, raw (300,
                                // 500) with offset (20, 30) and a 60-pixel status bar gives x =
                                // 280 and y = 410, applied to every icon.
                                x = (int) (event.getRawX() - downX);
                                y = (int) (event.getRawY() - downY - statusBarHeight);
                                updateAllFlowViews(x, y);
                                return true;
                            }
                        case MotionEvent.ACTION_UP:
                            DisplayMetrics dm = mAppContext.getResources().getDisplayMetrics();
                            int divWidth = dm.widthPixels;
                            int divHeight = dm.heightPixels;
                            WAUtil.measureView(flowView);
                            int viewWidthHalf = flowView.getMeasuredWidth() / 2;
                            int viewHeightHalf = flowView.getMeasuredHeight() / 2;
                            // Distance to each screen edge, each reduced by half the measured view
                            // size; getMin picks the smallest, and a tie favours left, then top,
                            // then right, then bottom.
                            int minLeft = x - viewWidthHalf;
                            int minTop = y - viewHeightHalf;
                            int minRight = divWidth - x - viewWidthHalf;
                            int minBottom = divHeight - y - viewHeightHalf;
                            // On a 1080 by 1920 screen with a 100 by 100 view at (280, 410), the
                            // distances are 230, 360, 750 and 1460, so the left edge wins and x
                            // becomes 0.
                            int min = getMin(minLeft, minTop, minRight, minBottom);
                            if (min == minLeft) {
                                x = 0;
                            } else if (min == minTop) {
                                y = 0;
                            } else if (min == minRight) {
                                // For the right or bottom edge, the coordinate is set to the
                                // larger screen dimension, for example 1920 on a 1080 by 1920
                                // screen.
                                x = divWidth > divHeight ? divWidth : divHeight;
                            } else {
                                y = divWidth > divHeight ? divWidth : divHeight;
                            }
                            updateAllFlowViews(x, y);
                            // The snapped position is saved, so icons added later and the next
                            // press start from it.
                            mSharePrefHelper.saveInt(SP_KEY_FLOW_ICON_X, x);
                            mSharePrefHelper.saveInt(SP_KEY_FLOW_ICON_Y, y);
                            start = false;
                            // Returns true when the finger ends more than 5 pixels from the press,
                            // which consumes the event so the click listener does not fire; a
                            // smaller movement returns false, and the tap opens the app wall.
                            return Math.abs(event.getRawX() - startX) > 5 || Math.abs(event.getRawY() - startY) > 5;
                    }
                } catch (Exception e) {
                }
                // Reached for unhandled actions and after any exception in the gesture, which is
                // swallowed; returning false lets the button's own touch handling run.
                return false;
            }
        });
        return flowView;
    }

    /**
     * Writes the same position into every tracked icon's layout parameters and applies it, keeping
     * the icons of all activities in one place.
     */
    private void updateAllFlowViews(int x, int y) {

        Set<String> keys = mFlowBeans.keySet();
        for (String key : keys) {
            WAFlowBean flowBean = mFlowBeans.get(key);
            flowBean.layoutParams.x = x;
            flowBean.layoutParams.y = y;
            flowBean.updateViewLayout();
        }
    }

    /**
     * Returns 0 for a null or empty argument list and otherwise the smallest value; the only call
     * here passes four values.
     */
    private int getMin(int... values) {

        int min = 0;
        if (null != values && values.length != 0) {
            min = Integer.MAX_VALUE;
            for (int value : values) {
                if (min > value) {
                    min = value;
                }
            }
        }
        return min;
    }
}
