/* Stand-in for ShareSDK's PlatformDb (the library is not served by any registry here): no user signs in. */
package cn.sharesdk.framework;

public class PlatformDb {
    /**
     * Always null here; ShareSDK returns the signed-in user's id.
     */
    public String getUserId() {
        return null;
    }
}
