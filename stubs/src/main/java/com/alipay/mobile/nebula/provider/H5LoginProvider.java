package com.alipay.mobile.nebula.provider;

/**
 * Stand-in for the H5 container's login provider: the signed-in account.
 */
public interface H5LoginProvider {
    boolean isLogin();

    String getUserId();

    String getLoginId();

    String getNick();

    String getUserAvatar();

    String getExtern_token();
}
