/*
 * Logs one resident-area lookup as a behavior event, with business type, flag and consume time as
 * the three main params and the city and country codes as extras. It then traces the same data.
 */
package com.alipay.mobilelbs.biz.core.log;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.monitor.util.MonitorUtils;

public class LBSResidentLog extends LBSBaseLocationLog {
    public String mBizType;
    public String mFlag;
    public String mUsage;// 耗时
    public String mCityAdcode;
    public String mCountryAdCode;

    public LBSResidentLog(String seedId, String behaviourPro) {
        super(seedId, behaviourPro);
    }

    @Override
    public void printLog() {
        mBehavor.setBehaviourPro(mBehaviourPro);
        mBehavor.setSeedID(mSeedId);
        mBehavor.setParam1(mBizType);
        mBehavor.setParam2(mFlag);
        mBehavor.setParam3(mUsage);
        mBehavor.addExtParam("cityadcode", mCityAdcode);
        mBehavor.addExtParam("countryadcode", mCountryAdCode);
        // Only the two codes are ext params, so the trace dump below shows the tag, the seed and
        // those codes, but not Param1 to Param3.
        LoggerFactory.getBehavorLogger().event(null, mBehavor);
        StringBuilder builder = new StringBuilder();
        builder.append(mTag);
        builder.append(",seedID:").append(mSeedId);
        MonitorUtils.fillBufferWithParams(builder, mBehavor.getExtParams(), null);
        LoggerFactory.getTraceLogger().info(mTag, builder.toString());
    }

}
