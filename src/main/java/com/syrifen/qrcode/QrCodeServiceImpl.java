/*
 * Implements the QR-code service by forwarding each operation to the QrCodeSdk singleton. It also
 * implements Auth by forwarding to the Auth passed to the three-argument install. The two-argument
 * install leaves that reference unchanged, so until a three-argument install every Auth getter
 * returns null. startQrCode and startH5 return 0 without doing anything.
 */
package com.syrifen.qrcode;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.syrifen.qrcode.api.Auth;
import com.syrifen.qrcode.api.CardDetail;
import com.syrifen.qrcode.api.QrCodeService;

import java.util.Map;

/**
 * 这里定义QrcodeService接口实现类
 */
public class QrCodeServiceImpl extends QrCodeService implements Auth, Runnable {
    /**
     * Source for all Auth getters below; null means each of them returns null.
     */
    private Auth auth = null;

    @Override
    public int install(Application app, int env) {
        return QrCodeSdk.getInstance().install(app, env);
    }

    @Override
    public int install(Application app, int env, Auth auth) {
        // Stored before the SDK install runs, so the getters forward to it whatever code the
        // install returns.
        this.auth = auth;
        return QrCodeSdk.getInstance().install(app, env, auth);
    }

    @Override
    public int startQrCode(Context context, Bundle extras) {
        return 0;
    }

    @Override
    public int startH5(Context context, Bundle extras) {
        return 0;
    }

    @Override
    public Map<String, Object> getQRCode(Context context, int retry, boolean forceUpdate) {
        return QrCodeSdk.getInstance().getQRCode(context, retry, forceUpdate);
    }

    @Override
    public int clearData() {
        return QrCodeSdk.getInstance().clearData();
    }

    @Override
    public int busAuth() {
        return QrCodeSdk.getInstance().busAuth();
    }

    @Override
    public int busReceiveCard() {
        return QrCodeSdk.getInstance().busReceiveCard();
    }

    @Override
    public int cardList(Context context, Bundle extras) {
        return QrCodeSdk.getInstance().cardList(context, extras);
    }

    @Override
    public CardDetail getCardDetail() {
        return QrCodeSdk.getInstance().getCardDetail();
    }

    @Override
    public String getAuthCode() {
        return QrCodeSdk.getInstance().getAuthCode();
    }

    @Override
    public void setLog(boolean enable) {
        // The service's log switch maps onto the SDK's setEnable.
        QrCodeSdk.getInstance().setEnable(enable);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Log.v("QrCodeService", "onCreate");
    }

    @Override
    protected void onDestroy(Bundle bundle) {
        Log.v("QrCodeService", "onDestroy");
    }

    @Override
    public String getAuthInfo() {
        // Each getter follows this pattern: null without an Auth, otherwise the stored Auth's
        // value unchanged.
        return auth == null ? null : auth.getAuthInfo();
    }

    @Override
    public String getUid() {
        return auth == null ? null : auth.getUid();
    }

    @Override
    public String getUid(String source) {
        return auth == null ? null : auth.getUid(source);
    }

    @Override
    public String getCityCode() {
        return auth == null ? null : auth.getCityCode();
    }

    @Override
    public String getCardType() {
        return auth == null ? null : auth.getCardType();
    }

    @Override
    public String getCardDetailUrl() {
        return auth == null ? null : auth.getCardDetailUrl();
    }

    @Override
    public String getAuthToken() {
        return auth == null ? null : auth.getAuthToken();
    }

    @Override
    public void run() {

    }
}
