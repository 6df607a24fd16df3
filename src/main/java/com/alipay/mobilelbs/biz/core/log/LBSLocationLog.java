/*
 * Shared parent of the once and continuous logs. It sends no event itself. Each shown subclass
 * calls super.printLog() first, then adds its own params and sends the event.
 */
package com.alipay.mobilelbs.biz.core.log;

import android.os.Build;

import com.alipay.mobile.common.lbs.LBSCommonUtil;
import com.alipay.mobilelbs.biz.core.util.LBSLogUtil;

/**
 * 定位日志, 为 Behavor 填充公共的环境信息.
 */
public class LBSLocationLog extends LBSBaseLocationLog {
    public String bizType;
    public String locatingInterval;
    public String isLocationSuccess;
    public String isH5;
    public String encryptLocation;
    public String errorcode;

    /**
     * The behavior pro is fixed to "LBS" for every once and continuous record.
     */
    public LBSLocationLog(String seedId) {
        super(seedId, "LBS");
    }

    @Override
    public void printLog() {
        LBSLogUtil.updateEnvironmentInfo();
        mBehavor.setBehaviourPro(mBehaviourPro);
        mBehavor.addExtParam("isH5", isH5);
        mBehavor.addExtParam("errorCode", errorcode);
        mBehavor.addExtParam("encryptLocation", encryptLocation);
        mBehavor.addExtParam("rssi", LBSLogUtil.getmRssi());
        mBehavor.addExtParam("bssid", LBSLogUtil.getmBssid());
        mBehavor.addExtParam("netType", LBSLogUtil.getmNetType());
        mBehavor.addExtParam("isBackGround", LBSLogUtil.isBackground());
        mBehavor.addExtParam("lbsSdkVersion", LBSLogUtil.getLBSSdkVersion());
        // The permission is checked when printLog runs, not when the request was made, and is
        // logged as "T" or "F".
        mBehavor.addExtParam("authorizationStatus", LBSCommonUtil.hasLocationPermission() ? "T" : "F");
        mBehavor.addExtParam("system_sdk_int", String.valueOf(Build.VERSION.SDK_INT));
    }
}
