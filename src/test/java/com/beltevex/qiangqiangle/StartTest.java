/*
 * Starts the launcher activity found through the manifest, then the ActivityOpenShare it opens,
 * and checks the start-up results kept in typeshare. The first page is menuUrl1, myJFService is
 * started, ShareSDK is started, the myAppPath directory exists and versionCode is read.
 */
package com.beltevex.qiangqiangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import cn.sharesdk.framework.ShareSDK;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, as a launcher runs it: also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheFirstPageWithItsIds() throws Exception {
        typeshare app = (typeshare) RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // The launcher is looked up through the package manager rather than named, so the test
        // follows whichever activity the manifest marks as launcher.
        Class<?> launcher = Class.forName(launchers.get(0).activityInfo.name);
        Activity start = Robolectric.buildActivity(launcher.asSubclass(Activity.class),
                main.setClassName(app, launcher.getName())).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        ActivityOpenShare page = Robolectric.buildActivity(ActivityOpenShare.class, next).setup().get();
        WebView web = ((com.beltevex.qiangqiangle.ui.PullToRefreshWebView) page.findViewById(R.id.pull_webview))
                .getRefreshableView();
        String loaded = shadowOf(web).getLastLoadedUrl();
        System.out.println("loaded url: " + loaded);
        assertEquals(typeshare.menuUrl1, loaded);
        // The first page URL carries tuiguangid and yjid as query parameters, both empty here.
        assertTrue(loaded.startsWith("http://m.portal.example/qiangdui/?tuiguangid=&yjid="));

        assertEquals(myJFService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(ShareSDK.started);
        assertTrue(new File(typeshare.myAppPath).isDirectory());
        assertEquals(1, typeshare.versionCode);
        // The app's own package counts as installed in typeshare's catalogue.
        assertTrue(typeshare.isApkInstall(app.getPackageName()));
    }
}
