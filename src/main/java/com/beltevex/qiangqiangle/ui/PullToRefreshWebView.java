/*
 * Gives the base a plain WebView that counts as ready for a pull only when it is scrolled to its
 * very top, so a drag anywhere lower scrolls the page instead.
 */
package com.beltevex.qiangqiangle.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView under a pull-to-refresh header. */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}
}
