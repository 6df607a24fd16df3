/*
 * Records one read of the last known location as a behavior event and a trace line. Business type,
 * comparison time and flag become the three main params. Cache time, coordinates, city code and
 * regeocode flag become extras.
 */
package com.alipay.mobilelbs.biz.core.log;

import com.alipay.mobile.common.lbs.encrypt.Wrapper;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.monitor.util.MonitorUtils;

public class LBSGetLastLocationLog extends LBSBaseLocationLog {

    public String mCompareTime;
    public String mFlag;

    public String mCacheTime;
    public String mCityAdcode;
    public double mLongitude;
    public double mLatitude;
    public String mBizType;
    public String mRegecodeFlag;

    public LBSGetLastLocationLog(String seedId, String behaviourPro) {
        super(seedId, behaviourPro);
    }

    @Override
    public void printLog() {
        mBehavor.setBehaviourPro(mBehaviourPro);
        mBehavor.setSeedID(mSeedId);
        mBehavor.setParam1(mBizType);
        mBehavor.setParam2(mCompareTime);
        mBehavor.setParam3(mFlag);
        mBehavor.addExtParam("time_param", mCacheTime);
        mBehavor.addExtParam("location",
                Wrapper.miscEncrypt(mLongitude + "_" + mLatitude));
        mBehavor.addExtParam("cityadcode", mCityAdcode);
        mBehavor.addExtParam("regecode_flag", mRegecodeFlag);

        LoggerFactory.getBehavorLogger().event(null, mBehavor);

        StringBuilder builder = new StringBuilder();
        builder.append(mTag);
        builder.append(",seedID:").append(mSeedId);
        MonitorUtils.fillBufferWithParams(builder, mBehavor.getExtParams(), null);
        LoggerFactory.getTraceLogger().info(mTag, builder.toString());
    }

}
