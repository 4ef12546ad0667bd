/*
 * Stand-in for the ShareSDK library (not served by any registry here): it reaches no sharing or
 * sign-in service. It keeps one Platform per name, which records what it is asked.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    /** Whether initSDK was called and stopSDK not since. */
    public static boolean started;

    public static synchronized void initSDK(Context context) {
        started = true;
    }

    public static synchronized void stopSDK(Context context) {
        started = false;
    }

    /**
     * The context is ignored; any name yields a Platform, made on first request and kept.
     */
    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
