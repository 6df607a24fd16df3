/*
 * Builds the behavior event for one single-shot location request. After the parent's environment
 * fields, it adds the position, timing, compensation and reverse-geocode fields, and details
 * derived from the location object. It also adds device and network properties read at print time.
 * It then tags the event with a footprint code chosen from the two interval strings and sends it
 * on each path. Finally it writes a trace line of all ext params.
 */
package com.alipay.mobilelbs.biz.core.log;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.monitor.util.MonitorUtils;
import com.alipay.mobile.monitor.util.NetUtils;
import com.alipay.mobilelbs.biz.core.util.LBSLogUtil;
import com.amap.api.location.AMapLocation;

public class LBSOnceLocationLog extends LBSLocationLog {
    public String timestamp;
    public String latitude;
    public String longitude;
    public String horizontalAccuracy;
    public String locationmode;
    public String iscontinius;
    public String isRectify;
    public String isCompensation;
    public String isGpsCompensation;
    public String isResidentCompensation;
    public String totalInterval;
    public String wifiErrorcode;
    public String gpsCompensationErrorCode;
    public String residentCompensationErrorCode;
    public String serviceType;
    public String cacheTimeValue;
    public String timeoutValue;
    public String reGeoCodeSuccess;
    public String reGeoCodeMode;
    public String reGeoCodeLevel;
    public String reGeoCodeAdcode;
    public String requestRule;

    public String sdkFlag;
    public String isService;
    public String isTimeout;
    /**
     * requestSource and requestMode are logged through String.valueOf, so an unset value appears
     * as "0".
     */
    public int requestSource;
    public String requestInMainThread;
    public int requestMode;

    /**
     * This object is read only at print time, where LBSLogUtil derives locationType,
     * locationDetail and gpsStatus from it.
     */
    public AMapLocation aMapLocation;

    public String pageUrl;//当前页面

    public LBSOnceLocationLog(String seedId) {
        super(seedId);
    }

