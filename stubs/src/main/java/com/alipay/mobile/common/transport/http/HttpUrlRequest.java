package com.alipay.mobile.common.transport.http;

import com.alipay.mobile.common.transport.Request;

/**
 * Stand-in for the framework network layer's HTTP request.
 */
public class HttpUrlRequest extends Request {
}
