/*
 * Routes SDK logging to Android's Log. A process-wide debug flag gates the debug, info and warn
 * levels. getStackTrace turns an exception into text so it can be logged as a message.
 */
package com.wa.sdk.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log output of the SDK. Errors are always logged; the other levels only in debug mode.
 */
public class LogUtil {

    /**
     * Static, so one setting applies to every caller in the process; it starts off.
     */
    private static boolean sDebugMode = false;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void d(String tag, String msg) {
        // String.valueOf lets a null message be logged as the text "null".
        if (sDebugMode) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (sDebugMode) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sDebugMode) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The text includes the cause chain that printStackTrace writes.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
