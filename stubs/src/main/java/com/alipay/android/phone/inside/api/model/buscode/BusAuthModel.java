package com.alipay.android.phone.inside.api.model.buscode;

/**
 * Stand-in for the Alipay "inside" bus_auth request, with its sign-in data and device.
 */
public class BusAuthModel extends BusModel {
    private String authBizData;
    private String pushDeviceId;

    public BusAuthModel() {
        super("bus_auth");
    }

    public String getAuthBizData() {
        return authBizData;
    }

    public void setAuthBizData(String authBizData) {
        this.authBizData = authBizData;
    }

    public String getPushDeviceId() {
        return pushDeviceId;
    }

    public void setPushDeviceId(String pushDeviceId) {
        this.pushDeviceId = pushDeviceId;
    }
}
