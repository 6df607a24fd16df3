package com.alipay.mobile.h5container.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Bridge;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Context;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5Session;
import com.alipay.mobile.h5container.api.H5WebDriverHelper;
import com.alipay.mobile.nebula.provider.H5UaProvider;
import com.alipay.mobile.nebula.webview.APWebView;

/**
 * Stand-in for the H5 container's page: Android's WebView with a script bridge
 * (AlipayJSBridge.call(action, params, callbackId)) over its own plugins (those that keep one
 * page's state) and the container's. Each call is first told to the plugins as jsapiOnInvoke, and its answer as jsapiOnComplete; each
 * navigation as h5PageShouldLoadUrl, the first one with start_up_url and the page's start params
 * (a plugin that takes it keeps the page from loading); each resource the page loads as
 * h5PageLoadResource. An event or call that no plugin takes and that the page knows
 * (exitSession, h5PageDoLoadUrl) is done by the page.
 */
public class H5PageImpl implements H5Page, H5Bridge, APWebView {
    private final Activity activity;
    private final Bundle params;
    private final H5Service service;
    private final WebView webView;
    private final H5Service.PluginManager plugins;
    private volatile String url;
    H5Service.Session session;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    H5PageImpl(Activity activity, Bundle params, H5Service service) {
        this.activity = activity;
        this.params = params;
        this.service = service;
        plugins = service.newPagePlugins();
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        H5UaProvider ua = service.getProviderManager().getProvider(H5UaProvider.class.getName());
        if (ua != null) {
            settings.setUserAgentString(ua.getUa(settings.getUserAgentString()));
        }
        webView.addJavascriptInterface(this, "AlipayJSBridgeNative");
        final H5WebDriverHelper helper = service.getWebDriverHelper();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                JSONObject param = new JSONObject();
                param.put("url", url);
                return dispatch("h5PageShouldLoadUrl", param, null);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                H5PageImpl.this.url = url;
                if (helper != null) {
                    helper.onPageStarted(H5PageImpl.this, url, favicon);
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                JSONObject param = new JSONObject();
                param.put("url", url);
                param.put("appId", H5PageImpl.this.params.getString("appId"));
                dispatch("h5PageLoadResource", param, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (helper != null) {
                    helper.onPageFinished(H5PageImpl.this, url);
                }
            }
        });
        if (helper != null) {
            helper.onWebViewCreated(this);
        }
        url = params.getString("url");
        if (url != null) {
            JSONObject param = new JSONObject();
            for (String key : params.keySet()) {
                param.put(key, params.get(key));
            }
            param.put("start_up_url", true);
            if (!dispatch("h5PageShouldLoadUrl", param, null)) {
                webView.loadUrl(url);
            }
        }
    }

    /** The page's script calls a JS API; the answer goes to its callback id. */
    @JavascriptInterface
    public void call(final String action, final String paramJson, final String callbackId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject param = JSON.parseObject(paramJson);
                JSONObject invoke = new JSONObject();
                invoke.put("func", action);
                invoke.put("param", param);
                dispatch("jsapiOnInvoke", invoke, null);
                service.sendEvent(new H5Event(action, param, activity, H5PageImpl.this), new H5CallBack() {
                    @Override
                    public void onCallBack(JSONObject result) {
                        webView.evaluateJavascript("AlipayJSBridge && AlipayJSBridge._invokeJS && AlipayJSBridge._invokeJS("
                                + JSON.toJSONString(callbackId) + "," + result.toJSONString() + ")", null);
                        JSONObject complete = new JSONObject();
                        complete.put("func", action);
                        complete.put("param", result);
                        dispatch("jsapiOnComplete", complete, null);
                    }
                });
            }
        });
    }

    public boolean dispatch(String action, JSONObject param, H5CallBack callBack) {
        return dispatch(new H5Event(action, param, activity, this), callBack);
    }

    /** To the page's own plugins, then to the container's. */
    boolean dispatch(H5Event event, H5CallBack callBack) {
        return plugins.dispatch(event, callBack) || service.getPluginManager().dispatch(event, callBack);
    }

    @Override
    public void sendEvent(String action, JSONObject param) {
        service.sendEvent(new H5Event(action, param, activity, this), null);
    }

    boolean handleOwnEvent(H5Event event) {
        if ("exitSession".equals(event.getAction())) {
            return session.exitSession();
        }
        if ("h5PageDoLoadUrl".equals(event.getAction())) {
            final String url = event.getParam().getString("url");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
            return true;
        }
        return false;
    }

    void finish() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    @Override
    public H5Session getSession() {
        return session;
    }

    @Override
    public H5Context getContext() {
        return new H5Context(activity);
    }

    @Override
    public APWebView getWebView() {
        return this;
    }

    /** The url the page last started loading; plugins read it off the main thread too. */
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Object getExtra(String key) {
        return null;
    }

    @Override
    public JSONObject getPageData() {
        JSONObject data = new JSONObject();
        data.put("appId", params.getString("appId"));
        data.put("url", getUrl());
        return data;
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        webView.clearCache(includeDiskFiles);
    }

    @Override
    public H5Bridge getBridge() {
        return this;
    }

    @Override
    public View getContentView() {
        return webView;
    }

    @Override
    public Bundle getParams() {
        return params;
    }

    @Override
    public WebView getView() {
        return webView;
    }

    @Override
    public void sendDataWarpToWeb(String event, JSONObject data, H5CallBack callBack) {
        JSONObject detail = data == null ? new JSONObject() : data;
        webView.evaluateJavascript("document.dispatchEvent(new CustomEvent(" + JSON.toJSONString(event)
                + ",{detail:" + detail.toJSONString() + "}))", null);
        if (callBack != null) {
            callBack.onCallBack(detail);
        }
    }

    void destroy() {
        H5WebDriverHelper helper = service.getWebDriverHelper();
        if (helper != null) {
            helper.onWebViewDestroyed(this);
        }
        webView.destroy();
    }
}
