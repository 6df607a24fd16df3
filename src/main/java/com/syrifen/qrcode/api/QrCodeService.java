/*
 * Abstract service, built on the Alipay framework's ExternalService, that declares the QR code
 * operations: install against an environment with optional Auth credentials, open QR, H5 and card
 * screens, fetch QR data or an auth code, and clear data. Its page, environment, QR-type and
 * result constants hold the same numbers as those in QrCodeSdkApi. Most methods return an int.
 */
package com.syrifen.qrcode.api;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alipay.mobile.framework.service.ext.ExternalService;

import java.util.Map;

public abstract class QrCodeService extends ExternalService {
    public static final String TAG = "QrCodeService";

    public static final int TYPE_QR_STRING = 0;
    public static final int TYPE_QR_IMAGE = 1;
    /**
     * TYPE_HEX and TYPE_MAGE reuse the values 0 and 1 of the QR type constants, so code that
     * checks these values cannot tell the two pairs apart.
     */
    public static final int TYPE_HEX = 0;
    public static final int TYPE_MAGE = 1;



    public static final int PAGE_QRCODE = 1;
    public static final int PAGE_INDEX = 2;
    public static final int PAGE_TRAVEL_RECODER = 3;
    public static final int PAGE_LINE = 4;
    public static final int PAGE_HELP = 5;

    /**
     * These are the env values for install; SIT and CUSTOM sit below LOCAL, so the range is not
     * contiguous.
     */
    public static final int LOCAL = 96;
    public static final int DEV = 97;
    public static final int TEST = 98;
    public static final int PRD = 99;
    public static final int SIT = 95;
    public static final int CUSTOM = 90;

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ACCOUNT_ERR1 = 1;
    public static final int CODE_ACCOUNT_ERR2 = 2;
    public static final int CODE_FAIL = 99;
    public static final int CODE_LOGIN_AUTHING = 10;
    public static final int CODE_CONNECT_ERR = 20;
    public static final int CODE_SYSTEM_ERR = 21;

    public abstract void setLog(boolean log);

    public abstract int install(Application app, int env);

    /**
     * Like the two-argument install, but takes an Auth that supplies uid, token, city and card
     * values.
     */
    public abstract int install(Application app, int env, Auth auth);

    public abstract int startQrCode(Context context, Bundle bundle);
    public abstract int startH5(Context context, Bundle bundle);
    public abstract int busReceiveCard();
    public abstract int busAuth();
    public abstract int cardList(Context context,Bundle bundle);
    /**
     * 获取二维码数据
     */
    public abstract Map<String, Object> getQRCode(Context context, int type,boolean cache);

    public abstract String getAuthCode();

    public abstract int clearData();

    public abstract CardDetail getCardDetail();



}
