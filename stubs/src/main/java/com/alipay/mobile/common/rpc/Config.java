package com.alipay.mobile.common.rpc;

import com.alipay.mobile.common.transport.Transport;
import com.alipay.mobile.common.transport.http.HttpUrlHeader;
import com.alipay.mobile.common.transport.http.HttpUrlRequest;

/**
 * Stand-in for the framework RPC client's settings: gateway, transport, headers and app key.
 */
public interface Config {
    String getUrl();

    Transport getTransport();

    void addExtHeaders(HttpUrlRequest request);

    void giveResponseHeader(String operationType, HttpUrlHeader header);

    boolean isCompress();

    String getAppKey();
}