    @Override
    public void printLog() {
        // The parent runs first because it fills shared ext params that every footprint branch and
        // the trace dump include.
        super.printLog();
        mBehavor.setSeedID(mSeedId);
        mBehavor.setParam1(bizType);
        // Param2 carries the total interval here, while the continuous log uses the locating
        // interval. The locating interval is still added as an ext param below.
        mBehavor.setParam2(totalInterval);
        mBehavor.setParam3(isLocationSuccess);
        mBehavor.addExtParam("latitude", latitude);
        mBehavor.addExtParam("longitude", longitude);
        mBehavor.addExtParam("timestamp", timestamp);
        mBehavor.addExtParam("horizontalAccuracy", horizontalAccuracy);
        mBehavor.addExtParam("locationmode", locationmode);
        mBehavor.addExtParam("iscontinius", iscontinius);
        mBehavor.addExtParam("locatingInterval", locatingInterval);
        mBehavor.addExtParam("isRectify", isRectify);
        mBehavor.addExtParam("isCompensation", isCompensation);
        mBehavor.addExtParam("isGpsCompensation", isGpsCompensation);
        mBehavor.addExtParam("isResidentCompensation", isResidentCompensation);
        mBehavor.addExtParam("wifiErrorcode", wifiErrorcode);
        mBehavor.addExtParam("gpsCompensationErrorCode", gpsCompensationErrorCode);
        mBehavor.addExtParam("residentCompensationErrorCode", residentCompensationErrorCode);
        mBehavor.addExtParam("serviceType", serviceType);
        mBehavor.addExtParam("cacheTimeValue", cacheTimeValue);
        mBehavor.addExtParam("timeoutValue", timeoutValue);
        mBehavor.addExtParam("reGeoCodeSuccess", reGeoCodeSuccess);
        mBehavor.addExtParam("reGeoCodeMode", reGeoCodeMode);
        mBehavor.addExtParam("reGeoCodeLevel", reGeoCodeLevel);
        mBehavor.addExtParam("reGeoCodeAdcode", reGeoCodeAdcode);
        mBehavor.addExtParam("requestRule", requestRule);

        mBehavor.addExtParam("sdkFlag", sdkFlag);
        mBehavor.addExtParam("isTimeout", isTimeout);
        mBehavor.addExtParam("isService", isService);

        mBehavor.addExtParam("locationType", LBSLogUtil.getLocationType(aMapLocation));
        mBehavor.addExtParam("locationDetail", LBSLogUtil.getLocationDetail(aMapLocation));
        mBehavor.addExtParam("gpsStatus", LBSLogUtil.getGpsSwitchStatus(aMapLocation));
        mBehavor.addExtParam("ssid", LBSLogUtil.getmSsid());
        mBehavor.addExtParam("cellInfoState", LBSLogUtil.getmCellInfoState());
        mBehavor.addExtParam("qosLevel", LBSLogUtil.getmAmnetQosLevel());
        mBehavor.addExtParam("mcc", LBSLogUtil.getMcc());
        // Device properties are taken from the logging framework each time a record prints.
        mBehavor.addExtParam("romVersion", LoggerFactory.getDeviceProperty().getRomVersion());
        mBehavor.addExtParam("phoneBrand", LoggerFactory.getDeviceProperty().getBrandName());
        mBehavor.addExtParam("displayId", LoggerFactory.getDeviceProperty().getDisplayID());
        mBehavor.addExtParam("phoneFinger", LoggerFactory.getDeviceProperty().getFingerPrint());
        mBehavor.addExtParam("network", NetUtils.getNetworkTypeOptimized());
        mBehavor.addExtParam("pageUrl", pageUrl);
        mBehavor.addExtParam("requestSource", String.valueOf(requestSource));
        mBehavor.addExtParam("requestInMainThread", requestInMainThread);
        mBehavor.addExtParam("requestMode", String.valueOf(requestMode));

        // Footprint codes: 1 means both intervals parse and fall in range; 2 means either is out
        // of range; 3 means parsing threw; 4 means either string is null or empty.
        if (!TextUtils.isEmpty(locatingInterval) && !TextUtils.isEmpty(totalInterval)) {
            try {
                long locInterval = Long.parseLong(locatingInterval);
                long totalIntervalL = Long.parseLong(totalInterval);
                // Accepted ranges are 0 to 30999 for the locating interval and 0 to 75999 for the
                // total. A locating value of 31000 or a total of -1 gives footprint 2, while 30999
                // with 75999 gives 1.
                if (locInterval < 0L || locInterval >= 31000L
                        || totalIntervalL < 0L || totalIntervalL >= 76000L) {
                    mBehavor.addExtParam("footprint", "2");
                    LoggerFactory.getBehavorLogger().event(null, mBehavor);
                    LoggerFactory.getTraceLogger().info(mTag, "lbs_mdap_once: 为什么走到a不埋点，打一个点");
                } else {
                    LoggerFactory.getTraceLogger().info(mTag,
                            "isCompensation=" + isCompensation + ", errorcode=" + errorcode + ",wifierrorcode=" + wifiErrorcode);
                    mBehavor.addExtParam("footprint", "1");
                    LoggerFactory.getBehavorLogger().event(null, mBehavor);
                }
            } catch (Throwable e) {
                mBehavor.addExtParam("footprint", "3");
                LoggerFactory.getBehavorLogger().event(null, mBehavor);
                LoggerFactory.getTraceLogger().error(mTag, "lbs_mdap_once: 为什么走到b不埋点，打点", e);
            }
        } else {
            LoggerFactory.getTraceLogger().info(mTag,
                    "isCompensation=" + isCompensation + ", errorcode=" + errorcode + ",wifierrorcode=" + wifiErrorcode);
            mBehavor.addExtParam("footprint", "4");
            LoggerFactory.getBehavorLogger().event(null, mBehavor);
        }

        // The trace line is written after the event on every branch, the error ones included.
        StringBuilder builder = new StringBuilder();
        builder.append("lbs_mdap_once");
        builder.append(", seedID: ").append(mSeedId);
        builder.append(", businessCaller: ").append(bizType);
        builder.append(", totalInterval: ").append(totalInterval);
        builder.append(", isLocationSuccess: ").append(isLocationSuccess);
        MonitorUtils.fillBufferWithParams(builder, mBehavor.getExtParams(), null);
        LoggerFactory.getTraceLogger().info(mTag, builder.toString());
    }
}
