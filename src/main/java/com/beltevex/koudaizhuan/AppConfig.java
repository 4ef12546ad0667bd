/*
 * Keeps the host app's sid and sec: the setters fill static fields, loadConfig copies them into
 * the private preferences file, and the getters read only that file, so a value set in code
 * reaches them only after loadConfig has run.
 */
package com.beltevex.koudaizhuan;

import android.content.Context;
import android.content.SharedPreferences;

/** The host app's sid and sec: set in code, kept in the SDK's preferences, "error" until set. */
final class AppConfig {
    private static final String PREFS = "koudaizhuan_config";
    private static final String MISSING = "error";
    private static String appSid;
    private static String appSec;

    static void setAppSid(String sid) {
        appSid = sid;
    }

    static void setAppSec(String sec) {
        appSec = sec;
    }

    /** Stores the values that were set in code. */
    static void loadConfig(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A field still null is skipped, not removed, so a value stored by an earlier run stays.
        if (appSid != null) {
            editor.putString("sid", appSid);
        }
        if (appSec != null) {
            editor.putString("sec", appSec);
        }
        editor.commit();
    }

    static String getAppSid(Context context) {
        return prefs(context).getString("sid", MISSING);
    }

    static String getAppSec(Context context) {
        return prefs(context).getString("sec", MISSING);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
