/*
 * Exercises the static helpers of the typeshare application class. They cover sharing through
 * ShareSDK platforms, the installed-app catalogue that queryinfo builds and package broadcasts
 * keep current, and lookups in lists, files and launches. Lists such as downList and sdApk are
 * reached through the class, so they outlive one test. Assertions therefore use the current size
 * rather than fixed indexes.
 */
package com.beltevex.qiangqiangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.beltevex.Fixtures;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing, and the catalogue of installed apps. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Robolectric creates the application named in the manifest, and this cast holds only if that
     * class is typeshare.
     */
    private final typeshare app = (typeshare) RuntimeEnvironment.getApplication();

    /**
     * Each platform records every request in asked, so the last entry is the ShareParams of the
     * latest share.
     */
    private static Platform.ShareParams lastShare(Platform platform) {
        return (Platform.ShareParams) platform.asked.get(platform.asked.size() - 1);
    }

    @Test
    public void eachShareTypeReachesItsPlatformWithTitleAndText() {
        // Each pair maps a showShare type code to the ShareSDK platform it reaches. For pyq the
        // text is also used as the title, so the title check expects the text there.
        String[][] types = {{"wx", "Wechat"}, {"pyq", "WechatMoments"}, {"sms", "ShortMessage"}, {"qzone", "QZone"}};
        for (String[] type : types) {
            typeshare.showShare(false, null, app, "标题", "正文", "http://img.example/1.png", "http://page.example/", type[0]);
            Platform.ShareParams shared = lastShare(ShareSDK.getPlatform(app, type[1]));
            assertEquals(type[0].equals("pyq") ? "正文" : "标题", shared.get("title"));
            assertEquals("正文", shared.get("text"));
        }
        // showShare2 opens a OnekeyShare menu instead, naming the platform directly.
        typeshare.showShare2(true, "QQ", app, "标题2", "正文2", "", "http://page.example/");
        OnekeyShare menu = OnekeyShare.shown.get(OnekeyShare.shown.size() - 1);
        assertEquals("标题2", menu.get("title"));
        assertEquals("QQ", menu.get("platform"));

        Platform weibo = ShareSDK.getPlatform(app, "SinaWeibo");
        // authorize on a platform records a showUser call with null. With a null platform it shows
        // the popupOthers toast instead.
        typeshare.authorize(weibo);
        assertEquals("showUser null", weibo.asked.get(weibo.asked.size() - 1));
        typeshare.authorize(null);
        assertEquals("popupOthers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusLookupsAnswerFromTheInstalledAppsAndFollowInstallsAndUninstalls() {
        // The app is installed with version name v1.2. Code 13 gives the update status, and code
        // 12 gives the run status from getApkMsg or the uninstall status from getApkMsg2. A
        // package name with a leading space still matches.
        Fixtures.installApp(app, "com.example.game", "v1.2", "/data/app/game-1.apk");
        app.queryinfo();
        assertEquals("下载", typeshare.getApkMsg("com.example.none", 1L));
        assertEquals("更新", typeshare.getApkMsg("com.example.game", 13L));
        assertEquals("运行", typeshare.getApkMsg(" com.example.game", 12L));
        assertEquals("安装", typeshare.getApkMsg2("com.example.none", 1L));
        assertEquals("更新", typeshare.getApkMsg2("com.example.game", 13L));
        assertEquals("卸载", typeshare.getApkMsg2("com.example.game", 12L));
        // getApkMsg3 and getPackNameByUrl work from the download URL. Here its file name equals
        // that of the installed app's source dir.
        assertEquals("运行", typeshare.getApkMsg3("http://down.example/apk/game-1.apk"));
        assertEquals("下载", typeshare.getApkMsg3("http://down.example/apk/chess.apk"));
        assertEquals("com.example.game", typeshare.getPackNameByUrl("http://down.example/apk/game-1.apk"));
        // An app with no version name gets the run status even for code 5.
        Fixtures.installApp(app, "com.example.nover", null, "/data/app/nover.apk");
        app.queryinfo();
        assertEquals("运行", typeshare.getApkMsg("com.example.nover", 5L));

        // Installing alone leaves the catalogue unchanged. The PACKAGE_ADDED broadcast adds the
        // app once the main looper runs, and PACKAGE_REMOVED takes it out again.
        Fixtures.installApp(app, "com.example.chess", "2.0", "/data/app/chess.apk");
        assertFalse(typeshare.isApkInstall("com.example.chess"));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess")));
        WebScreenTest.idle();
        assertTrue(typeshare.isApkInstall("com.example.chess"));
        assertEquals("运行", typeshare.getApkMsg("com.example.chess", 20L));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")));
        WebScreenTest.idle();
        assertFalse(typeshare.isApkInstall("com.example.chess"));
    }

    @Test
    public void listFileAndLaunchHelpersFindOnlyWhatIsThere() throws Exception {
        List<Map<String, Object>> games = new ArrayList<Map<String, Object>>();
        for (String url : new String[] {"http://d.example/a.apk", "http://d.example/b.apk"}) {
            Map<String, Object> game = new HashMap<String, Object>();
            game.put("gDownUrl", url);
            games.add(game);
        }
        // getPointByList gives the index of the map whose gDownUrl matches, and -1 when none
        // matches or the list is null.
        assertEquals(1, typeshare.getPointByList(games, "http://d.example/b.apk"));
        assertEquals(-1, typeshare.getPointByList(games, "http://d.example/c.apk"));
        assertEquals(-1, typeshare.getPointByList(null, "http://d.example/a.apk"));
        Map<String, Object> down = new HashMap<String, Object>();
        down.put("downUrl", "http://d.example/a.apk");
        typeshare.downList.add(down);
        // downList may still hold entries from other tests, so the expected index is the last one.
        assertEquals(typeshare.downList.size() - 1, typeshare.getDownIdxByList("http://d.example/a.apk"));
        assertEquals(-1, typeshare.getDownIdxByList(null));

        AppInfo apk = new AppInfo();
        apk.setPkgName("com.example.sd");
        apk.setSourceDir("/sdcard/apk/sd.apk");
        typeshare.sdApk.add(apk);
        assertEquals("/sdcard/apk/sd.apk", typeshare.getSdPath("com.example.sd"));
        app.delSdApk("/sdcard/apk/sd.apk");
        // After delSdApk removes the entry by its source path, getSdPath returns an empty string,
        // not null.
        assertEquals("", typeshare.getSdPath("com.example.sd"));

        File file = new File(typeshare.myAppPath, "old.apk");
        assertTrue(file.createNewFile());
        assertTrue(typeshare.delfile(file.getPath()));
        assertFalse(file.exists());
        // delfile reports whether it deleted something, so a second call on the same path returns
        // false.
        assertFalse(typeshare.delfile(file.getPath()));

        // Opening a package that is not installed starts nothing.
        app.openApp("com.example.none");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
