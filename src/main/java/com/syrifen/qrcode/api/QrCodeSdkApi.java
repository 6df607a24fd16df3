package com.syrifen.qrcode.api;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public interface  QrCodeSdkApi {

    String getAuthCode();

    /**
     * 获取二维码字符串
     *
     * @param type qr type, one of [TYPE_QR_STRING|TYPE_QR_IMAGE]
     * @return qr info until type is TYPE_QR_STRING, and image path
     * until type is TYPE_QR_IMAGE
     */
    Map<String, Object> getQRCode(Context context, int type,boolean cache);

    int busReceiveCard();
    int busAuth();

    /**
     * env takes one of the environment constants below: LOCAL, DEV, TEST, PRD, SIT or CUSTOM.
     */
    int install(Application application, int env);

    int install(Application application, int env, Auth auth);

    int cardList(Context context,Bundle bundle);

    int clearData();

    /**
     * 自动刷新二维码
     * @param enable
     */
    void setEnable(boolean enable);

    CardDetail getCardDetail();

    /**
     * Page, type, environment and result constants repeat those in QrCodeService with the same
     * values. Change both together.
     */
    int PAGE_QRCODE = 1;
    int PAGE_INDEX = 2;
    int PAGE_TRAVEL_RECODER = 3;
    int PAGE_LINE = 4;
    int PAGE_HELP = 5;

    int TYPE_QR_STRING = 0;
    int TYPE_QR_IMAGE = 1;

    int LOCAL = 96;
    int DEV = 97;
    int TEST = 98;
    int PRD = 99;
    int SIT = 95;
    int CUSTOM = 90;

    /**
     * Results returned by the int methods. Zero means success and every other value is a failure
     * code.
     */
    int CODE_SUCCESS = 0;
    int CODE_ACCOUNT_ERR1 = 1;
    int CODE_ACCOUNT_ERR2 = 2;
    int CODE_FAIL = 99;
    int CODE_LOGIN_AUTHING = 10;
    int CODE_CONNECT_ERR = 20;
    int CODE_SYSTEM_ERR = 21;


}
