/*
 * Switches on JavaScript, DOM storage and windows opened by script for every page shown in it;
 * without JavaScript the bridge's javascript: callbacks could not run.
 */
package com.beltevex.koudaizhuan.common;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** The WebView that the offer wall's pages run in. */
public class WebHost extends WebView {

    public WebHost(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }
}
