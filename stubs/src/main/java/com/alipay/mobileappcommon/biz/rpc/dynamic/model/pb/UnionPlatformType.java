package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

/**
 * Stand-in for the dynamic release request's platform.
 */
public enum UnionPlatformType {
    android
}
