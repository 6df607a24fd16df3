package com.alipay.mobile.h5container.api;

/**
 * Stand-in for the H5 container's node: what an event can target (a page).
 */
public interface H5CoreNode {
}
