package com.alipay.mobile.common.lbs;

/**
 * Stand-in for the LBS listener.
 */
public interface LBSLocationListener {
    void onLocationUpdate(LBSLocation location);

    void onLocationFailed(int errorCode);
}
