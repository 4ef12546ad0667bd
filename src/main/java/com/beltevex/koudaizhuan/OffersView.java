/*
 * Embeddable layout that shows the offer wall in a WebHost, with a centered semi-transparent
 * progress layer over it; OffersActivity is the full-activity alternative. The constructor builds
 * the view tree and gives the layer to a ProgressChromeClient and a HideOnClickListener. It also
 * exposes a JsInterface bridge created with its third argument true, and starts loading at once.
 * Detaching from the window tears down the web view, and each return to visibility signals the
 * bridge.
 */
package com.beltevex.koudaizhuan;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.beltevex.koudaizhuan.util.AppLogger;
import com.beltevex.koudaizhuan.common.WebHost;

public class OffersView extends RelativeLayout {

	static final String TAG = OffersView.class.getSimpleName();

	int loadProgress = 0;

	private Handler handler = new Handler();

	private WebHost webView;
	float density;

	private JsInterface jsInterface;

	public OffersView(Context context, boolean showBar) {
		super(context);
		String curl = "https://mobads.baidu.com/wall/wall.htm?noback=true&nobar=true";
		// showBar only switches the nobar query value; noback=true is always sent.
		if( showBar ){
			curl = "https://mobads.baidu.com/wall/wall.htm?noback=true&nobar=false";
		}
		// Density turns dp into pixels: at density 2.0 the 80 dp bar becomes 160 px inside a 100
		// dp (200 px) layer.
		this.density = getResources().getDisplayMetrics().density;

		this.webView = new WebHost(context);
		RelativeLayout contentView = new RelativeLayout(context);
		RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentView.addView(this.webView, contentLp);

		RelativeLayout progressLayer = new RelativeLayout(context);

		// ARGB colour: alpha 0xaf (175 of 255) over a grey, so the page stays faintly visible
		// behind the spinner.
		progressLayer.setBackgroundColor(0xaf777676);
		progressLayer.setOnClickListener(new HideOnClickListener(OffersView.this,progressLayer));

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams centerLp = new RelativeLayout.LayoutParams(
				(int) (80 * this.density), (int) (80 * this.density));
		centerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressLayer.addView(progressBar, centerLp);

		RelativeLayout.LayoutParams layerLp = new RelativeLayout.LayoutParams(
				(int) (100 * this.density), (int) (100 * this.density));
		layerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The layer is added after the web view, so it draws on top of it.
		contentView.addView(progressLayer, layerLp);

		addView(contentView, new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		this.webView.setWebChromeClient(new ProgressChromeClient(OffersView.this,
				progressLayer));

		jsInterface = new JsInterface(context, webView, true);
		webView.addJavascriptInterface(jsInterface, "MobadsSdk");
		this.webView.setWebViewClient(new OfferWebViewClient(OffersView.this, curl));
		webView.loadUrl(curl);
	}

	protected Handler getMyHandler() {
		return this.handler;
	}

	protected void loadUrl(String url) {
		this.webView.loadUrl(url);
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			AppLogger.log(TAG, "onDetachedFromWindow");
			this.webView.stopLoading();
			// As in OffersActivity.onDestroy, destroy is skipped while the bridge reports
			// progress.
			if (!this.jsInterface.hasProgress())
				this.webView.destroy();
			this.jsInterface.cleanWatchBack();
		} catch (Exception e) {
			AppLogger.log(TAG, e);
		}

		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {

		super.onWindowVisibilityChanged(visibility);

		AppLogger.log(TAG, "onWindowVisibilityChanged", visibility);
		// The bridge is told about every return to VISIBLE, not only the first.
		if (visibility == View.VISIBLE && jsInterface != null) {
			jsInterface.fireResumeKey();
		}
	}

}
