package com.alipay.mobile.common.lbs;

/**
 * Stand-in for the LBS service's location request: what a business asks of one location.
 */
public class LBSLocationRequest {
    private boolean needAddress;
    private boolean onceLocation;
    private long timeOut;
    private long cacheTimeInterval;
    private String bizType;
    private int requestRule;
    private int reGeoLevel;

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public long getCacheTimeInterval() {
        return cacheTimeInterval;
    }

    public void setCacheTimeInterval(long cacheTimeInterval) {
        this.cacheTimeInterval = cacheTimeInterval;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public int getRequestRule() {
        return requestRule;
    }

    public void setRequestRule(int requestRule) {
        this.requestRule = requestRule;
    }

    public int getReGeoLevel() {
        return reGeoLevel;
    }

    public void setReGeoLevel(int reGeoLevel) {
        this.reGeoLevel = reGeoLevel;
    }
}
