package com.alipay.android.phone.mobilecommon.dynamicrelease;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;

/**
 * Stand-in for the dynamic release SDK's behaviour log: each RPC outcome becomes a behaviour event.
 */
public class DynamicReleaseBehaveLogger {
    public static void writeRPCLog(String result, Throwable error) {
        Behavor behavor = new Behavor();
        behavor.setSeedID("DynamicRelease_RPC");
        behavor.setParam1(result);
        behavor.setParam2(error == null ? null : String.valueOf(error));
        LoggerFactory.getBehavorLogger().event(null, behavor);
    }
}
