/*
 * Abstract base for the REST client. It keeps the signed-in user's session in memory, including
 * userId, tokens and expiry inherited from RestBase, plus mobile, name, avatar and city. It
 * persists that session to SharedPreferences and the User table. The constructor builds the HTTP
 * client and a Retrofit Service on the base URL, then applies defaults and reloads the saved
 * session. Subclasses wrap request data with prepareBody and unwrap replies with postRespond.
 * postRespond first maps server result codes to symbolic ones through conventCode. Setters such as
 * saveLogin, saveMobile and saveAvatar change memory only; store persists them, and setLogout
 * clears them.
 */
package com.syrifen.cloudcard.biz.rest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.syrifen.cloudcard.api.RestApi;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.table.User;
import com.syrifen.cloudcard.base.api.retrofit2.Retrofit;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.rest.json.ServiceBody;
import com.syrifen.cloudcard.biz.rest.json.ServiceRespond;

import java.sql.SQLException;
import java.util.List;

public abstract class RestUtil extends RestBase implements RestApi {
    protected final Service service;
    protected String mBaseUrl = null;
    protected String appId;
    /**
     * "0" means no user. isLogin treats it as signed out, and saveUserLogin writes "0" in place of
     * an empty id.
     */
    protected String userId = "0";
    protected String userMobile = "";
    protected String userName = "";
    protected String avatar;
    protected String mCurrentCity;
    protected String mCurrentCityName;

    /**
     * Raw server result codes. conventCode maps them to symbolic codes.
     */
    protected static final String CODE_AUTH_FAIL = "20001";
    protected static final String CODE_ALIAUTH_FAIL = "10002";
    protected static final String CODE_PARAM_LESS_FAIL = "20002";
    protected static final String CODE_INVALID_FAIL = "20003";
    protected static final String CODE_BIZ_FAIL = "20004";
    protected static final String CODE_POWER_FAIL = "20005";
    protected static final String CODE_SERVICE_FAIL = "20000";
    protected static final String CODE_FAIL1 = "-1";
    protected static final String CODE_FAIL2 = "-2";

    protected static final String CODE_SMS_CODE_FAIL = "3016";
    protected static final String CODE_SMS_SEND_SUCCESS = "3014";
    protected static final String CODE_SUCCESS = "0";

    public RestUtil(final Context context, final String appId, final String baseUrl) {
        mBaseUrl = baseUrl;
        this.appId = appId;
        MyRestApplication.getInstance().setContext(context);
        mCache = getCache(context);
        // Runs before the Retrofit builder below reads the inherited client field.
        initHttpClient(context);
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(FastJsonConverterFactory.create())
                .client(client)
                .build();
        service = retrofit.create(Service.class);
        // loadData runs after setDefault and overwrites the session fields with the saved
        // preference values.
        setDefault();
        loadData();

        Log.i("RestUtil", "RestUtil new instance " + appId + " " + baseUrl);
    }

    private void updatePhoneInfo() {
    }

    @Override
    public void setDefault() {
        super.setDefault();
        updatePhoneInfo();
        // Builds "Android ;" plus readSysVer() plus " ;" plus any IsRoot entry. For example, a
        // version "9" with no IsRoot entry gives "Android ;9 ;".
        mDataMap.put("systemInfo", "Android ;" + readSysVer() + " ;" + (mDataMap.containsKey("IsRoot") ? mDataMap.get("IsRoot") : ""));
    }

