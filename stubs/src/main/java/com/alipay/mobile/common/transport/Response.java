package com.alipay.mobile.common.transport;

/**
 * Stand-in for the framework network layer's response.
 */
public class Response {
}
