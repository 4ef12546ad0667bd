/*
 * Tests ActivityOpenShare, which shows a page in a pull-to-refresh WebView, and jsJiekou, the
 * object the page calls into. open, web and idle are shared with the other test classes. open
 * builds the screen with a url extra, web reaches the inner WebView, and idle runs the queued
 * main-looper work that most assertions need before the UI shows its changes.
 */
package com.beltevex.qiangqiangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.waps.AppConnect;

import com.beltevex.Fixtures;
import com.beltevex.qiangqiangle.ui.PullToRefreshWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The web screen and its page bridge jsJiekou. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    static final String PAGE = "http://m.portal.example/qiangdui/";

    static ActivityOpenShare open(String url) {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ActivityOpenShare.class,
                new Intent(app, ActivityOpenShare.class).putExtra("url", url)).setup().get();
    }

    static WebView web(Activity screen) {
        return ((PullToRefreshWebView) screen.findViewById(R.id.pull_webview)).getRefreshableView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The title bar shows the loading text when the page starts. When it finishes, the screen
     * injects JavaScript that passes the qiangqiangle_apptitle element to getvalue.gettitle2, and
     * after both calls the bar shows gettitle2's value.
     */
    @Test
    public void titleBarShowsLoadingThenThePageTitle() {
        ActivityOpenShare screen = open(PAGE);
        WebView wv = web(screen);
        TextView top = screen.findViewById(R.id.textViewTop);
        shadowOf(wv).getWebViewClient().onPageStarted(wv, PAGE, null);
        idle();
        assertEquals("加载中...", top.getText().toString());
        shadowOf(wv).getWebViewClient().onPageFinished(wv, PAGE);
        assertTrue(shadowOf(wv).getLastLoadedUrl().contains("getvalue.gettitle2(document.getElementById('qiangqiangle_apptitle')"));
        ActivityOpenShare.getvalue page = (ActivityOpenShare.getvalue) shadowOf(wv).getJavascriptInterface("getvalue");
        page.gettitle("抢抢乐首页");
        page.gettitle2("今日抢购");
        idle();
        assertEquals("今日抢购", top.getText().toString());
    }

    /**
     * A load error picks an asset: androiderror.html while a network is active, androidwifi.html
     * when ConnectivityManager reports none. A screen opened with no network goes straight to the
     * network page. Both assets call jsJiekou.refWeb(2) so the user can retry.
     */
    @Test
    public void loadErrorShowsTheErrorPageOrWithoutNetworkTheNetworkPage() throws Exception {
        ActivityOpenShare screen = open(PAGE);
        WebView wv = web(screen);
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "unreachable", PAGE);
        idle();
        assertEquals("file:///android_asset/androiderror.html", shadowOf(wv).getLastLoadedUrl());

        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "unreachable", PAGE);
        idle();
        assertEquals("file:///android_asset/androidwifi.html", shadowOf(wv).getLastLoadedUrl());
        assertEquals("file:///android_asset/androidwifi.html", shadowOf(web(open(PAGE))).getLastLoadedUrl());
        for (String asset : new String[] {"androiderror.html", "androidwifi.html"}) {
            try (InputStream in = screen.getAssets().open(asset)) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("jsJiekou.refWeb(2)"));
            }
        }
    }

    /**
     * The top back button finishes with result code 1 and "0" under the extra key postion.
     */
    @Test
    public void backButtonReturnsPosition0() {
        ActivityOpenShare screen = open(PAGE);
        screen.findViewById(R.id.Button1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("0", shadowOf(screen).getResultIntent().getStringExtra("postion"));
    }

    /**
     * A 20-pixel drag does not refresh and a 600-pixel one does. After the page is scrolled to
     * 300, the same drag no longer refreshes. The refresh button's reload shows up within a second
     * of looper time.
     */
    @Test
    public void pullingDownAtTheTopOrTheRefreshButtonReloads() {
        ActivityOpenShare screen = open(PAGE);
        PullToRefreshWebView pull = screen.findViewById(R.id.pull_webview);
        WebView wv = pull.getRefreshableView();
        ShadowWebView shadow = shadowOf(wv);
        drag(pull, 20);
        assertEquals(0, shadow.getReloadInvocations());
        drag(pull, 600);
        assertEquals(1, shadow.getReloadInvocations());

        shadow.getWebViewClient().onPageStarted(wv, PAGE, null);
        wv.scrollTo(0, 300);
        drag(pull, 600);
        assertEquals(1, shadow.getReloadInvocations());

        screen.findViewById(R.id.Button01).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, shadow.getReloadInvocations());
    }

    /**
     * Imitates a finger: down at y 10, a move to half the distance, a move to the full distance,
     * then up, 50 ms apart.
     */
    private static void drag(PullToRefreshWebView pull, int distance) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + distance / 2, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    @Test
    public void fileChooserResultIsHandedToThePage() {
        ActivityOpenShare screen = open(PAGE);
        Uri[] chosen = new Uri[1];
        // The screen starts a chooser for result and passes the returned data URI to the callback
        // given to openFileChooser.
        shadowOf(web(screen)).getWebChromeClient().openFileChooser(uri -> chosen[0] = uri, "image/*", "");
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pics/7")));
        assertEquals("content://pics/7", String.valueOf(chosen[0]));
    }

    /**
     * Between them, refWeb(3) and refWeb(-3) go back once and reload once. openWP opens the
     * AppConnect offer wall with the given id, share reaches the platform as typeshare.showShare
     * does, and openApp launches an installed package.
     */
    @Test
    public void pageBridgeNavigatesOpensTheWallSharesAndOpensApps() {
        ActivityOpenShare screen = open(PAGE);
        WebView wv = web(screen);
        ShadowWebView shadow = shadowOf(wv);
        jsJiekou bridge = (jsJiekou) shadow.getJavascriptInterface("jsJiekou");
        shadow.setCanGoBack(true);
        shadow.getWebViewClient().onPageStarted(wv, PAGE + "list", null);
        // The error asset's start is seen too, yet refWeb(2) loads PAGE + "list", the last page
        // before it.
        shadow.getWebViewClient().onPageStarted(wv, "file:///android_asset/androiderror.html", null);
        bridge.refWeb(3);
        bridge.refWeb(-3);
        idle();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(1, shadow.getReloadInvocations());
        bridge.refWeb(2);
        idle();
        assertEquals(PAGE + "list", shadow.getLastLoadedUrl());

        bridge.openWP("42");
        idle();
        List<String> walls = AppConnect.getInstance(screen).offersShown;
        assertEquals("42", walls.get(walls.size() - 1));

        bridge.share("qzone", "标题", "正文", "http://img.example/1.png", PAGE);
        List<Object> asked = ShareSDK.getPlatform(screen, "QZone").asked;
        assertEquals("正文", ((Platform.ShareParams) asked.get(asked.size() - 1)).get("text"));

        assertEquals("下载", bridge.getApkMsg("com.example.none", 1));
        Fixtures.installApp(screen, "com.example.game", "1.0", "/data/app/game.apk");
        bridge.openApp("com.example.game");
        assertEquals("com.example.game",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }
}
