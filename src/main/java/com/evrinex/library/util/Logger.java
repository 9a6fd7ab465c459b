/*
 * Thin wrappers over android.util.Log that write only while the shared static enabled flag is
 * true, and any code can change that flag at run time. Each method returns what the matching Log
 * call returns, or 0 when logging is off. logDebug and logDebugMessage behave the same.
 */
package com.evrinex.library.util;

import android.util.Log;

public class Logger {
    /**
     * Starts true; setting it false silences every method below at once.
     */
    public static boolean enabled = true;
    public static int logDebug(String tag, String msg) {
        if (enabled) {
            return Log.d(tag, msg);
        }
        return 0;
    }

    public static int logError(String tag, String msg) {
        if (enabled) {
            return  Log.e(tag, msg);
        }
        return 0;
    }

    public static int logErrorWithThrowable(String tag, String msg, Throwable tr) {
        if (enabled) {
            return  Log.e(tag, msg, tr);
        }
        return 0;
    }

    public static int logVerbose(String tag, String msg) {
        if (enabled) {
            return Log.v(tag, msg);
        }
        return 0;
    }

    public static int logInfo(String tag, String msg) {
        if (enabled) {
            return Log.i(tag, msg);
        }
        return 0;
    }

    public static int logWarning(String tag, String msg) {
        if (enabled) {
            return Log.w(tag, msg);
        }
        return 0;
    }

    public static int logWarningWithThrowable(String tag, String msg, Throwable tr) {
        if (enabled) {
            return Log.w(tag, msg, tr);
        }
        return 0;
    }

    public static int logDebugMessage(String tag, String msg) {
        if (enabled) {
            return Log.d(tag, msg);
        }
        return 0;
    }
}
