/*
 * Activity that hosts the offer wall in a WebHost. It is started with a 'curl' page address and an
 * 'isFullScreen' flag in its intent. onCreate builds a progress dialog, the web view, a
 * JsInterface bridge for page scripts, and a client that shows the dialog while pages load and
 * hides it when they finish. All dialog changes are posted through the shared handler, and once
 * dismissProgressDialog sets finished, later show or hide requests are ignored. Back goes first to
 * the page script if it watches Back, then to web history, then closes the activity.
 */
package com.beltevex.koudaizhuan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.beltevex.koudaizhuan.util.AppLogger;
import com.beltevex.koudaizhuan.common.BaseWebViewClient;
import com.beltevex.koudaizhuan.common.WebHost;

public class OffersActivity extends Activity {
	static final String TAG = OffersActivity.class.getSimpleName();

	private Handler handler = new Handler();

	ProgressDialog progressDialog;

	WebHost webView;
	private JsInterface jsInterface;
	/**
	 * Set only by dismissProgressDialog; once true, loading() ignores every request.
	 */
	boolean finished = false;

	/**
	 * True from onDestroy until the next onResume; destroyWebView returns early while it is false.
	 */
	private boolean destroyed = false;

	/**
	 * Posts instead of dismissing directly so the dialog is touched on the handler's thread.
	 * Setting finished stops any later loading() call from reopening it.
	 */
	final void dismissProgressDialog() {
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					OffersActivity.this.finished = true;
					OffersActivity.this.progressDialog.dismiss();
				} catch (Exception e) {

					AppLogger.log(OffersActivity.TAG, e);
				}

			}
		});

	}

	protected void destroyWebView() {
		// Acts only on a web view that is not visible, and only after onDestroy has set destroyed.
		if (webView != null && webView.getVisibility() != View.VISIBLE) {
			if (!this.destroyed) {
				return;
			}
			AppLogger.log(TAG, "webview destroy");
			webView.destroy();
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		AppLogger.log("OffersActivity.dispatchKeyEvent");
		boolean consumed = false;
		// Only ACTION_DOWN of Back is diverted, and only when the page script has registered to
		// watch it. The key is then consumed and never reaches onKeyDown.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (KeyEvent.KEYCODE_BACK == event.getKeyCode())
				&& (this.jsInterface != null) && this.jsInterface.hasWatchBack()) {
			this.jsInterface.fireBackKey();
			consumed = true;
		} else {
			consumed = super.dispatchKeyEvent(event);
		}
		return consumed;
	}

	protected Handler getHandler() {
		return this.handler;
	}

	/**
	 * 获取 webview 控件，可自行定义相关事件
	 */
	public WebHost getWebview() {
		return this.webView;
	}

	protected void loadUrl(String url) {
		this.webView.loadUrl(url);
	}

	/**
	 * show true displays the dialog and false hides it. Both run on the handler and do nothing
	 * once finished is set, so callbacks from late page loads cannot bring back a dismissed
	 * dialog.
	 */
	protected void loading(final boolean show) {
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				try {
					if (finished) {
						AppLogger.log(TAG, "finished, not to show dialog");
						return;
					}
					if (show) {
						progressDialog.show();
					} else {
						progressDialog.hide();
					}
				} catch (Exception e) {

					AppLogger.log(TAG, e);
				}

			}
		});

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.log(TAG, "onCreate");

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中");

		// Back while the dialog is showing dismisses it and closes the activity. Other keys return
		// false so the dialog's default handling still applies.
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean consumed = true;
				try {
					AppLogger.log(TAG, "ProcessDialog", progressDialog.isShowing(),
							event.getAction(), webView.canGoBack(), keyCode,
							"/", KeyEvent.KEYCODE_BACK);

					if (KeyEvent.KEYCODE_BACK == keyCode
							&& progressDialog.isShowing()
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						AppLogger.log(TAG, "ProcessDialog BACK");
						dismissProgressDialog();
						finish();
						return consumed;
					}
				} catch (Exception e) {
					AppLogger.log(TAG, e);
				}
				return false;
			}
		});
		// Page to load first; it is also the base URL for the fallback error page.
		final String curl = getIntent().getStringExtra("curl");

		webView = new WebHost(this);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(webView);
		
		// OffersManager.showOffers sets this extra from the caller's window flags.
		if(getIntent().getStringExtra("isFullScreen").equalsIgnoreCase("true"))
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.jsInterface = new JsInterface(this, this.webView, false);
		// Page scripts reach the bridge under the name MobadsSdk.
		this.webView.addJavascriptInterface(this.jsInterface, "MobadsSdk");

		webView.setWebViewClient(new BaseWebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				AppLogger.log(TAG, "onReceivedError", errorCode, description, failingUrl);
				try {
					// Only a failure of the wall page itself is replaced by the local error HTML;
					// failed sub-pages keep the WebView's default error display.
					if (failingUrl.startsWith("https://mobads.baidu.com/wall/wall.htm")) {
						String errorHtml = OfferUtils.errorPageHtml();
						view.loadDataWithBaseURL(curl, errorHtml, "text/html", "UTF-8", null);
					}
				} catch (Exception e) {
					AppLogger.log(TAG, e);
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					AppLogger.log(TAG, "shouldOverrideUrlLoading " + url);
					// Addresses without "http", such as custom schemes, are left to the WebView's
					// default handling by returning false.
					if( !url.contains("http") ){
						AppLogger.log(TAG, "shouldOverrideUrlLoading,return false");
						return false;
					}
					// When OfferUtils.openOutsideWall returns true, the link is not loaded in this
					// view.
					if (OfferUtils.openOutsideWall(OffersActivity.this, url, curl)) {
						return true;
					}
					loading(true);
					view.loadUrl(url);
				} catch (Exception e) {
					AppLogger.log(TAG, e);
				}
				
				// Returns true even after an exception, so the WebView never loads an http link on
				// its own.
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				AppLogger.log(TAG, "onPageStarted,url=", url);
				// Non-http pages are stopped before the base client or the progress dialog sees
				// them.
				if( !url.contains("http") ){
					view.stopLoading();
					return;
				}
				super.onPageStarted(view, url, favicon);
				try {
					loading(true);
				} catch (Exception e) {
					AppLogger.log(TAG, e);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					AppLogger.log(TAG, "onPageFinished");

					loading(false);
				} catch (Exception e) {
					AppLogger.log(TAG, e);
				}
				super.onPageFinished(view, url);
			}

		});

		
		// The dialog is requested before the first load so it covers the initial blank page.
		loading(true);
		webView.loadUrl(curl);

	}

	@Override
	public void onDestroy() {
		try {
			AppLogger.log(TAG, "onDestroy");

			// Set before teardown so destroyWebView may act from now on.
			this.destroyed = true;
			this.webView.stopLoading();
			// While hasProgress() returns true the web view is stopped but not destroyed.
			if (!this.jsInterface.hasProgress()) {
				this.webView.destroy();
			}
			this.jsInterface.cleanWatchBack();

		} catch (Exception e) {
			AppLogger.log(TAG, e);
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		try {
			AppLogger.log(TAG, keyCode + "|" + event, webView.canGoBack());

			// Back walks web history first and closes the activity only at its start; R reloads
			// the page. Both are consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
				return consumed;
			}

			else if (keyCode == KeyEvent.KEYCODE_R) {
				webView.reload();
				return consumed;
			}

		} catch (Exception e) {
			AppLogger.log(TAG, e);
		}

		consumed = super.onKeyDown(keyCode, event);
		return consumed;
	}
	


	@Override
	protected void onPause() {
		try {
			AppLogger.log(TAG, "onPause");

			// Dismissing here does not set finished, so a later loading(true) can show the dialog
			// again.
			progressDialog.dismiss();
		} catch (Exception e) {
			AppLogger.log(TAG, e);
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		if (this.jsInterface != null) {
			// Tells the bridge that the activity is returning from the stopped state.
			this.jsInterface.fireResumeKey();
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the flag so destroyWebView returns early again while the activity is active.
		this.destroyed = false;
		AppLogger.log(TAG, "onResume");
	}

}
