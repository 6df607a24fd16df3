/*
 * Gathers the measurements from a single location request and turns them into an
 * AP_LOCATION_PERFORMANCE log record. A caller fills the public fields, then calls
 * initLocationLog. That method copies most fields across and turns numbers into strings, with
 * booleans written as "T" or "F". It ends with two helpers: initLocationLogRule names the
 * mRequestRule bit pattern, and initLBSLocationInfo writes accuracy, time and coordinates,
 * encrypting the coordinates when the switch allows it. Both helpers write into the same log
 * object; neither reads anything the other sets.
 */
package com.alipay.mobilelbs.biz.core.model;

import android.text.TextUtils;

import com.alipay.mobile.common.lbs.LBSLocation;
import com.alipay.mobile.common.lbs.encrypt.Wrapper;
import com.alipay.mobilelbs.biz.core.log.LBSBaseLocationLog;
import com.alipay.mobilelbs.biz.core.log.LBSOnceLocationLog;
import com.alipay.mobilelbs.biz.util.LBSSwitchConfig;
import com.amap.api.location.AMapLocation;

public class LBSOnceResultParam implements LBSBaseResultParam {
    /**
     * Labels logged for the recognised values of mRequestRule; initLocationLogRule shows which bit
     * pattern each label stands for.
     */
    private static final String REQUEST_RULE_LOCATION_CACHE = "location_cache";
    private static final String REQUEST_RULE_LOCATION_RPC   = "location_rpc";
    private static final String REQUEST_RULE_REGEO_CACHE    = "regeo_cache";
    private static final String REQUEST_RULE_REGEO_RPC      = "regeo_rpc";

    private static final String REQUEST_RULE_LOCATION_CACHE_REGEO_CACHE = "location_cache_regeo_cache";
    private static final String REQUEST_RULE_LOCATION_RPC_REGEO_CACHE   = "location_rpc_regeo_cache";
    private static final String REQUEST_RULE_LOCATION_CACHE_REGEO_RPC   = "location_cache_regeo_rpc";
    private static final String REQUEST_RULE_LOCATION_RPC_REGEO_RPC     = "location_rpc_regeo_rpc";

    public String               mBizType                     = "";           // 业务产品ID

    public String               isH5                         = "F";
    /**
     * May be null; initLocationLog then writes empty coordinate, accuracy, time and encryption
     * fields.
     */
    public LBSLocation          mLBSLocation;

    public String               mServiceType                 = "1";          // service类型
    public String               mLocationMode                = "lbs";        // 定位方式
    public String               isContinous                  = "F";          // 是否连续定位
    public String               isRectify                    = "F";          // 是否纠偏
    public String               isCompensation               = "F";          // 是否补偿
    public String               mReGeoCodeSuccess            = "F";          // 逆地址编码是否成功
    public String               mReGeoCodeMode               = "";           // 逆地址编码获取方式
    public int                  mReGeoCodeLevel              = 0;            // 选择的逆geo级别
    public String               mReGeoCodeAdcode             = "";           // 逆地址地址adcode
    public String               mErrorCode                   = "";           // 定位失败错误码
    public String               mWifiErrorCode               = "";           // wifi错误码
    public long                 mLocatingInterval            = 0;            // 定位耗时
    public String               isLocationSuccess            = "F";          // 定位是否成功
    public String               isGpsCompensation            = "F";          // 是否GPS补偿
    public String               gpsCompensationErrorCode     = "";           // GPS补偿错误码
    public String               isResidentCompensation       = "F";          // 驻留定位后补偿
    public String               residentCompensationErrorCode= "";           // 驻留定位后补偿错误码

    public String               mSdkFlag                     = "F";          // SDK是否可用
    public boolean              mTimeOut                     = false;        // 是否请求超时
    public long                 mTotalInterval               = 0;            // 总耗时
    public String               mIsService                   = "T";          // 调用连续还是非连续
    /**
     * Handed to the log object as a reference, not converted to text.
     */
    public AMapLocation         mAMapLocation;                               // 高德对象
    public long                 mCacheTimeValue              = 0;            // 缓存时间
    public long                 mTimeoutValue                = 0;            // 请求设置的超时时间

    /**
     * Bit flags: 0x1 and 0x2 select the location cache or rpc label, and 0x10 and 0x20 select the
     * regeo cache or rpc label; combinations that initLocationLogRule does not list are logged as
     * their decimal number.
     */
    public int                  mRequestRule                 = 0;            // 请求定位后结果策略
    public String               mPageUrl                     = "";           // 调用定位服务的页面url
    public int                  mRequestSource               = 0;            // 请求来源
    public boolean              mRequestInMainThread         = true;         // 是否主线程请求
    public int                  mRequestMode                 = -1;           // 请求模式，默认-1

