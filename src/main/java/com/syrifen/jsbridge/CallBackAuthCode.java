package com.syrifen.jsbridge;

/**
 * Hands the QR code SDK the user's ride code; it is called off the main thread.
 */
public interface CallBackAuthCode {
    String onCallBack(String cityCode);
}
