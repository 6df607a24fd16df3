/*
 * Builds one behavior event for a continuous-location session. The parent fills the shared
 * environment fields first. This class then adds the seed, the caller, the interval, the success
 * flag, the session timestamps and four counters. It sends the event before writing a trace line
 * of the same data.
 */
package com.alipay.mobilelbs.biz.core.log;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.monitor.util.MonitorUtils;

public class LBSContinueLocationLog extends LBSLocationLog {
    public long successAccount;
    public long totalAccount;
    public long dataErrorAccount;
    public long failAccount;
    public String locations;

    public String end_timestamp;
    public String start_timestamp;

    public LBSContinueLocationLog(String seedId) {
        super(seedId);
    }

    @Override
    public void printLog() {
        // This must run first, because the parent sets the behavior pro and the environment ext
        // params that the event and the trace dump below include.
        super.printLog();
        mBehavor.setSeedID(mSeedId);
        mBehavor.setParam1(bizType);
        mBehavor.setParam2(locatingInterval);
        mBehavor.setParam3(isLocationSuccess);
        mBehavor.addExtParam("locations", locations);
        mBehavor.addExtParam("startup_timestamp", start_timestamp);
        mBehavor.addExtParam("end_timestamp", end_timestamp);
        // Counters are converted to strings, so an unset counter logs as "0". Null string fields
        // are passed on as they are.
        mBehavor.addExtParam("totalAccount", String.valueOf(totalAccount));
        mBehavor.addExtParam("successAccount", String.valueOf(successAccount));
        mBehavor.addExtParam("failAccount", String.valueOf(failAccount));
        mBehavor.addExtParam("dataErrorAccount", String.valueOf(dataErrorAccount));

        LoggerFactory.getBehavorLogger().event(null, mBehavor);

        StringBuilder builder = new StringBuilder();
        builder.append("lbs_mdap_cont");
        builder.append(", seedID: ").append(mSeedId);
        builder.append(", businessCaller: ").append(bizType);
        builder.append(", locatingInterval: ").append(locatingInterval);
        builder.append(", isLocationSuccess: ").append(isLocationSuccess);
        // Every ext param gathered so far, the parent's included, is appended to the trace line.
        MonitorUtils.fillBufferWithParams(builder, mBehavor.getExtParams(), null);
        LoggerFactory.getTraceLogger().info(mTag, builder.toString());
    }
}
