/*
 * Single-method callback that receives one result string.
 */
package com.alipay.mobile.scan.as.tool;

public interface RouteInfoCallBack {
    void returnRouteInfos(String resultStr);
}
