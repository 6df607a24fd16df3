package com.alipay.mobile.framework.app;

import android.os.Bundle;

import com.alipay.mobile.framework.MicroContent;

/**
 * Stand-in for the framework's mini-app: the context creates, starts, restarts and destroys it.
 */
public abstract class MicroApplication extends MicroContent {
    private String appId;
    private String sourceId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public abstract void create(Bundle params);

    public abstract void start();

    public abstract void restart(Bundle params);

    public abstract void stop();

    public abstract void destroy(Bundle params);
}
