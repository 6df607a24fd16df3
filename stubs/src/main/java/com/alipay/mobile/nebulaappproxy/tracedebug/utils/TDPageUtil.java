package com.alipay.mobile.nebulaappproxy.tracedebug.utils;

import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5ServiceUtils;
import com.alipay.mobile.nebula.webview.APWebView;

/**
 * Stand-in for the trace debugger's page helpers: the container's top page.
 */
public class TDPageUtil {
    private static H5Page topPage() {
        return H5ServiceUtils.getH5Service() == null ? null : H5ServiceUtils.getH5Service().getTopH5Page();
    }

    public static String getCurrentPage() {
        H5Page page = topPage();
        return page == null ? "" : page.getUrl();
    }

    public static String getPageInfo() {
        H5Page page = topPage();
        return page == null ? "" : page.getParams().getString("appId") + " " + page.getUrl();
    }

    public static APWebView getWebView() {
        H5Page page = topPage();
        return page == null ? null : page.getWebView();
    }
}
