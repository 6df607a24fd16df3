package com.alipay.mobile.nebula.provider;

/**
 * Stand-in for the H5 container's JS API permission provider.
 */
public interface H5JSApiPermissionProvider {
    boolean hasThisPermission(String permission, String url);

    boolean hasDomainPermission(String permission, String url);
}
