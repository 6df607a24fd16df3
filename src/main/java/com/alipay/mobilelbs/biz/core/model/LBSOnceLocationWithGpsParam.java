/*
 * Holds a comparison between an earlier location fix and a fresh one and turns it into an
 * LBS_ACCURACY log record. Callers set the source and new fix fields plus isDiff, then call
 * initLocationLog. That method copies the string fields as they are, turns every long time value
 * into a decimal string, and passes the coordinates and isDiff through unchanged.
 */
package com.alipay.mobilelbs.biz.core.model;

import com.alipay.mobilelbs.biz.core.log.LBSBaseLocationLog;
import com.alipay.mobilelbs.biz.core.log.LBSOnceLocationWithGpsLog;

public class LBSOnceLocationWithGpsParam implements LBSBaseResultParam {
    public String isH5                     = "";
    public String mBizType                 = "";           // 关键字
    public String mNewLocateType           = "";           // 本次定位的定位类型
    public String mSourceLocateType        = "";           // 之前定位的定位类型
    public long   mCacheTime;                              // 之前定位到此刻的时间

    public long   mOverTime;                               // 定位超时时间
    public long   mSourceLocateTime;                       // 之前定位时间
    public long   mSourceLocateConsumeTime;                // 之前定位耗时
    public long   mNewLocateTime;                          // 本次定位时间
    public long   mNewLocateConsumeTime;                   // 本次定位耗时

    public double mSourceLatitude;                         // 之前定位的纬度
    public double mSourceLongitude;                        // 之前定位的经度
    public double mNewLatitude;                            // 本次定位的纬度
    public double mNewLongitude;                           // 本次定位的经度
    
    /**
     * Copied as-is into the log; this class never computes it, so the caller has to set it.
     */
    public boolean isDiff;
    
    /**
     * 初始化埋点日志
     */
    @Override
    public LBSBaseLocationLog initLocationLog() {
        LBSOnceLocationWithGpsLog locatoinLog = new LBSOnceLocationWithGpsLog("LBS_ACCURACY", "LBS");
        locatoinLog.isH5 = this.isH5;
        locatoinLog.mBizType = this.mBizType;
        locatoinLog.mNewLocateType = this.mNewLocateType;
        locatoinLog.mSourceLocateType = this.mSourceLocateType;

        // Unset long fields default to 0 and reach the log as "0", so a missing value cannot be
        // told apart from a real zero.
        locatoinLog.mCacheTime = String.valueOf(mCacheTime);
        locatoinLog.mOverTime = String.valueOf(mOverTime);

        locatoinLog.mSourceLocateTime = String.valueOf(mSourceLocateTime);
        locatoinLog.mSourceLocateConsumeTime = String.valueOf(mSourceLocateConsumeTime);

        locatoinLog.mNewLocateTime = String.valueOf(mNewLocateTime);
        locatoinLog.mNewLocateConsumeTime = String.valueOf(mNewLocateConsumeTime);

        // Coordinates stay doubles here and are written in the clear, with no encryption switch as
        // in the once and continuous records.
        locatoinLog.mSourceLatitude = mSourceLatitude;
        locatoinLog.mSourceLongitude = mSourceLongitude;
        locatoinLog.mNewLatitude = mNewLatitude;
        locatoinLog.mNewLongitude = mNewLongitude;
        
        locatoinLog.isDiff = isDiff;

        return locatoinLog;
    }
}
