package com.alipay.mobile.nebulaappproxy.tracedebug.utils;

import android.util.Log;

import com.alipay.mobile.h5container.api.H5Page;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the trace debugger's network watch of a page: the page it is attached to; this container has no web proxy to watch.
 */
public class WebProxyUtil {
    private static final WebProxyUtil instance = new WebProxyUtil();
    private WeakReference<H5Page> page = new WeakReference<>(null);

    public static WebProxyUtil getInstance() {
        return instance;
    }

    public void attach(H5Page page) {
        this.page = new WeakReference<>(page);
    }

    public void listenWebProxy(H5Page page) {
        Log.d("WebProxyUtil", "no web proxy for " + (page == this.page.get() ? "the traced page" : "page"));
    }
}