    public void loadData() {
    	final SharedPreferences preferences = MyRestApplication.getInstance().getSharedPreferences();
        // Missing keys give userId "0", empty avatar and name, null tokens and mobile, and expiry
        // 0. saveUserLogin stores "" instead of null, so after a save the mobile and tokens come
        // back as "".
        userId = preferences.getString("userId", "0");
        avatar = preferences.getString("avatar", "");

        token = preferences.getString("access_token", null);
        refreshToken = preferences.getString("refresh_token", null);
        userMobile = preferences.getString("userMobile", null);
        userName = preferences.getString("userName", "");
        expiryDate = preferences.getLong("LexpiryDate", 0);

        mCurrentCityName = preferences.getString("currentCityName", "");
        mCurrentCity = preferences.getString("currentCity", "");
        // The token is masked in the log. Only whether one exists is shown.
        Log.i("RestUtil", "RestUtil new instance " + mCurrentCity + "===token===" + (TextUtils.isEmpty(token) ? "none" : "***"));
    }
    public void saveUserLogin() {
        if(TextUtils.isEmpty(userId))
            Log.w("RestUtil", "userId  is isEmpty");
        final SharedPreferences preferences = MyRestApplication.getInstance().getSharedPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        // Empty fields are written as "" rather than null. An empty token written here makes
        // isLogin false after the next loadData.
        editor.putString("userId", (TextUtils.isEmpty(userId) ? "0" : userId));
        editor.putString("avatar", TextUtils.isEmpty(avatar) ? "" : avatar);
        editor.putString("userMobile", TextUtils.isEmpty(userMobile) ? "" : userMobile);
        editor.putString("userName", TextUtils.isEmpty(userName) ? "" : userName);
        editor.putLong("LexpiryDate", expiryDate);
        editor.putString("access_token", TextUtils.isEmpty(token) ? "" : token);
        editor.putString("refresh_token", TextUtils.isEmpty(refreshToken) ? "" : refreshToken);
        // apply() commits the preferences asynchronously. The database step below does not wait
        // for it.
        editor.apply();

        try {
            // Only the first matching row is updated, with its token cleared. Both it and a new row
            // keep the avatar. A SQLException is only printed, and the preferences above are
            // already applied.
            List<User> users = Install.getDatabaseHelper().getUserDao().queryBuilder().where().eq("userId", userId).query();
            if(users != null && !users.isEmpty()) {
                User user1 = users.get(0);
                user1.setToken("");
                user1.setAvatar(avatar);
                user1.setMobile(userMobile);
                user1.setUserName(userName);
                user1.updateTimestamp();
                int ret = Install.getDatabaseHelper().getUserDao().update(user1);
                Log.i("RestUtil", "update user" + ret);
            } else {
                User user1 = new User(userId, "");
                user1.setMobile(userMobile);
                user1.setUserName(userName);
                user1.setAvatar(avatar);
                user1.updateTimestamp();
                int ret = Install.getDatabaseHelper().getUserDao().create(user1);
                Log.i("RestUtil", "create user" + ret);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public void clearCookie(final Context context, final String url) {
        // Before API 21, CookieSyncManager must exist before CookieManager is used.
        // removeAllCookie clears every cookie in the WebView store.
        if (Build.VERSION.SDK_INT < 21 && context != null) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    public void setLogout() {
        Log.w("RestUtil", "setLogout");
        final SharedPreferences preferences = MyRestApplication.getInstance().getSharedPreferences();
        // Resets the in-memory session first. The preference writes below clear the same keys,
        // plus mobile and signKey, then the tokens, defaults and cookies follow.
        userId = "0";
        userMobile = "";
        userName = "";
        avatar = null;
        expiryDate = 0;
        mAlipayUuid = null;
        preferences.edit().putString("mobile", "").putString("userId", "0").putString("signKey", "")
                .putString("access_token", "").putString("refresh_token", "").putString("signKey", "")
                .putString("userMobile", "").putString("userName", "").putString("avatar", "")
                .apply();
        setToken(null);
        setRefreshToken(null);
        // Re-runs setDefault after clearing, so mDataMap gets its default entries, including
        // systemInfo, again.
        setDefault();
        clearCookie(MyRestApplication.getInstance().getApplicationContext(), getBaseUrl());
    }

    public void saveUserIcon(String localFile) {
        // The icon path is cached in mDataMap and persisted. loadUserIcon reads the cache first.
        mDataMap.put("userIcon", localFile);
        final SharedPreferences preferences = MyRestApplication.getInstance().getSharedPreferences();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userIcon", localFile);
        editor.apply();
    }

    public String loadUserIcon() {
        String localFile;
        if(!mDataMap.containsKey("userIcon")) {
            final SharedPreferences preferences = MyRestApplication.getInstance().getSharedPreferences();
            localFile = preferences.getString("userIcon", null);
            // An empty stored path returns null and is not cached, so the next call reads
            // preferences again.
            if(TextUtils.isEmpty(localFile)) {
                localFile = null;
            } else {
                mDataMap.put("userIcon", localFile);
            }
        } else {
            localFile = (String) mDataMap.get("userIcon");
        }
        return localFile;
    }

    @Override
    public String getMobile() {
        return userMobile;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getCityCode() {
        return mCurrentCity;
    }

    @Override
    public String getLoginAuthUrl() {
        // Appends "/auth" directly, so a base URL ending in "/" gives a double slash.
        return mBaseUrl + "/auth";
    }

    @Override
    public String getBaseUrl() {
        return mBaseUrl;
    }

    protected ServiceBody prepareBody(final JSONObject bodyObj) {
        String biz = null;
        // A null or empty bodyObj sends a null biz. Otherwise biz is the object's JSON string,
        // wrapped with appId, userId and an empty fourth field.
        if(bodyObj != null && bodyObj.size() != 0) {
            biz = bodyObj.toJSONString();
        }
        final ServiceBody serviceBody = new ServiceBody(biz, appId, userId, "");
        return serviceBody;
    }

    protected Object postRespond(ServiceRespond respond) throws Exception {
        Object result = null;
        // conventCode rewrites the code on the respond object itself. For example, a raw "3014"
        // becomes "SUCCESS", so this call returns the data.
        conventCode(respond);
        // After conventCode, "SUCCESS" and "ALIAUTH_NEW" return the data. "FORBIDDEN_ERR"
        // broadcasts com.syrifen.ERROR and returns null. Every other code returns null, and a
        // null respond throws.
        if (respond != null && "SUCCESS".equals(respond.getCode())) {
            result = respond.getData();
            Log.v("RestUtil", "respond data " + result);
        } else {
            if(respond == null) {
                Log.w("RestUtil", "respond is null");
                throw new Exception("respond is null");
            }
            Log.w("RestUtil", respond.toString());
            if (respond.getCode().equals("FORBIDDEN_ERR")) {
                final LocalBroadcastManager instance = LocalBroadcastManager.getInstance(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext());
                final Intent intent = new Intent("com.syrifen.ERROR");
                intent.putExtra("msg", respond.getMsg());
                // sendBroadcastSync runs the matching local receivers before this method continues
                // and returns null.
                instance.sendBroadcastSync(intent);
            } else if(respond.getCode().equals("ALIAUTH_NEW")) {
                result = respond.getData();
                Log.v("RestUtil", "respond data " + result);
            }
        }
        return result;
    }
    protected void conventCode(ServiceRespond respond) {
        if (respond != null && respond.getCode() != null) {
            Log.i("RestUtil", "ServiceRespond code = " + respond.getCode());
            // Codes not listed keep their raw value. A raw "500" stays "500" and postRespond
            // returns null for it.
            switch (respond.getCode()) {
                case CODE_SUCCESS:
                case CODE_SMS_SEND_SUCCESS:
                    respond.setCode("SUCCESS");
                    break;
                case CODE_AUTH_FAIL:
                case CODE_SERVICE_FAIL:
                case CODE_BIZ_FAIL:
                case CODE_POWER_FAIL:
                case CODE_FAIL1:
                    respond.setCode("FAIL1");
                    break;
                case CODE_ALIAUTH_FAIL:
                    respond.setCode("ALIAUTH_NEW");
                    break;
                case CODE_PARAM_LESS_FAIL:
                case CODE_INVALID_FAIL:
                    respond.setCode("PARAM_ERR");
                    break;
                case CODE_SMS_CODE_FAIL:
                    respond.setCode("SMS_AUTH_CODE_ERR");
                    break;
                case CODE_FAIL2:
                    respond.setCode("FAIL2");
                    break;
            }
        }
    }
    @Override
    public boolean isLogin() {
        // Signed in only when both tokens are non-empty and userId is neither empty nor "0".
        boolean result = !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refreshToken)
                && !TextUtils.isEmpty(userId) && !"0".equals(userId);
        if (result) {
            Log.i("RestUtil", "isLogin true current userId ="+ userId);
        }
        return result;
    }
    @Override
    public void saveLogin(String userId, String token) {
        // Only the userId is kept in memory. Nothing is persisted until store() runs.
        this.userId = userId;
    }
    @Override
    public void saveMobile(String mobile) {
        userMobile = mobile;
    }
    @Override
    public void saveAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void store() {
        // Persists the current in-memory session to preferences and the User table.
        saveUserLogin();
    }
}
