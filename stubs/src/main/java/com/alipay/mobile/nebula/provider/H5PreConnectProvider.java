package com.alipay.mobile.nebula.provider;

import com.alipay.mobile.h5container.api.H5Page;

/**
 * Stand-in for the H5 container's pre-connect provider: requests made ahead of a page's load.
 */
public interface H5PreConnectProvider {
    void clearPreRequest(H5Page page);
}
