/*
 * Compares an earlier location result with a newer one for a single request. It logs both fixes'
 * types, consume times and locate times, the cache and timeout values, and whether the two differ.
 * These go out as one behavior event followed by a trace line. Unlike the once and continuous
 * logs, it sets no Param1 to Param3 and no environment info, so every value travels as an ext
 * param.
 */
package com.alipay.mobilelbs.biz.core.log;

import com.alipay.mobile.common.lbs.encrypt.Wrapper;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.monitor.util.MonitorUtils;

public class LBSOnceLocationWithGpsLog extends LBSBaseLocationLog {
    public String mBizType;
    public String mSourceLocateType;// 原始定位类型
    public String mNewLocateType;// 当前定位类型
    public String mSourceLocateConsumeTime;// 原始耗时
    public String mNewLocateConsumeTime;// 新的耗时
    public double mNewLongitude;
    public double mNewLatitude;
    public double mSourceLongitude;
    public double mSourceLatitude;
    public boolean isDiff;// 两次定位结果是否有误差
    public String mCacheTime;
    public String mOverTime;
    public String mSourceLocateTime;// 原始定位时间
    public String mNewLocateTime;// 现在定位时间
    public String isH5;

    public LBSOnceLocationWithGpsLog(String seedId, String behaviourPro) {
        super(seedId, behaviourPro);
    }

    @Override
    public void printLog() {
        mBehavor.setBehaviourPro(mBehaviourPro);
        mBehavor.setSeedID(mSeedId);
        mBehavor.addExtParam("biz_type", mBizType);
        mBehavor.addExtParam("loc_time", mSourceLocateTime);
        mBehavor.addExtParam("now_time", mNewLocateTime);
        mBehavor.addExtParam("org_usage", mSourceLocateConsumeTime);
        mBehavor.addExtParam("org_loc_type", mSourceLocateType);
        mBehavor.addExtParam("now_usage", mNewLocateConsumeTime);
        mBehavor.addExtParam("now_loc_type", mNewLocateType);
        mBehavor.addExtParam("cache_time", mCacheTime);
        mBehavor.addExtParam("over_time", mOverTime);
        mBehavor.addExtParam("is_h5", isH5);
        // isDiff is logged as "T" or "F". It is taken as set by the caller and not computed from
        // the coordinates here.
        mBehavor.addExtParam("is_diff", isDiff ? "T" : "F");
        // Each coordinate pair is joined as longitude_latitude and logged only after
        // Wrapper.miscEncrypt. An unset pair gives "0.0_0.0" before that call.
        mBehavor.addExtParam("now_loc", Wrapper.miscEncrypt(mNewLongitude + "_" + mNewLatitude));
        mBehavor.addExtParam("org_loc", Wrapper.miscEncrypt(mSourceLongitude + "_" + mSourceLatitude));

        LoggerFactory.getBehavorLogger().event(null, mBehavor);
        // The trace line carries both encoded locations because it dumps every ext param.
        StringBuilder builder = new StringBuilder();
        builder.append("lbs_mdap_once_gps");
        builder.append(",seedID:").append(mSeedId);
        MonitorUtils.fillBufferWithParams(builder, mBehavor.getExtParams(), null);
        LoggerFactory.getTraceLogger().info(mTag, builder.toString());
    }
}
