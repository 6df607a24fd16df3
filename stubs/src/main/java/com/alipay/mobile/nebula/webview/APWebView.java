package com.alipay.mobile.nebula.webview;

import android.webkit.ValueCallback;

/**
 * Stand-in for the H5 container's web view: the page's Android WebView.
 */
public interface APWebView {
    android.webkit.WebView getView();

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    void clearCache(boolean includeDiskFiles);
}
