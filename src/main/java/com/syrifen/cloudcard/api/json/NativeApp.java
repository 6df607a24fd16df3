package com.syrifen.cloudcard.api.json;

/**
 * An app to open by id, native or by its address.
 */
public class NativeApp {
    private String appId;
    private String url;

    public NativeApp(String appId, String url) {
        this.appId = appId;
        this.url = url;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
