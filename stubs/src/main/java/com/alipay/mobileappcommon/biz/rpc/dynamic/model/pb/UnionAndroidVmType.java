package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

/**
 * Stand-in for the dynamic release request's VM kind.
 */
public enum UnionAndroidVmType {
    DALVIK, ART
}
