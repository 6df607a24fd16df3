package com.alipay.mobile.common.transport.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework network layer's response headers, by name.
 */
public class HttpUrlHeader {
    private final Map<String, String> heads = new HashMap<>();

    public String getHead(String name) {
        return heads.get(name);
    }
}
