/*
 * Holds five strings fixed at construction; toString joins them with commas, so a null field
 * prints as null.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor;

/**
 * Stand-in for the dynamic release SDK's runtime params of a request.
 */
public class RuntimeInfo {
    private final String userId;
    private final String productId;
    private final String productVersion;
    private final String channel;
    private final String extraInfo;

    public RuntimeInfo(String userId, String productId, String productVersion, String channel, String extraInfo) {
        this.userId = userId;
        this.productId = productId;
        this.productVersion = productVersion;
        this.channel = channel;
        this.extraInfo = extraInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getChannel() {
        return channel;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        return "RuntimeInfo{" + userId + "," + productId + "," + productVersion + "," + channel + "," + extraInfo + "}";
    }
}
