package com.alipay.mobile.h5container.api;

/**
 * Stand-in for the H5 container's flags: the pages use Android's WebView, so no UC core is made
 * ready.
 */
public class H5Flag {
    public static boolean ucReady = false;
}
