/*
 * Static entry point for the QR code SDK. install stores the environment, system, city and app
 * ids, and wipes the shared QRSdk map when the city changes. getQRCode asks the registered
 * callback for the ride code, copies the card id and balance it carries into that map, and renders
 * the code as a 500-pixel QR bitmap. clearData wipes the map and forgets the city.
 */
package com.syrifen.qrcodesdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrifen.jsbridge.CallBackAuthCode;
import com.syrifen.qrcode.biz.utils.qrgen.QRCode;
import com.syrifen.qrlib.QRSdk;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The ride QR code SDK: install sets the city and app, getQRCode asks the app for the user's
 * ride code (through CallBackAuthCodeUtil), keeps the card and balance it carries and draws the
 * code, startQrCode opens the code screen.
 */
public class QrCodeSdk {
    private static final String TAG = "QrCodeSdk";
    public static final int RET_OK = 0;
    public static final int RET_NO_CODE = 1;
    public static final int RET_FAIL = 99;
    private static final int SIZE = 500;
    /**
     * env, systemId and appId are only stored and logged here; cityCode is also passed to the
     * callback.
     */
    private static int env;
    private static String systemId;
    private static String cityCode;
    private static String appId;

    public static synchronized void install(Context context, int environment, String system, String city, String app) {
        // A change of city drops the map's card data; the first install, with cityCode still null,
        // clears it too unless city is null.
        if (!TextUtils.equals(cityCode, city)) {
            QRSdk.getMap().clear();
        }
        env = environment;
        systemId = system;
        cityCode = city;
        appId = app;
        LogUtil.d(TAG, "install " + env + " " + systemId + " " + cityCode + " " + appId);
    }

    public static void startQrCode(Context context, Bundle bundle) {
        // Opens the screen by class name, so that activity must be declared in the app.
        Intent intent = new Intent().setClassName(context, "com.syrifen.cloudcard.ui.TKQrcodeActivity");
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /** Tries up to retry times; "ret" is 0 with the code's "data" bitmap, else an error. */
    public static Map<String, Object> getQRCode(Context context, int retry) {
        Map<String, Object> result = new HashMap<>();
        CallBackAuthCode callBack = CallBackAuthCodeUtil.getInstance().getCallBack();
        String code = null;
        // A retry below 1 still makes one call. The loop stops at the first non-empty code, so
        // retry 3 with "" and then a code makes two calls; with no callback, no call is made.
        for (int i = 0; i < Math.max(retry, 1) && TextUtils.isEmpty(code) && callBack != null; i++) {
            code = callBack.onCallBack(cityCode);
        }
        if (TextUtils.isEmpty(code)) {
            result.put("ret", RET_NO_CODE);
            return result;
        }
        try {
            JSONObject card = JSON.parseObject(code);
            putCard("cardId", card.getString("cardId"));
            putCard("balance", card.getString("balance"));
        } catch (RuntimeException notJson) {
            // A code that is not a JSON object is stored whole as the card id.
            QRSdk.getMap().put("cardId", code);
        }
        // The whole code text, JSON or not, is what the QR code carries.
        String content = code;
        try {
            ByteArrayOutputStream png = QRCode.from(content).withSize(SIZE, SIZE).stream();
            Bitmap bitmap = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
            result.put("ret", RET_OK);
            result.put("data", bitmap);
            result.put("result", content);
        } catch (RuntimeException e) {
            LogUtil.d(TAG, "QR code fail " + e);
            result.put("ret", RET_FAIL);
        }
        return result;
    }

    private static void putCard(String key, String value) {
        // A missing field removes the old value, so a stale card id or balance is not kept.
        if (value == null) {
            QRSdk.getMap().remove(key);
        } else {
            QRSdk.getMap().put(key, value);
        }
    }

    public static synchronized void clearData() {
        QRSdk.getMap().clear();
        // Forgetting the city makes the next install count as a city change.
        cityCode = null;
    }
}
