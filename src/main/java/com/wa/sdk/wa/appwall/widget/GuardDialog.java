/*
 * A full-screen dialog that cannot be dismissed with the back key but closes on any tap. Its theme
 * and layout are found by resource name in the host package. Lifting a finger anywhere calls
 * cancel(), which fires the cancel listener passed to the two-argument constructor.
 */
package com.wa.sdk.wa.appwall.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

public class GuardDialog extends Dialog {

    public GuardDialog(Context context) {
        this(context, getIdentifier(context, "WAApwGuardDialogTheme", "style"));
    }

    public GuardDialog(Context context, DialogInterface.OnCancelListener listener) {
        this(context);
        setOnCancelListener(listener);
    }

    public GuardDialog(Context context, int style) {
        super(context, style);
        init(context);
    }

    private void init(Context context) {
        int layoutId = context.getResources().getIdentifier("wa_sdk_layout_apw_guard", "layout",
                context.getPackageName());
        // getIdentifier returns 0 when no layout has that name, so a missing layout resource fails
        // at construction rather than when the dialog is shown.
        if (layoutId == 0) {
            throw new IllegalArgumentException("layout file named \"ghw_sdk_layout_guard\" not found");
        }
        setContentView(layoutId);

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.CENTER;
        getWindow().setAttributes(wl);
        
        // This blocks the back key and outside-touch cancellation, but the explicit cancel() in
        // onTouchEvent still runs.
        setCancelable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cancelling on ACTION_UP rather than ACTION_DOWN closes the dialog only once the touch
        // finishes.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            cancel();
        }
        return super.onTouchEvent(event);
    }

    private static int getIdentifier(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

}
