/*
 * Normalizes a location request in place before use. It clamps the reverse-geocode level, forces
 * the request rule to 0 for configured biz types, and raises the cache interval and timeout to
 * floors of 30 s and 10 s for whitelisted biz types. A null request is logged and left alone.
 */
package com.alipay.mobilelbs.biz.core;

import com.alipay.mobile.common.lbs.LBSLocationRequest;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobilelbs.biz.util.LBSSwitchConfig;

import java.util.concurrent.TimeUnit;

public class LBSLocationRequestVerify {

    private static final String TAG = "LBSLocationRequestVerify";

    /**
     * The four checks are independent and each one mutates the request directly.
     */
    public static void verifyRequestParam(LBSLocationRequest request) {
        if(request==null){
            LoggerFactory.getTraceLogger().info(TAG, "verifyRequestParam, request==null");
            return;
        }
        verifyReGeoLevel(request);
        verifyRequestRule(request);
        verifyCacheTime(request);
        verifyTimeOut(request);
    }

    /**
     * Example: a whitelisted biz type with a 5000 ms cache interval is raised to 30000 ms, while
     * 60000 ms is kept.
     */
    private static void verifyCacheTime(LBSLocationRequest request) {
        if (LBSSwitchConfig.isCONFIG_KEY_CACHETIME_BIZTYPE_WHITELIST(request.getBizType())
                && request.getCacheTimeInterval() < TimeUnit.SECONDS.toMillis(30)) {
            request.setCacheTimeInterval(TimeUnit.SECONDS.toMillis(30));
        }
    }

    /**
     * Example: a whitelisted timeout of 3000 ms becomes 10000 ms, while non-whitelisted biz types
     * keep any value.
     */
    private static void verifyTimeOut(LBSLocationRequest request) {
        if (LBSSwitchConfig.isCONFIG_KEY_TIMEOUT_BIZTYPE_WHITELIST(request.getBizType()) 
                && request.getTimeOut() < TimeUnit.SECONDS.toMillis(10)) {
            request.setTimeOut(TimeUnit.SECONDS.toMillis(10));
        }
    }

    private static void verifyReGeoLevel(LBSLocationRequest request) {
        // Accepted levels are 0 to 11 inclusive. A value such as 12 or -1 is reset to 4.
        if (request.getReGeoLevel() > 11 || request.getReGeoLevel() < 0) {
            request.setReGeoLevel(4);
        }
    }
    
    private static void verifyRequestRule(LBSLocationRequest request) {
        if (LBSSwitchConfig.isCONFIG_KEY_REQUEST_RULE_VERIFY_KEY(request.getBizType())) {
            request.setRequestRule(0);
        }
    }
}
