package com.beltevex.koudaizhuan.common;

import android.webkit.WebViewClient;

/** The WebViewClient that the SDK's screens extend. */
public class BaseWebViewClient extends WebViewClient {
}
