package com.syrifen.qrcodesdk;

import com.syrifen.jsbridge.CallBackAuthCode;

/**
 * Holds the app's ride code callback for the QR code SDK.
 */
public class CallBackAuthCodeUtil {
    private static final CallBackAuthCodeUtil INSTANCE = new CallBackAuthCodeUtil();
    private volatile CallBackAuthCode callBack;

    public static CallBackAuthCodeUtil getInstance() {
        return INSTANCE;
    }

    public void setCallBack(CallBackAuthCode callBack) {
        this.callBack = callBack;
    }

    public CallBackAuthCode getCallBack() {
        return callBack;
    }
}
