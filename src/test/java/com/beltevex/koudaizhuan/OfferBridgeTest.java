/*
 * Robolectric tests for points through OffersManager and its listener, for the currency name, and
 * for the MobadsSdk bridge taken from an opened wall's WebView. The bridge's calls are checked by
 * the javascript: urls it loads and the activities it starts. Network calls go to the loopback
 * server of Fixtures, and awaitMain waits for results posted back from worker threads.
 */
package com.beltevex.koudaizhuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.beltevex.Fixtures;
import com.beltevex.koudaizhuan.util.NetUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Points, currency name, and the bridge's nativeAjax, download, open-app and install calls. */
@RunWith(RobolectricTestRunner.class)
public class OfferBridgeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every balance the listener reports, in order.
     */
    private final List<Integer> told = new ArrayList<Integer>();

    @Before
    public void freshStores() {
        // The stores, the download map and the listener are static and shared by all tests.
        // Nulling the cached instances makes the next call open the stores again, which the 90-day
        // test relies on when it calls this method itself.
        PointsDatabase.internalInstance = null;
        PointsDatabase.sdInstance = null;
        JsInterface.downloadTasks.clear();
        OffersManager.setPointsChangeListener(told::add);
    }

    @Test
    public void pointsAreAddedSpentAndReadBackWithTheListenerTold() {
        assertTrue(OffersManager.addPoints(context, 30));
        assertTrue(OffersManager.subPoints(context, 10));
        assertEquals(20, OffersManager.getPoints(context));
        // The listener gets the new balance each time, not the change: 30, then 30 - 10 = 20.
        assertEquals(List.of(30, 20), told);
    }

    @Test
    public void pointsRefuseNonPositiveAmountsOverflowAndOverdraft() {
        OffersManager.addPoints(context, 5);
        assertFalse(OffersManager.addPoints(context, 0));
        assertFalse(OffersManager.addPoints(context, -3));
        // 5 + Integer.MAX_VALUE would overflow an int, so the add must be refused rather than wrap
        // to a negative balance.
        assertFalse(OffersManager.addPoints(context, Integer.MAX_VALUE));
        assertFalse(OffersManager.subPoints(context, -1));
        // Spending 6 of 5 would leave -1.
        assertFalse(OffersManager.subPoints(context, 6));
        assertFalse(OffersManager.addPoints(null, 5));
        assertEquals(5, OffersManager.getPoints(context));
        // Only the first add, the successful one, reached the listener.
        assertEquals(List.of(5), told);
    }

    @Test
    public void currencyNameIsTheOneStored() {
        assertFalse(OffersManager.getCurrencyName(context).isEmpty());
        PointsManager.getInstance().setCurrencyName(context, "金币");
        assertEquals("金币", OffersManager.getCurrencyName(context));
    }

    @Test
    public void nativeAjaxFiresTheSuccessTimeoutOrErrorEvent() throws Exception {
        HttpServer server = Fixtures.serve("{\"n\":1}".getBytes("UTF-8"), new CountDownLatch(0));
        try {
            ActivityController<OffersActivity> wall = OfferWallTest.openWall();
            JsInterface bridge = bridge(wall);
            ShadowWebView page = shadowOf(wall.get().getWebview());
            bridge.nativeAjax(Fixtures.url(server, "/data"), 5000, "ok", "late", "fail");
            Fixtures.awaitMain(() -> page.getLastLoadedUrl().startsWith("javascript:ok"));
            // The body arrives as one quoted string argument, with its own quotes escaped.
            assertEquals("javascript:ok(\"{\\\"n\\\":1}\")", page.getLastLoadedUrl());
            bridge.nativeAjax(Fixtures.url(server, "/chunked"), 5000, "whole", "late", "fail");
            // The chunked reply has no length yet must still be read to its end, so the test waits
            // for the url to leave the ok call.
            Fixtures.awaitMain(() -> !page.getLastLoadedUrl().startsWith("javascript:ok"));
            assertEquals("javascript:whole(\"{\\\"n\\\":1}\")", page.getLastLoadedUrl());

            // /slow answers after a second, past the 400 ms timeout.
            bridge.nativeAjax(Fixtures.url(server, "/slow"), 400, "ok", "late", "fail");
            Fixtures.awaitMain(() -> page.getLastLoadedUrl().startsWith("javascript:late"));

            server.stop(0);
            // With the server stopped, the connection is refused, which must fire the error event.
            bridge.nativeAjax(Fixtures.url(server, "/data"), 2000, "ok", "late", "fail");
            Fixtures.awaitMain(() -> page.getLastLoadedUrl().startsWith("javascript:fail"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadFetchesInPartsAndRefusesTheSameDownloadTwice() throws Exception {
        // 10001 does not split evenly into 3, so the last range, 6666-10000, also carries the
        // remainder.
        byte[] body = new byte[10001];
        for (int i = 0; i < body.length; i++) {
            // i * 31 varies with position, so a range written at the wrong offset changes the
            // file.
            body[i] = (byte) (i * 31);
        }
        // Holding every ranged request keeps the first task RUNNING when the same url is asked for
        // again.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer server = Fixtures.serve(body, gate);
        try {
            ActivityController<OffersActivity> wall = OfferWallTest.openWall();
            JsInterface bridge = bridge(wall);
            ShadowWebView page = shadowOf(wall.get().getWebview());
            File saved = new File(context.getCacheDir(), "dl/game.apk");
            String url = Fixtures.url(server, "/game.apk");
            bridge.download(url, saved.getPath(), "task1", 3, "started");
            Fixtures.awaitMain(() -> "javascript:started(\"true\")".equals(page.getLastLoadedUrl()));
            bridge.download(url, saved.getPath(), "task1", 3, "again");
            Fixtures.awaitMain(() -> "javascript:again(\"false\")".equals(page.getLastLoadedUrl()));

            // The wall is torn down before any part is released, to show that the download does
            // not depend on the screen and that the WebView is not destroyed with it.
            wall.pause().stop().destroy();
            assertFalse(page.wasDestroyCalled());
            gate.countDown();
            DownloaderTask task = JsInterface.downloadTasks.get(NetUtil.keyForUrl(url));
            // Waits for any end state, so a failure shows as a wrong status rather than a
            // time-out.
            Fixtures.awaitMain(() -> task.getStatus() != DownloaderTask.RUNNING);
            assertEquals(DownloaderTask.FINISHED, task.getStatus());
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void openingAnAppAwardsItsPointsOnceAndTheRecordOutlivesTheAppDataFor90Days() throws Exception {
        Fixtures.installApp(context, "com.example.game", "1.0", "/data/app/game.apk");
        ActivityController<OffersActivity> wall = OfferWallTest.openWall();
        JsInterface bridge = bridge(wall);
        assertTrue(bridge.openAppAndGivePoints("com.example.game", 50));
        assertEquals("com.example.game", shadowOf(wall.get()).getNextStartedActivity().getComponent().getPackageName());
        // A second award for the same package is refused, as is one for a package that is not
        // installed.
        assertFalse(bridge.openAppAndGivePoints("com.example.game", 50));
        assertFalse(bridge.openAppAndGivePoints("com.example.none", 50));
        assertEquals(50, OffersManager.getPoints(context));

        // the app's own copy is lost; the copy on external storage still refuses a second award
        PointsDatabase.internalInstance.getWritableDatabase().delete("D710305596C38C0E", null, null);
        assertFalse(bridge.openAppAndGivePoints("com.example.game", 50));

        // 100 days in milliseconds, past the 90 days of the test name; 100L keeps 8640000000 from
        // overflowing an int.
        long days100 = 100L * 24 * 3600 * 1000;
        assertTrue(PointsDatabase.recordPoint(context, "com.example.old", System.currentTimeMillis() - days100, 5));
        assertTrue(PointsDatabase.isPointAdded(context, "com.example.old"));
        freshStores();
        // Once the stores are opened again, the record older than 90 days is gone while the recent
        // one stays.
        assertFalse(PointsDatabase.isPointAdded(context, "com.example.old"));
        assertTrue(PointsDatabase.isPointAdded(context, "com.example.game"));
    }

    @Test
    public void bridgeInstallsADownloadedApkAndOpensNetworkSettings() {
        ActivityController<OffersActivity> wall = OfferWallTest.openWall();
        JsInterface bridge = bridge(wall);
        // Only the installer intent is checked, so the path need not exist.
        bridge.installApp("/sdcard/dl/game.apk");
        Intent install = shadowOf(wall.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("/sdcard/dl/game.apk", install.getData().getPath());

        bridge.setNetworkState();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(wall.get()).getNextStartedActivity().getAction());
        assertTrue(OfferUtils.errorPageHtml().contains("MobadsSdk.setNetworkState()"));
    }

    private static JsInterface bridge(ActivityController<OffersActivity> wall) {
        // The object registered under "MobadsSdk" on the wall's WebView, the one the page itself
        // calls.
        return (JsInterface) shadowOf(wall.get().getWebview()).getJavascriptInterface("MobadsSdk");
    }
}
