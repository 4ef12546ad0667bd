/*
 * Shows a pull-to-refresh WebView that opens the URL from the launching intent's "url" extra and
 * keeps the top title bar in step with each page. Page events from the WebViewClient, titles
 * pushed back from page JavaScript through the getvalue bridge, and the button and pull gestures
 * all end up in one main-thread Handler keyed by message codes. That Handler sets the title and
 * cache mode, or swaps in a bundled asset error page. The static nowUrl and title fields are the
 * state those paths share. The two receivers registered in initPullRefreshView are unregistered in
 * onDestroy, so the two places must stay paired.
 */
package com.beltevex.qiangqiangle;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.waps.AppConnect;

import com.beltevex.qiangqiangle.ui.PullToRefreshBase;
import com.beltevex.qiangqiangle.ui.PullToRefreshWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityOpenShare extends Activity {
	private TextView errorTextView;
	private TextView errorTextView2;
	private Button refreshButton;
	private ImageView errorImageView;
	/**
	 * Raised only by the refresh button and lowered 700 ms later by myRunnable. While it is true,
	 * onPageStarted leaves the pull header open.
	 */
	private boolean bolala;

	private ProgressBar pBar;
	private TextView tView = null;
	private WebView wv;
	private ImageButton reButton;
	private Button rebackButton;
	/**
	 * The last non-asset URL that started loading, so navigation broadcast idx 2 can leave an
	 * error asset page and return to the real page; it stays null until the first page starts.
	 */
	private static String nowUrl = null;
	private String webUrl;
	private boolean mInLoading = false;
	private RelativeLayout webErrorLayout;
	private Context mContext;
	public final static int FILECHOOSER_RESULTCODE = 1;
	ValueCallback<Uri> mUploadMessage;
	/**
	 * Both titles are cleared to empty at every page start and refilled through the JavaScript
	 * bridge; handler case 99 chooses between them.
	 */
	private static String sTitle1 = null;
	private static String sTitle2 = null;
	private PullToRefreshWebView mPullWebView;
	/**
	 * Shows month, day, hours and minutes for the pull header's last-updated label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	jsJiekou myJsJiekou;
	private Runnable myRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_base);
		bolala = false;

		// Closes the pull header and lowers bolala; the refresh button posts it with a 700 ms
		// delay so the header stays visible at least that long.
		myRunnable = new Runnable() {

			@Override
			public void run() {
				mPullWebView.onPullDownRefreshComplete();
				bolala = false;
			}
		};

		errorImageView = (ImageView) findViewById(R.id.imageView1);
		errorTextView = (TextView) findViewById(R.id.textView1);
		errorTextView2 = (TextView) findViewById(R.id.textView2);
		refreshButton = (Button) findViewById(R.id.Button01);
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// bolala is raised before the refresh starts so that onPageStarted does not close
				// the header while the delayed runnable is still pending.
				bolala = true;
				mPullWebView.doPullRefreshing(true, 100);
				handler.postDelayed(myRunnable, 700);
			}
		});
		initPullRefreshView();
		mContext = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// result stays null when the picker was cancelled or returned no intent. Null is still
		// delivered so the page's pending upload completes, and the field is then cleared so the
		// callback is answered only once.
		Uri result = null;

		if (requestCode == FILECHOOSER_RESULTCODE) {

			if (mUploadMessage == null)
				return;
			if (intent != null && resultCode == Activity.RESULT_OK) {
				result = intent.getData();
			}

			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int progress) {

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			mUploadMessage = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			ActivityOpenShare.this.startActivityForResult(
					Intent.createChooser(i, "请选择图片"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			mUploadMessage = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			ActivityOpenShare.this.startActivityForResult(
					Intent.createChooser(i, "请选择图片"), FILECHOOSER_RESULTCODE);

		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");

			ActivityOpenShare.this.startActivityForResult(
					Intent.createChooser(i, "请选择图片"), FILECHOOSER_RESULTCODE);

		}
	}

	private void initPullRefreshView() {

		mInLoading = true;
		pBar = (ProgressBar) findViewById(R.id.progressBar1);
		webErrorLayout = (RelativeLayout) findViewById(R.id.webErrorLayout);
		webErrorLayout.setVisibility(View.GONE);

		mPullWebView = (PullToRefreshWebView) findViewById(R.id.pull_webview);
		mPullWebView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<WebView> refreshView) {
						// A pull-down reloads the current page; pull-up does nothing.
						wv.reload();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<WebView> refreshView) {

					}
				});
		wv = mPullWebView.getRefreshableView();

		webUrl = getIntent().getStringExtra("url");

		wv.getSettings().setJavaScriptEnabled(true);

		// Page scripts reach this object as window.getvalue, the name the javascript: URLs in
		// onPageFinished call.
		wv.addJavascriptInterface(new getvalue(), "getvalue");

		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setSupportMultipleWindows(true);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Loading starts cache-first; handler case 99 later switches between this mode and
		// LOAD_NO_CACHE depending on the app-title text.
		wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDatabaseEnabled(true);
		// APP_CACHE_DIRNAME begins with a slash, so the result is a webcache subdirectory of the
		// app's files directory, shared by the database and app caches.
		String cacheDirPath = this.getFilesDir().getAbsolutePath()
				+ APP_CACHE_DIRNAME;
		wv.getSettings().setDatabasePath(cacheDirPath);
		wv.getSettings().setAppCachePath(cacheDirPath);
		wv.getSettings().setAppCacheEnabled(true);

		wv.setVerticalScrollBarEnabled(false);

		myJsJiekou = new jsJiekou(this, wv, this, webUrl);

		wv.setWebChromeClient(new MyWebChromeClient());
		wv.setWebViewClient(new WebViewClient() {
			// After the progress bar is hidden, two javascript: URLs send document.title and the
			// innerText of element qiangqiangle_apptitle back through getvalue. If that element is
			// absent, the second expression throws in the page and gettitle2 is never called.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pBar.setVisibility(View.GONE);
				handler.sendEmptyMessage(910);
				view.loadUrl("javascript:window.getvalue.gettitle(document.title);");
				view.loadUrl("javascript:window.getvalue.gettitle2(document.getElementById('qiangqiangle_apptitle').innerText);");

				setLastUpdateTime();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Outside a button-triggered refresh, the pull header closes as soon as any new
				// page starts.
				if (!bolala) {
					mPullWebView.onPullDownRefreshComplete();
				}

				// Asset pages, including the error pages from case 911, are skipped so nowUrl
				// keeps the last real page.
				if (url.indexOf("android_asset") < 0) {
					nowUrl = url;
				}

				// Clearing both titles keeps a previous page's titles from being shown; message
				// 199 shows the loading text meanwhile.
				sTitle1 = "";
				sTitle2 = "";
				handler.sendEmptyMessage(199);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Every load error goes through the same 911 path that picks an asset page by
				// connectivity.
				handler.sendEmptyMessage(911);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps every link inside this WebView instead of passing it to
				// another app.
				return false;
			}
		});
		tView = (TextView) findViewById(R.id.textViewTop);

		reButton = (ImageButton) findViewById(R.id.ImageButton1);
		reButton.setVisibility(View.GONE);
		reButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		rebackButton = (Button) findViewById(R.id.Button1);
		rebackButton.setVisibility(View.VISIBLE);
		rebackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The caller receives result code 1 with the extra key spelled "postion" and value
				// "0".
				intent.putExtra("postion", "0");
				ActivityOpenShare.this.setResult(1, intent);
				finish();
			}
		});

		registerReceiver(openWallReceiver, new IntentFilter("com.qiangqiangle.openWP"));
		openWeb(webUrl);
		registerReceiver(navigationReceiver, new IntentFilter("com.qiangqiangle.ref"));
		setLastUpdateTime();

	}

	/**
	 * WebView calls these methods on its own background thread, not the main thread. They
	 * therefore only store strings and post messages, and the Handler touches the views.
	 */
	class getvalue {
		@JavascriptInterface
		public void gettitle(String data) {
			Log.e("web title", data);
			sTitle1 = data;
			// A title containing this text is treated like a load error and routed to the 911
			// asset-page handling.
			if (sTitle1.indexOf("找不到") > -1) {
				handler.sendEmptyMessage(911);
			}
		}

		@JavascriptInterface
		public void gettitle2(String data) {
			Log.e("web title", data);
			sTitle2 = data;
			// Message 99 reads both statics; sTitle1 is normally set already because its
			// javascript: URL is issued first.
			handler.sendEmptyMessage(99);
		}
	}

	private BroadcastReceiver openWallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String myid = intent.getStringExtra("id");

			AppConnect.getInstance(ActivityOpenShare.this).showOffers(
					ActivityOpenShare.this, myid);

		}
	};

	private BroadcastReceiver navigationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// idx 3 goes back, idx 2 reloads nowUrl, and -3 reloads the current page; any other
			// value, including a missing extra (0), does nothing.
			int igo = intent.getIntExtra("idx", 0);

			if (igo == 3) {
				wv.goBack();
			}
			if (igo == 2) {
				wv.loadUrl(nowUrl);
				Log.e("igo", nowUrl);
			}
			if (igo == -3) {
				wv.reload();
			}
		}
	};

	private static final String APP_CACHE_DIRNAME = "/webcache";

	/**
	 * 加载指定的Url内容，判断网络是否可用
	 * 
	 * @param url
	 */

	private void openWeb(String url) {
		// When shareclass.netOk returns false, nothing is loaded and message 911 shows the asset
		// page chosen by connectivity.
		if (!shareclass.netOk(this)) {
			handler.sendEmptyMessage(911);
		} else {
			wv.loadUrl(url);
		}
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullWebView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These match the two registerReceiver calls in initPullRefreshView; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		unregisterReceiver(openWallReceiver);
		unregisterReceiver(navigationReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity, the main thread. Every view change from bridge or WebView callbacks passes
	 * through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				// A non-empty app title keeps cache-first loading. Otherwise document.title is
				// shown, caching is turned off and an empty document replaces the page.
				if (!sTitle2.equals("")) {
					tView.setText(sTitle2);
					wv.getSettings().setCacheMode(
							WebSettings.LOAD_CACHE_ELSE_NETWORK);
				} else {
					tView.setText(sTitle1);
					wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				}
				break;
			case 199:
				tView.setText("加载中...");
				break;
			case 911:
				// 有网络时显示出错页，否则显示网络设置页
				ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				// Both asset URLs contain "android_asset", so onPageStarted leaves nowUrl alone
				// and navigation idx 2 can still return to the failed page.
				if (info != null && info.isAvailable()) {
					wv.loadUrl("file:///android_asset/androiderror.html");
				} else {
					wv.loadUrl("file:///android_asset/androidwifi.html");
				}
				break;
			}

		}
	};

}
