package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

/**
 * Stand-in for one resource of a dynamic release request: its id and version.
 */
public class UnionResourceIdv {
    public String resId;
    public String resVersion;
}
