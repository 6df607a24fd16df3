package com.alipay.mobile.h5container.api;

/**
 * Stand-in for the H5 container's session: the pages one app opened, the newest on top.
 */
public interface H5Session {
    H5Page getTopPage();

    boolean exitSession();
}
