package com.alipay.mobile.nebula.callback;

/**
 * Stand-in for the H5 container's app update result.
 */
public interface H5UpdateAppCallback {
    void onResult(boolean isSuccess, boolean isNeedForceUpdate);
}
