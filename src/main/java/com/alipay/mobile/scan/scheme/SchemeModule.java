/*
 * Plain holder for the parts of a scanned code's target, filled through setters; each field stays
 * null until its setter is called.
 */
package com.alipay.mobile.scan.scheme;

/**
 * What a scanned code opens: the scheme prefix, the app, its business type and data.
 */
public class SchemeModule {
    /**
     * Stored exactly as given; no setter here checks or parses its value.
     */
    private String schemePrefix;
    private String appId;
    private String bizType;
    private String bizData;

    public String getSchemePrefix() {
        return schemePrefix;
    }

    public void setSchemePrefix(String schemePrefix) {
        this.schemePrefix = schemePrefix;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizData() {
        return bizData;
    }

    public void setBizData(String bizData) {
        this.bizData = bizData;
    }
}
