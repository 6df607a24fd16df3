/*
 * Holds the result of a last-known-location lookup and maps it into an LBS_GETLASTLOCATION log
 * record through initLocationLog, copying the string fields directly and turning the times into
 * strings.
 */
package com.alipay.mobilelbs.biz.core.model;

import com.alipay.mobilelbs.biz.core.log.LBSBaseLocationLog;
import com.alipay.mobilelbs.biz.core.log.LBSGetLastLocationLog;

public class LBSGetLastLocationResultParam implements LBSBaseResultParam {
    public String mBizType       = "";
    public String mFlag          = "F";
    public String mCityAdcode    = "";
    public String mRegecodeFlag  = "";
    // 缓存定位时间
    public long   mCacheTime;
    public long   mRequestTime; // 请求时间
    public long   mLocateTime;// 定位时间
    public double mLatitude; // 纬度
    public double mLongitude; // 经度

    @Override
    public LBSBaseLocationLog initLocationLog() {
        LBSGetLastLocationLog loacationLog = new LBSGetLastLocationLog(
                "LBS_GETLASTLOCATION", "LBS");
        loacationLog.mBizType = this.mBizType;
        loacationLog.mFlag = this.mFlag;
        loacationLog.mCityAdcode = this.mCityAdcode;
        loacationLog.mRegecodeFlag = this.mRegecodeFlag;

        loacationLog.mCacheTime = String.valueOf(mCacheTime);

        // Logs the gap between request and locate time, e.g. request 5000 and locate 3000 give
        // "2000"; a locate time later than the request gives a negative value.
        loacationLog.mCompareTime = String.valueOf(mRequestTime - mLocateTime);

        loacationLog.mLatitude = mLatitude;
        loacationLog.mLongitude = mLongitude;

        return loacationLog;
    }
}
