package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

/**
 * Stand-in for the dynamic release resource kinds.
 */
public enum UnionResourceBizType {
    NEBULA
}
