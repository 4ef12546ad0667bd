/*
 * Checks the offer wall from three entry points: OffersManager.showOffers starting OffersActivity,
 * the OffersActivity screen with its WebHost, and the embeddable OffersView. On the screen the
 * tests cover the progress dialog, the error page, link routing and the back key. openWall repeats
 * the sequence a host app follows, and every screen test builds on it: set both the app sid and
 * sec, call showOffers, then feed the intent it started to a Robolectric activity controller. sid
 * and sec are set through static calls, so each test sets them itself rather than relying on test
 * order.
 */
package com.beltevex.koudaizhuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.beltevex.koudaizhuan.common.WebHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Opening the wall, the wall screen and the embedded wall. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
    /**
     * showOffers passes this URL as the "curl" extra and the screen loads it first; the embedded
     * view adds its own query string to it.
     */
    static final String WALL = "https://mobads.baidu.com/wall/wall.htm";

    /** The wall as a host app opens it: sid and sec set, then showOffers from an activity. */
    static ActivityController<OffersActivity> openWall() {
        // The host must be set up so that its shadow records the activity showOffers starts;
        // getNextStartedActivity then hands back that intent once.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OffersManager.setAppSid("sid1");
        OffersManager.setAppSec("sec1");
        OffersManager.showOffers(host);
        // setup() creates, starts and resumes the wall, and by then it has loaded WALL and opened
        // its progress dialog.
        return Robolectric.buildActivity(OffersActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /**
     * isFullScreen is a string extra, not a boolean, and follows the host window's FLAG_FULLSCREEN
     * at the moment of each call: "false" at first, and "true" after the flag is added.
     */
    @Test
    public void showOffersStartsTheWallWithItsUrl() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OffersManager.setAppSid("sid1");
        OffersManager.setAppSec("sec1");
        OffersManager.showOffers(host);
        Intent wall = shadowOf(host).getNextStartedActivity();
        assertEquals(OffersActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(WALL, wall.getStringExtra("curl"));
        assertEquals("false", wall.getStringExtra("isFullScreen"));

        host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        OffersManager.showOffers(host);
        assertEquals("true", shadowOf(host).getNextStartedActivity().getStringExtra("isFullScreen"));
    }

    /**
     * Both values are required: with both null nothing starts, and setting only the sid still
     * starts nothing because sec is still null from the line above.
     */
    @Test
    public void showOffersWithoutSidOrSecStartsNothing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OffersManager.setAppSid(null);
        OffersManager.setAppSec(null);
        OffersManager.showOffers(host);
        assertNull(shadowOf(host).getNextStartedActivity());

        OffersManager.setAppSid("sid1");
        OffersManager.showOffers(host);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * The dialog is open while WALL loads and is closed after onPageFinished; the test runs the
     * main looper before checking that it closed.
     */
    @Test
    public void wallLoadsWithProgressAndShowsTheErrorPageWhenItFails() {
        OffersActivity wall = openWall().get();
        WebHost web = wall.getWebview();
        ShadowWebView shadow = shadowOf(web);
        assertEquals(WALL, shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface("MobadsSdk") instanceof JsInterface);
        // FLAG_FULLSCREEN stays clear because the host window was not fullscreen, which matches
        // the "false" extra.
        assertTrue((wall.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        shadow.getWebViewClient().onPageFinished(web, WALL);
        shadowOf(wall.getMainLooper()).idle();
        assertFalse(progress.isShowing());

        // Errors are matched by the failing URL. A failed resource on another host loads nothing,
        // while a failure of WALL itself replaces the page with OfferUtils.errorPageHtml, using
        // WALL as base URL so relative links resolve against the wall's site.
        shadow.getWebViewClient().onReceivedError(web, -2, "offline", "http://other.example/x.png");
        assertNull(shadow.getLastLoadDataWithBaseURL());
        shadow.getWebViewClient().onReceivedError(web, -2, "offline", WALL);
        assertEquals(OfferUtils.errorPageHtml(), shadow.getLastLoadDataWithBaseURL().data);
        assertEquals(WALL, shadow.getLastLoadDataWithBaseURL().baseUrl);

        // a link off the wall's site goes to the browser, without the bridge
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/ad"));
        // shouldOverrideUrlLoading returned true, so the WebView does not follow the link. Instead
        // an activity is started with the link as its data, and the wall page stays loaded.
        assertEquals(Uri.parse("http://other.example/ad"), shadowOf(wall).getNextStartedActivity().getData());
        assertEquals(WALL, shadow.getLastLoadedUrl());
        // A link under WALL loads in the same WebView and starts no activity.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, WALL + "?page=2");
        assertEquals(WALL + "?page=2", shadow.getLastLoadedUrl());
        assertNull(shadowOf(wall).getNextStartedActivity());
    }

    /**
     * The back key is handled in this order: a registered page watcher comes first, otherwise the
     * WebView goes back if it can, otherwise the activity finishes. Key R is handled separately
     * and reloads the page.
     */
    @Test
    public void backKeyGoesToThePageWatcherElseBackInThePageOrFinishes() {
        OffersActivity wall = openWall().get();
        ShadowWebView shadow = shadowOf(wall.getWebview());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        shadow.setCanGoBack(true);
        wall.dispatchKeyEvent(back);
        assertEquals(1, shadow.getGoBackInvocations());

        wall.onKeyDown(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_R));
        assertEquals(1, shadow.getReloadInvocations());

        JsInterface bridge = (JsInterface) shadow.getJavascriptInterface("MobadsSdk");
        // watchBack registers a JavaScript function name. The next back press calls that function
        // through a javascript: URL with an empty string argument once the looper runs, and it
        // neither goes back nor finishes.
        bridge.watchBack("onBack");
        wall.dispatchKeyEvent(back);
        shadowOf(wall.getMainLooper()).idle();
        assertEquals("javascript:onBack(\"\")", shadow.getLastLoadedUrl());
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(wall.isFinishing());

        // cleanWatchBack removes the watcher, and with no history left the back press finishes the
        // wall.
        bridge.cleanWatchBack();
        shadow.setCanGoBack(false);
        wall.dispatchKeyEvent(back);
        assertTrue(wall.isFinishing());
    }

    /**
     * The function registered with watchResume is called on the stop-restart-start path, seen as
     * javascript:onShow("") after idling. Destroying the activity also destroys its WebView.
     */
    @Test
    public void restartFiresTheResumeEventAndDestroyFreesTheWebView() {
        ActivityController<OffersActivity> controller = openWall();
        ShadowWebView shadow = shadowOf(controller.get().getWebview());
        ((JsInterface) shadow.getJavascriptInterface("MobadsSdk")).watchResume("onShow");
        controller.pause().stop().restart().start().resume();
        shadowOf(controller.get().getMainLooper()).idle();
        assertEquals("javascript:onShow(\"\")", shadow.getLastLoadedUrl());

        controller.pause().stop().destroy();
        assertTrue(shadow.wasDestroyCalled());
    }

    /**
     * OffersView's boolean sets the nobar value: true gives nobar=false, false gives nobar=true,
     * and noback is true in both. The cover layer does not react to a click at progress 20. At 40
     * it stays until clicked, and at 51 it hides without a click.
     */
    @Test
    public void embeddedWallHidesItsProgressLayerPastHalfOrOnClickPastThirty() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OffersView view = new OffersView(host, true);
        // The test relies on this layout: child 0 of the view is a group holding the WebView at
        // index 0 and the cover layer at index 1.
        ViewGroup content = (ViewGroup) view.getChildAt(0);
        WebView web = (WebView) content.getChildAt(0);
        View layer = content.getChildAt(1);
        assertEquals(WALL + "?noback=true&nobar=false", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("MobadsSdk") instanceof JsInterface);

        shadowOf(web).getWebChromeClient().onProgressChanged(web, 20);
        layer.performClick();
        assertEquals(View.VISIBLE, layer.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, layer.getVisibility());
        layer.performClick();
        assertEquals(View.INVISIBLE, layer.getVisibility());
        // From the embedded view an off-site link starts an activity through the host and leaves
        // the WebView's URL unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/ad");
        assertEquals("http://other.example/ad", shadowOf(host).getNextStartedActivity().getDataString());
        assertEquals(WALL + "?noback=true&nobar=false", shadowOf(web).getLastLoadedUrl());

        OffersView other = new OffersView(host, false);
        ViewGroup otherContent = (ViewGroup) other.getChildAt(0);
        WebView otherWeb = (WebView) otherContent.getChildAt(0);
        assertEquals(WALL + "?noback=true&nobar=true", shadowOf(otherWeb).getLastLoadedUrl());
        shadowOf(otherWeb).getWebChromeClient().onProgressChanged(otherWeb, 51);
        assertEquals(View.INVISIBLE, otherContent.getChildAt(1).getVisibility());
    }
}
