package com.alipay.mobile.nebula.provider;

import android.os.Bundle;

/**
 * Stand-in for the H5 container's account provider when it runs inside another app.
 */
public interface InsideUserInfoProvider {
    boolean isLogin();

    String getUserId();

    String getLoginId();

    String getNick();

    String getUserAvatar();

    String getLoginToken();

    String getExtern_token();

    boolean auth();

    boolean auth(Bundle bundle);
}
