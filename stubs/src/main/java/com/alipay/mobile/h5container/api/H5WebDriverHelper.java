package com.alipay.mobile.h5container.api;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.ConsoleMessage;

import com.alipay.mobile.nebula.webview.APSslErrorHandler;
import com.alipay.mobile.nebula.webview.APWebView;

/**
 * Stand-in for the H5 container's web view observer, told of each page's web view events.
 */
public interface H5WebDriverHelper {
    void onWebViewCreated(APWebView webView);

    void onWebViewDestroyed(APWebView webView);

    void shouldOverrideUrlLoading(APWebView webView, String url);

    void onPageStarted(APWebView webView, String url, Bitmap favicon);

    void onPageFinished(APWebView webView, String url);

    void doUpdateVisitedHistory(APWebView webView, String url, boolean isReload);

    void onReceivedError(APWebView webView, int errorCode, String description, String failingUrl);

    void onReceivedSslError(APWebView webView, APSslErrorHandler handler, SslError error);

    void onConsoleMessage(ConsoleMessage consoleMessage);
}
