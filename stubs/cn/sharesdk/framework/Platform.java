/*
 * Stand-in for ShareSDK's Platform (the library is not served by any registry here). It records
 * each share and reports it to the listener; it can't sign in, and says so to the listener.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    /** What is shared, by field name. */
    public static class ShareParams extends HashMap<String, Object> {
        public void setAddress(String address) { put("address", address); }
        public void setTitle(String title) { put("title", title); }
        public void setTitleUrl(String titleUrl) { put("titleUrl", titleUrl); }
        public void setText(String text) { put("text", text); }
        public void setImagePath(String imagePath) { put("imagePath", imagePath); }
        public void setImageUrl(String imageUrl) { put("imageUrl", imageUrl); }
        public void setUrl(String url) { put("url", url); }
        public void setFilePath(String filePath) { put("filePath", filePath); }
        public void setComment(String comment) { put("comment", comment); }
        public void setSite(String site) { put("site", site); }
        public void setSiteUrl(String siteUrl) { put("siteUrl", siteUrl); }
        public void setVenueName(String venueName) { put("venueName", venueName); }
        public void setVenueDescription(String venueDescription) { put("venueDescription", venueDescription); }
        public void setLatitude(float latitude) { put("latitude", latitude); }
        public void setLongitude(float longitude) { put("longitude", longitude); }
        public void setShareType(int shareType) { put("shareType", shareType); }
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    /** What this platform was asked, in order: the ShareParams shared, and sign-in requests. */
    public final List<Object> asked = new ArrayList<Object>();

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Always false here, because the stub PlatformDb never holds a user id.
     */
    public boolean isValid() {
        return db.getUserId() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /**
     * Reports success at once, on the calling thread, with a copy of the params; ShareSDK sends
     * them to the platform and reports later.
     */
    public void share(ShareParams params) {
        asked.add(params);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params));
        }
    }

    public void SSOSetting(boolean disabled) {
        asked.add("SSOSetting " + disabled);
    }

    /**
     * Records the request and always reports an error; ShareSDK would sign in and fetch the user's
     * details.
     */
    public void showUser(String account) {
        asked.add("showUser " + account);
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no sign-in service"));
        }
    }
}
