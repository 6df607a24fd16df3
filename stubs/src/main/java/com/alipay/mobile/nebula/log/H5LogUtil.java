package com.alipay.mobile.nebula.log;

import com.alipay.mobile.nebula.util.H5Log;

/**
 * Stand-in for the H5 container's technical log, over its log.
 */
public class H5LogUtil {
    public static void logNebulaTech(H5LogData data) {
        H5Log.d("NebulaTech", data.toString());
    }
}
