/*
 * Stand-in for ShareSDK's OnekeyShare menu (the library is not served by any registry here). It
 * shows no menu: show() records the share so that a run can see it.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;

public class OnekeyShare extends Platform.ShareParams {
    /** Each OnekeyShare shown, in order. */
    public static final List<OnekeyShare> shown = new ArrayList<OnekeyShare>();

    public void setNotification(int icon, String title) {
        put("notificationIcon", icon);
        put("notificationTitle", title);
    }

    public void setSilent(boolean silent) {
        put("silent", silent);
    }

    public void setPlatform(String platform) {
        put("platform", platform);
    }

    public void show(Context context) {
        synchronized (shown) {
            shown.add(this);
        }
    }
}