    /**
     * 初始化埋点日志
     */
    @Override
    public LBSBaseLocationLog initLocationLog() {
        // Copies fields one by one; mRequestRule and mLBSLocation are left to the helpers called
        // at the end.
        LBSOnceLocationLog loacationLog = new LBSOnceLocationLog("AP_LOCATION_PERFORMANCE");
        loacationLog.bizType = this.mBizType;

        // h5标示
        loacationLog.isH5 = this.isH5;
        // 定位结果错误码
        loacationLog.errorcode = this.mErrorCode;
        // 定位耗时
        loacationLog.locatingInterval = String.valueOf(this.mLocatingInterval);
        // 定位是否成功
        loacationLog.isLocationSuccess = this.isLocationSuccess;
        // 定位方式
        loacationLog.locationmode = this.mLocationMode;
        // 是否连续定位
        loacationLog.iscontinius = this.isContinous;
        // 逆地址编码结果
        loacationLog.reGeoCodeSuccess = this.mReGeoCodeSuccess;

        loacationLog.isRectify = this.isRectify;
        loacationLog.isCompensation = this.isCompensation;

        // 服务类型
        loacationLog.serviceType = this.mServiceType;
        // 逆地址获取方式
        loacationLog.reGeoCodeMode = this.mReGeoCodeMode;
        // 逆地址编码层级
        loacationLog.reGeoCodeLevel = String.valueOf(this.mReGeoCodeLevel);
        // 逆地址adcode
        loacationLog.reGeoCodeAdcode = this.mReGeoCodeAdcode;

        loacationLog.totalInterval = String.valueOf(this.mTotalInterval);
        loacationLog.sdkFlag = this.mSdkFlag;

        // Booleans become "T" or "F" to match the string flags copied above.
        loacationLog.isTimeout = this.mTimeOut ? "T" : "F";
        loacationLog.aMapLocation = this.mAMapLocation;
        loacationLog.isService = this.mIsService;
        loacationLog.timeoutValue = String.valueOf(this.mTimeoutValue);
        loacationLog.cacheTimeValue = String.valueOf(this.mCacheTimeValue);

        loacationLog.wifiErrorcode = this.mWifiErrorCode;
        loacationLog.pageUrl = this.mPageUrl;
        loacationLog.requestSource = this.mRequestSource;

        // Copied as an int, so the default of -1 reaches the log unchanged.
        loacationLog.requestMode = this.mRequestMode;
        loacationLog.requestInMainThread = this.mRequestInMainThread ? "T" : "F";
        loacationLog.isGpsCompensation = this.isGpsCompensation;
        loacationLog.gpsCompensationErrorCode = this.gpsCompensationErrorCode;
        loacationLog.isResidentCompensation = this.isResidentCompensation;
        loacationLog.residentCompensationErrorCode = this.residentCompensationErrorCode;
        
        // 请求规则信息
        initLocationLogRule(loacationLog);
        // 定位的经纬度信息
        initLBSLocationInfo(loacationLog);

        // The record is complete only after both helpers have run.
        return loacationLog;
    }

    /**
     * Picks the requestRule label from mRequestRule; for example 17 is 0x10|0x1 and gives
     * "location_cache_regeo_cache", while 3, or the default 0, has no case and is logged as "3" or
     * "0".
     */
    private void initLocationLogRule(LBSOnceLocationLog loacationLog) {
        String routeRule = null;
        switch (this.mRequestRule) {
            case 1: // 0x1
                routeRule = REQUEST_RULE_LOCATION_CACHE;
                break;
            case 2: // 0x2
                routeRule = REQUEST_RULE_LOCATION_RPC;
                break;
            case 16: // 0x1 << 4
                routeRule = REQUEST_RULE_REGEO_CACHE;
                break;
            case 17: // 0x1 << 4 | 0x1
                routeRule = REQUEST_RULE_LOCATION_CACHE_REGEO_CACHE;
                break;
            case 18: // 0x1 << 4 | 0x2
                routeRule = REQUEST_RULE_LOCATION_RPC_REGEO_CACHE;
                break;
            case 32: // 0x1 << 5
                routeRule = REQUEST_RULE_REGEO_RPC;
                break;
            case 33: // 0x1 << 5 | 0x1
                routeRule = REQUEST_RULE_LOCATION_CACHE_REGEO_RPC;
                break;
            case 34: // 0x1 << 5 | 0x2
                routeRule = REQUEST_RULE_LOCATION_RPC_REGEO_RPC;
                break;
            default:
                // Unknown values, including 0 and combinations such as 48, are kept as their
                // number so they still show up in the log.
                routeRule = String.valueOf(this.mRequestRule);
        }

        loacationLog.requestRule = routeRule;
    }

    private void initLBSLocationInfo(LBSOnceLocationLog loacationLog) {
        // Without a location every coordinate-related field is cleared and the method returns
        // early, so the encryption switch is never read.
        if (this.mLBSLocation == null) {
            loacationLog.latitude = "";
            loacationLog.longitude = "";
            loacationLog.horizontalAccuracy = "";
            loacationLog.timestamp = "";
            loacationLog.encryptLocation = "";
            return;
        }
        // Accuracy and time are written in plain text whenever a location exists; only the
        // coordinates go through encryption.
        loacationLog.horizontalAccuracy = String.valueOf(this.mLBSLocation.getAccuracy());
        loacationLog.timestamp = String.valueOf(this.mLBSLocation.getLocationtime());
        // encrypt
        boolean switchClose = LBSSwitchConfig.isEncryptLocationClose();
        if (!switchClose) {
            // Encrypts a single "longitude_latitude" string with the longitude first, e.g. 120.1
            // and 30.2 become "120.1_30.2" before encryption.
            String encryptLocationStr = Wrapper.miscEncrypt(this.mLBSLocation.getLongitude() + "_" + this.mLBSLocation.getLatitude());
            // An empty result counts as failed encryption and falls through to the plain branch
            // below.
            if (TextUtils.isEmpty(encryptLocationStr)) {
                switchClose = true;
            } else {
                // On success the plain coordinates are blanked, so the position appears only in
                // encrypted form.
                loacationLog.latitude = "";
                loacationLog.longitude = "";
                loacationLog.encryptLocation = encryptLocationStr;
            }
        }
        // Reached when the switch is closed or encryption returned nothing; plain latitude and
        // longitude are written and encryptLocation is emptied.
        if (switchClose) {
            loacationLog.encryptLocation = "";
            loacationLog.latitude = String.valueOf(this.mLBSLocation.getLatitude());
            loacationLog.longitude = String.valueOf(this.mLBSLocation.getLongitude());
        }
    }
}
