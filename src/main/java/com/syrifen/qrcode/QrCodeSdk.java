/*
 * Offers a process-wide facade over QrCodeSdkApi: every interface method forwards to a
 * QrCodeSdkImpl built in the constructor. Both install overloads also record the Application,
 * which getContext returns; before any install getContext returns null. QrCodeServiceImpl reaches
 * this class only through getInstance, so state recorded on the singleton is what its calls see.
 */
package com.syrifen.qrcode;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.syrifen.qrcode.api.Auth;
import com.syrifen.qrcode.api.CardDetail;
import com.syrifen.qrcode.api.QrCodeSdkApi;
import com.syrifen.qrcode.biz.impl.QrCodeSdkImpl;

import java.util.Map;

public class QrCodeSdk implements QrCodeSdkApi {
    private static final String TAG = "QrCodeSdk";
    private QrCodeSdkApi mQrCodeSdkApi;
    /**
     * Created eagerly when the class loads. Because the constructor is public, callers could still
     * create separate instances with their own implementation object.
     */
    private static QrCodeSdk mQrCodeSdk = new QrCodeSdk();
    private Application application;

    public QrCodeSdk() {
        mQrCodeSdkApi = new QrCodeSdkImpl();
    }
    public Context getContext() {
        return application;
    }
    public static QrCodeSdk getInstance() {
        return mQrCodeSdk;
    }

    @Override
    public int install(Application application, int env) {
        // Recorded before delegating, regardless of the result code the implementation returns.
        this.application = application;
        return mQrCodeSdkApi.install(application, env);
    }

    @Override
    public int install(Application application, int env, Auth auth) {
        this.application = application;
        return mQrCodeSdkApi.install(application, env, auth);
    }

    @Override
    public Map<String, Object> getQRCode(Context context, int retry, boolean forceUpdate) {
        return mQrCodeSdkApi.getQRCode(context, retry, forceUpdate);
    }

    @Override
    public int clearData() {
        return mQrCodeSdkApi.clearData();
    }

    @Override
    public int busAuth() {
        return mQrCodeSdkApi.busAuth();
    }

    @Override
    public int busReceiveCard() {
        return mQrCodeSdkApi.busReceiveCard();
    }

    @Override
    public int cardList(Context context, Bundle extras) {
        return mQrCodeSdkApi.cardList(context, extras);
    }

    @Override
    public String getAuthCode() {
        return mQrCodeSdkApi.getAuthCode();
    }

    @Override
    public CardDetail getCardDetail() {
        return mQrCodeSdkApi.getCardDetail();
    }

    @Override
    public void setEnable(boolean enable) {
        mQrCodeSdkApi.setEnable(enable);
    }

    /**
     * Returns the delegate typed as Object, so callers have to cast it to use it.
     */
    public Object getQrCodeSdkApi() {
        return mQrCodeSdkApi;
    }
}
