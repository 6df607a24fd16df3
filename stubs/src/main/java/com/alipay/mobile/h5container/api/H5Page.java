package com.alipay.mobile.h5container.api;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.webview.APWebView;

/**
 * Stand-in for the H5 container's page: a web view with its bridge, in an app's session.
 */
public interface H5Page extends H5CoreNode {
    H5Bridge getBridge();

    View getContentView();

    Bundle getParams();

    H5Session getSession();

    H5Context getContext();

    APWebView getWebView();

    String getUrl();

    Object getExtra(String key);

    JSONObject getPageData();

    void sendEvent(String action, JSONObject param);
}
