package com.alipay.mobile.common.logging.api;

/**
 * Stand-in for the framework's log business types.
 */
public enum BizType {
    PUSH
}
