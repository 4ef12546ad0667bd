/* Stand-in for ShareSDK's Douban platform (the library is not served by any registry here): its ShareParams. */
package cn.sharesdk.douban;

import cn.sharesdk.framework.Platform;

public class Douban {
    public static class ShareParams extends Platform.ShareParams {
    }
}
