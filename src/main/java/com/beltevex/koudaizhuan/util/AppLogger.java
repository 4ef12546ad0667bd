/*
 * Sends debug and warning lines under one tag; join prints null as "null" through String.valueOf
 * and expands each Throwable into its full stack trace.
 */
package com.beltevex.koudaizhuan.util;

import android.util.Log;

/** The SDK's log: its arguments joined by spaces, a Throwable with its stack trace. */
public final class AppLogger {
    private static final String TAG = "koudaizhuan";

    private AppLogger() {
    }

    public static void log(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void warn(Object... args) {
        Log.w(TAG, join(args));
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // Checks the built length, so no space leads the line; an argument that prints empty
            // at the start also gets no space after it.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
        }
        return sb.toString();
    }
}
