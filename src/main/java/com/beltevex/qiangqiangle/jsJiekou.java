/*
 * Registers itself as the page's "jsJiekou" object and forwards each call. The download dialog is
 * built on the UI thread, openWP and refWeb go out as app broadcasts, and sharing, sign-in, app
 * status and launching go to typeshare. Script calls arrive off the main thread, so showDown posts
 * to the activity before any view is touched.
 */
package com.beltevex.qiangqiangle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.sharesdk.framework.ShareSDK;

/** The page's bridge "jsJiekou": hands the page's requests on to the app's native actions. */
public class jsJiekou {
	private final Context mContext;
	private final Activity mActivity;

	public jsJiekou(Context c, WebView wv, Activity a, String webUrl) {
		mContext = c;
		mActivity = a;
		// The page sees the object only from its next load on, as with any addJavascriptInterface
		// call.
		wv.addJavascriptInterface(this, "jsJiekou");
	}

	/** Opens the download dialog, which downloads dUrl into typeshare.myAppPath. */
	@JavascriptInterface
	public void showDown(final String userid, final String title, final String dUrl, final String pName,
			final String cType, final String cTime) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new DialogDown(mActivity, userid, title, dUrl, pName, cType, cTime).myShow();
			}
		});
	}

	/** Opens the offers wall with the given id. */
	@JavascriptInterface
	public void openWP(String id) {
		// Whatever receiver is registered for the action handles it; this method neither waits for
		// nor sees the result.
		mContext.sendBroadcast(new Intent("com.qiangqiangle.openWP").putExtra("id", id));
	}

	/** Navigation: 3 goes back, 2 reopens the last page, -3 reloads. */
	@JavascriptInterface
	public void refWeb(int idx) {
		mContext.sendBroadcast(new Intent("com.qiangqiangle.ref").putExtra("idx", idx));
	}

	/** Shares on the platform of type: "wx", "pyq", "sms" or "qzone". */
	@JavascriptInterface
	public void share(String type, String title, String text, String imgUrl, String webUrl) {
		typeshare.showShare(false, null, mContext, title, text, imgUrl, webUrl, type);
	}

	/** Opens the share menu. */
	@JavascriptInterface
	public void share2(String title, String text, String imgUrl, String webUrl) {
		typeshare.showShare2(false, null, mContext, title, text, imgUrl, webUrl);
	}

	/** Signs in on the named platform. */
	@JavascriptInterface
	public void login(String platform) {
		typeshare.authorize(ShareSDK.getPlatform(mContext, platform));
	}

	/** "下载", "更新" or "运行" for the app packName at version ver. */
	@JavascriptInterface
	public String getApkMsg(String packName, long ver) {
		return typeshare.getApkMsg(packName, ver);
	}

	@JavascriptInterface
	public void openApp(String packName) {
		((typeshare) mActivity.getApplication()).openApp(packName);
	}
}
