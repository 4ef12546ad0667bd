/*
 * WebView client for the offer wall that decides which URLs load inside the view. Non-http URLs
 * are stopped in onPageStarted and left to the WebView in shouldOverrideUrlLoading. Http URLs on
 * the wall's own scheme and host load in place, and others go to the browser via
 * OfferUtils.openOutsideWall. If the wall page itself fails to load, a local error page is shown
 * with baseUrl as its base.
 */
package com.beltevex.koudaizhuan;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.beltevex.koudaizhuan.util.AppLogger;
import com.beltevex.koudaizhuan.common.BaseWebViewClient;

class OfferWebViewClient extends BaseWebViewClient {
    final OffersView offersView;
    final String baseUrl;
    OfferWebViewClient(OffersView offersView, String baseUrl){
        this.offersView = offersView;
        this.baseUrl = baseUrl;
    }

    @Override
    public void onLoadResource(WebView view, String url){}

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        AppLogger.log(OffersView.TAG, "onPageStarted,url=", url);
        // contains matches "http" anywhere, so https URLs, and any URL with http in its path or
        // query, also count as web pages.
        if (!url.contains("http")) {
            view.stopLoading();
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        AppLogger.log(OffersView.TAG, "onReceivedError", errorCode, description, failingUrl);
        try {
            if (failingUrl.startsWith("https://mobads.baidu.com/wall/wall.htm")) {// 积分墙无法加载，显示错误页面
                // The error page is loaded with baseUrl as its base, so it is treated as coming
                // from the wall's origin rather than from a blank document.
                webView.loadDataWithBaseURL(this.baseUrl, OfferUtils.errorPageHtml(), "text/html", "UTF-8", null);
            }
        } catch (Exception e) {
            AppLogger.log(OffersView.TAG, e);
        }
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        try {
            AppLogger.log(OffersView.TAG, "shouldOverrideUrlLoading " + url);
            if (!url.contains("http")) {
                AppLogger.log(OffersView.TAG, "shouldOverrideUrlLoading,return false");
                // Returning false lets the WebView handle non-http schemes itself.
                return false;
            } else if (OfferUtils.openOutsideWall(webView.getContext(), url, baseUrl)) {
                return true;
            } else {
                // Same-host wall pages are loaded explicitly and true is returned, so the base
                // WebView does not load them a second time.
                webView.loadUrl(url);
                return true;
            }
        } catch (Exception e) {
            AppLogger.log(OffersView.TAG, e);
        }
        // Any exception still ends with true, so the WebView drops that navigation.
        return true;
    }
}
