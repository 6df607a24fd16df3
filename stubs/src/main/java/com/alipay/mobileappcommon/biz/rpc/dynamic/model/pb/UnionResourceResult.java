package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

/**
 * Stand-in for the dynamic release answer.
 */
public class UnionResourceResult {
    public boolean success;
}
