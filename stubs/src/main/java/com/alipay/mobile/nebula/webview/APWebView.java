package com.alipay.mobile.nebula.webview;

/**
 * Stand-in for the H5 container's web view: the page's Android WebView.
 */
public interface APWebView {
    android.webkit.WebView getView();
}
