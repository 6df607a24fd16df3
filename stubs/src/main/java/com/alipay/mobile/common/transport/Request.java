package com.alipay.mobile.common.transport;

/**
 * Stand-in for the framework network layer's request.
 */
public class Request {
}
