package com.alipay.mobile.framework.service.ext.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.mobile.framework.service.ext.ExternalService;
import com.alipay.mobile.framework.service.ext.security.bean.UserInfo;

/**
 * Stand-in for the framework's account sign-in: its account server can't be had, so auth(Bundle)
 * signs in the account that the bundle names (userId, logonId, nick, userAvatar, loginToken,
 * externToken), kept on the device; with none given nobody is signed in.
 */
public class AuthService extends ExternalService {
    private static final String[] KEYS = {"userId", "logonId", "nick", "userAvatar", "loginToken", "externToken"};

    @Override
    protected void onCreate(Bundle bundle) {
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }

    private SharedPreferences account() {
        return getMicroApplicationContext().getApplicationContext().getSharedPreferences("framework_account", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        return account().contains("userId");
    }

    public UserInfo getUserInfo() {
        SharedPreferences account = account();
        return isLogin() ? new UserInfo(account.getString("userId", null), account.getString("logonId", null), account.getString("nick", null),
                account.getString("userAvatar", null), account.getString("loginToken", null), account.getString("externToken", null)) : null;
    }

    public boolean auth() {
        return isLogin();
    }

    public boolean auth(Bundle bundle) {
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("userId"))) {
            SharedPreferences.Editor editor = account().edit();
            for (String key : KEYS) {
                editor.putString(key, bundle.getString(key));
            }
            editor.apply();
        }
        return isLogin();
    }
}
