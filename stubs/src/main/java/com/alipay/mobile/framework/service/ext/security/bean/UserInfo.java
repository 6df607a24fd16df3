package com.alipay.mobile.framework.service.ext.security.bean;

/**
 * Stand-in for the framework's signed-in account.
 */
public class UserInfo {
    private final String userId;
    private final String logonId;
    private final String nick;
    private final String userAvatar;
    private final String loginToken;
    private final String externToken;

    public UserInfo(String userId, String logonId, String nick, String userAvatar, String loginToken, String externToken) {
        this.userId = userId;
        this.logonId = logonId;
        this.nick = nick;
        this.userAvatar = userAvatar;
        this.loginToken = loginToken;
        this.externToken = externToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getLogonId() {
        return logonId;
    }

    public String getNick() {
        return nick;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getExtern_token() {
        return externToken;
    }
}
