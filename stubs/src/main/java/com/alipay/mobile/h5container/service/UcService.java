package com.alipay.mobile.h5container.service;

/**
 * Stand-in for the H5 container's UC web core service; the stand-in's pages use Android's
 * WebView, so nothing registers it.
 */
public interface UcService {
    boolean init(boolean sync);
}
