package com.alipay.mobile.nebula.provider;

/**
 * Stand-in for the H5 container's list of built-in tiny apps.
 */
public interface H5TinyAppInnerProvider {
    boolean isInner(String appId);
}
