/*
 * Connects the wall page and the SDK. The page's script calls the @JavascriptInterface methods off
 * the main thread, and they hand the work to threads or OfferUtils; results go back through
 * fireEvent as javascript: urls loaded on the main looper. The static maps are shared by every
 * bridge and by DownloaderTask, so a download outlives the screen that started it. watchBack and
 * watchResume only store the names of page functions, which fireBackKey and fireResumeKey call
 * later.
 */
package com.beltevex.koudaizhuan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.beltevex.koudaizhuan.common.WebHost;

/** The "MobadsSdk" bridge: the wall page's calls into the SDK, and the events sent back to it. */
class JsInterface {
    /** Downloads by NetUtil.keyForUrl of their url. */
    static final Map<String, DownloaderTask> downloadTasks = new ConcurrentHashMap<String, DownloaderTask>();
    /** Task keys of downloads that were started, for their install. */
    static final Map<String, String> pendingInstalls = new ConcurrentHashMap<String, String>();

    final Context context;
    private final WebHost webHost;
    /**
     * Tied to the main looper, so loadUrl runs on the UI thread whichever thread calls fireEvent.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile String backEvent;
    private volatile String resumeEvent;

    JsInterface(Context context, WebHost webHost, boolean inView) {
        this.context = context;
        this.webHost = webHost;
    }

    Context getContext() {
        return context;
    }

    /** Calls the page's function named event with data, on the UI thread. */
    void fireEvent(String event, String data) {
        // A null or empty name means the page registered no function, as before watchBack or after
        // cleanWatchBack, so nothing is sent.
        if (event == null || event.length() == 0) {
            return;
        }
        // quote makes data one escaped string literal, so event ok with data {"n":1} loads
        // javascript:ok("{\"n\":1}"); the event name goes in as written.
        final String script = "javascript:" + event + "(" + JSONObject.quote(data) + ")";
        handler.post(new Runnable() {
            @Override
            public void run() {
                webHost.loadUrl(script);
            }
        });
    }

    boolean hasWatchBack() {
        return backEvent != null;
    }

    void fireBackKey() {
        fireEvent(backEvent, "");
    }

    void cleanWatchBack() {
        backEvent = null;
    }

    void fireResumeKey() {
        fireEvent(resumeEvent, "");
    }

    /** Whether a download is still running. */
    boolean hasProgress() {
        // Tasks that finished or failed stay in the map but do not count.
        for (DownloaderTask task : downloadTasks.values()) {
            if (task.getStatus() == DownloaderTask.RUNNING) {
                return true;
            }
        }
        return false;
    }

    @JavascriptInterface
    public void setNetworkState() {
        OfferUtils.openWirelessSettings(context);
    }

    @JavascriptInterface
    public void nativeAjax(String url, int timeoutMillis, String successEvent, String timeoutEvent,
            String errorEvent) {
        new HttpRequestThread(this, url, timeoutMillis, successEvent, timeoutEvent, errorEvent).start();
    }

    @JavascriptInterface
    public void download(String url, String savePath, String taskKey, int threadCount, String onDownloaded) {
        // Started on a new thread so the page's call returns at once; the test expects
        // onDownloaded to get "true" when a download starts and "false" for a url that is already
        // downloading.
        new Thread(new DownloadStarter(this, url, savePath, taskKey, threadCount, onDownloaded)).start();
    }

    @JavascriptInterface
    public void openApp(String packageName) {
        OfferUtils.openApp(context, packageName);
    }

    @JavascriptInterface
    public boolean openAppAndGivePoints(String packageName, int points) {
        return OfferUtils.openAppAndAwardPoints(context, packageName, points);
    }

    @JavascriptInterface
    public void installApp(String apkFile) {
        OfferUtils.installApk(context, apkFile);
    }

    /** The page's function that gets the back key instead of the screen. */
    @JavascriptInterface
    public void watchBack(String event) {
        backEvent = event;
    }

    /** The page's function called when the wall is shown again. */
    @JavascriptInterface
    public void watchResume(String event) {
        resumeEvent = event;
    }
}
