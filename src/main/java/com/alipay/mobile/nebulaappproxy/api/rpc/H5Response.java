/*
 * Holds one RPC result: the response headers, the body string and, through the second constructor,
 * a time cost string. Values are set only by the constructors and returned as they are.
 */
package com.alipay.mobile.nebulaappproxy.api.rpc;

import java.util.Map;

/**
 * RPC结果
 */
public class H5Response {

    private Map<String, String> headers;
    private String response;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private String timeCost;

    public H5Response(Map<String, String> headers, String response) {
        this.headers = headers;
        this.response = response;
    }

    public H5Response(Map<String, String> headers, String response, String timeCost) {
        this.headers = headers;
        this.response = response;
        this.timeCost = timeCost;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getResponse() {
        return response;
    }

    public String getTimeCost() {
        return timeCost;
    }
}
