/*
 * Stand-in for the Waps offer wall SDK (not served by any registry here). It shows no wall: it
 * records each request so that a run can see it.
 */
package cn.waps;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppConnect {
    private static AppConnect instance;

    /** The user ids of the walls asked for, in order. */
    public final List<String> offersShown = new ArrayList<String>();

    public static synchronized AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    public void showOffers(Context context, String userId) {
        offersShown.add(userId);
    }
}
