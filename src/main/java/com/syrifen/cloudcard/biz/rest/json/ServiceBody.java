package com.syrifen.cloudcard.biz.rest.json;

/**
 * A request body: the business JSON with the app and user it comes from.
 */
public class ServiceBody {
    private String biz;
    private String appId;
    private String userId;
    private String sign;

    public ServiceBody(String biz, String appId, String userId, String sign) {
        this.biz = biz;
        this.appId = appId;
        this.userId = userId;
        this.sign = sign;
    }

    public String getBiz() {
        return biz;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }
}
