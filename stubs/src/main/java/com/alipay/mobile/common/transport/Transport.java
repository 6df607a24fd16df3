package com.alipay.mobile.common.transport;

import java.util.concurrent.Future;

/**
 * Stand-in for the framework network layer's sender of requests.
 */
public interface Transport {
    Future<Response> execute(Request request);
}
