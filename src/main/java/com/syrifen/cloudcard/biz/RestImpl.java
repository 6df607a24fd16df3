/*
 * Implements the app's REST client on top of RestUtil. Each public method builds a call on the
 * inherited service, runs it on the calling thread (only logout(JSONObject) enqueues), passes the
 * ServiceRespond to postRespond and turns the result into a status string, a JSON value or
 * database rows. serviceSend is the shared point where HTTP errors and exceptions become
 * ServiceRespond codes. login, alipayAuthBack, alpayBindPhone and refreshToken write the inherited
 * token, refreshToken, expiryDate and refreshTokenCount fields, and the first three then load user
 * info into userId, avatar, userMobile and userName. The list syncs upsert server items into
 * ORMLite tables under one updateDate stamp and then delete older rows for the same scope, with
 * the current city code setting the scope.
 */
package com.syrifen.cloudcard.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.Constants;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.table.Advertisement;
import com.syrifen.cloudcard.api.table.AllAppData;
import com.syrifen.cloudcard.api.table.AppConfigData;
import com.syrifen.cloudcard.api.table.City;
import com.syrifen.cloudcard.api.table.CityCardPicData;
import com.syrifen.cloudcard.api.table.MessageData;
import com.syrifen.cloudcard.api.table.NoticeData;
import com.syrifen.cloudcard.base.api.okhttp3.MediaType;
import com.syrifen.cloudcard.base.api.okhttp3.MultipartBody;
import com.syrifen.cloudcard.base.api.okhttp3.RequestBody;
import com.syrifen.cloudcard.base.api.retrofit2.Call;
import com.syrifen.cloudcard.base.api.retrofit2.Callback;
import com.syrifen.cloudcard.base.api.retrofit2.Response;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.biz.rest.RestUtil;
import com.syrifen.cloudcard.biz.rest.json.AppModule;
import com.syrifen.cloudcard.biz.rest.json.Auth2;
import com.syrifen.cloudcard.biz.rest.json.ServiceRespond;
import com.syrifen.cloudcard.biz.utils.CommonUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ut.device.UTDevice;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * rest 接口实现类
 */
public class RestImpl extends RestUtil {

    /**
     * Holds total_count from the last getAnnouncements response that parsed cleanly.
     * getAnnouncementTotal returns it, and it stays 0 until such a response arrives.
     */
    private int mNoticeTotal;
    /**
     * The package version is read lazily on first use by getTabs, getAllModules, getAppSearch and
     * getModules, then reused; each of those requests sends it alongside the literal "3".
     */
    private String mAppVersion;

    /**
     * Device id, model and OS version are read once at construction. login sends them as
     * device_id, device_name and device_os.
     */
    private String mDevId;
    private String mDevName;
    private String mDeviceOs;

    /**
     * Hands the context and both build strings to RestUtil first, then reads the device identity
     * values that login needs later.
     */
    public RestImpl(Context context, String baseBuild, String build) {
        super(context, baseBuild, build);
        mDevId = UTDevice.getUtdid(context);
        mDevName = CommonUtil.readMobileModel();
        mDeviceOs = CommonUtil.readSysVer();
    }

    /**
     * Returns the string result of postRespond for the current city, or null when there is no
     * result or postRespond throws. The cast sits inside the try, so a non-string result is logged
     * and also ends as null.
     */
    @Override
    public String getAuthInfo() {
        String authInfo = null;
        Call<ServiceRespond> call = service.getAuthInfo(getCityCode(), API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);
        Object result;
        try {
            if ((result = postRespond(respond)) != null)
                authInfo = (String)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
        return authInfo;
    }

    /**
     * Works like getAuthInfo but passes an auth code. When postRespond throws, a raw response code
     * of FAIL1 or FAIL2 is returned unchanged. Any other failure returns null.
     */
    @Override
    public String getAlipayAuth(String authCode) {
        String authStr = null;
        Call<ServiceRespond> call = service.getAlipayAuth(getCityCode(), authCode, API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);
        Object result;
        try {
            if ((result = postRespond(respond)) != null)
                authStr = (String)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            // serviceSend can return null, for example when a successful response has no body, so
            // this guard comes before the code is read.
            if (respond == null)
                return null;
            if ("FAIL1".equals(respond.code))
                return "FAIL1";
            if ("FAIL2".equals(respond.code))
                return "FAIL2";
        }
        return authStr;
    }

    /**
     * Caches the uuid in the inherited mAlipayUuid. With getNew false and a cached value present,
     * no request is made. getNew true forces a request, and a failed request returns null without
     * clearing the earlier cache.
     */
    @Override
    public String getAlipayUuid(boolean getNew) {
        if (!getNew && mAlipayUuid != null)
            return mAlipayUuid;
        String authStr = null;
        Call<ServiceRespond> call = service.getAlipayUuid();
        ServiceRespond respond = serviceSend(call);
        Object result;
        try {
            if ((result = postRespond(respond)) != null)
                authStr = (String)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }

        // Only a non-null result replaces mAlipayUuid, so a failed refresh keeps the old value for
        // later calls that pass getNew false.
        if (authStr != null) {
            mAlipayUuid = authStr;
            return mAlipayUuid;
        }else {
            return authStr;
        }
    }

    /**
     * A missing mobile key returns PARAM_ERR without sending anything. type defaults to the string
     * "1". A sent request returns SUCCESS, the server message, or a fixed fallback text when the
     * message is empty. No response, or an exception, returns UNKNOWN_ERR.
     */
    @Override
    public String sendSMS(JSONObject json) {
        String result = null;
        if (json == null)
            json = new JSONObject();

        if (!json.containsKey("type"))
        {
            json.put("type", "1");
        }
        if (!json.containsKey("mobile"))
        {
            Log.e("RestUtil", "need mobile");
            result = "PARAM_ERR";
        }else {
            String mobile = json.getString("mobile");
            String type = json.getString("type");
            Call<ServiceRespond> call = service.sendSMS(mobile, type, API.SYSTEM_ID);
            ServiceRespond respond = serviceSend(call);
            if (respond != null) {
                try {
                    // The value from postRespond is not used here. If it throws, the result
                    // becomes UNKNOWN_ERR; otherwise respond's own code and message decide the
                    // result.
                    postRespond(respond);
                    // A null code would throw inside this try, so it also ends as UNKNOWN_ERR.
                    if (respond.getCode().equals("SUCCESS")) {
                        result = respond.code;
                    } else if (respond.getMsg() != null && !respond.getMsg().isEmpty()) {
                        result = respond.getMsg();
                    } else {
                        result = "短信发送失败！";
                    }
                } catch (Exception e) {
                    Log.w("RestUtil", "Respond Exception", e);
                    result = "UNKNOWN_ERR";
                }
            }else {
                result = "UNKNOWN_ERR";
            }
        }
        return result;
    }

    /**
     * Requires a content key and otherwise returns PARAM_ERR. The JSON is sent as given, and the
     * raw response code is returned whatever postRespond yields. UNKNOWN_ERR is returned only when
     * serviceSend produced no response.
     */
    @Override
    public String commitFeed(JSONObject json) {
        String result = null;

        if (json == null)
            json = new JSONObject();

        if (!json.containsKey("content"))
        {
            result = "PARAM_ERR";
        }else {
            Call<ServiceRespond> call = service.commitFeed(json);
            ServiceRespond respond = serviceSend(call);

            Object res;
            try {
                if ((res = postRespond(respond)) != null && !res.equals("")) {
                    JSONObject jobj = (JSONObject)res;
                }
            } catch (Exception e) {
                Log.w("RestUtil", "Respond Exception", e);
            }
            // The code comes straight from respond, so a failing postRespond does not change what
            // the caller receives.
            if (respond != null) {
                Log.i("serviceRespond==",respond.toString());
                result = respond.code;
            }
            else
                result = "UNKNOWN_ERR";
        }
        return result;
    }

    /**
     * Sends the parameter map with a signature; a null map is sent as an empty one. Returns the
     * data object as JSON text when the code is SUCCESS, and otherwise the server message or FAIL.
     * If postRespond throws, the message or FAIL is returned at once.
     */
    @Override
    public String feedRecord(Map<String, String> params, String signature) {
        String sRet = null;
        if (params == null) {
            params = new HashMap<>();
        }
        Call<ServiceRespond> call = service.feedRecord(params, signature, API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);
        Object result;
        JSONObject jresult = null;

        try {
            if ((result = postRespond(respond)) != null && !result.equals(""))
                jresult = (JSONObject)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            sRet = respond.getMsg() != null ? respond.getMsg() : "FAIL";
            return sRet;
        }
        // The code check happens only when a data object arrived. SUCCESS with a null or
        // empty-string result therefore returns null rather than NO_DATA.
        if (jresult != null) {
            if (respond.code.equals("SUCCESS")) {
                sRet = jresult != null && !jresult.equals("") ? jresult.toJSONString() : "NO_DATA";
            } else {
                sRet = respond.getMsg() != null ? respond.getMsg() : "FAIL";
            }
        }
        return sRet;
    }

    /**
     * Posts the JSON as a prepared body and discards the outcome. Failures only reach the log, and
     * a null argument is sent as an empty object.
     */
    @Override
    public void alipayauth(JSONObject json) {
        if (json == null)
            json = new JSONObject();
        Call<ServiceRespond> call = service.alipayauth(prepareBody(json));
        ServiceRespond respond = serviceSend(call);
        try {
            postRespond(respond);
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
    }

    /**
     * Returns the string result when there is one, otherwise the server message, otherwise
     * UNKNOWN_ERR. A result and an error message therefore both arrive as plain strings.
     */
    @Override
    public String alipayAuth() {
        String authStr = null;
        Call<ServiceRespond> call = service.alpayAuth();
        ServiceRespond respond = serviceSend(call);
        Object result;
        try {
            if ((result = postRespond(respond)) != null)
                authStr = (String)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
        if (authStr == null) {
            if (respond != null && respond.getMsg() != null) {
                authStr = respond.getMsg();
            } else {
                authStr = "UNKNOWN_ERR";
            }
        }
        return authStr;
    }

    /**
     * Exchanges an auth code for tokens. A non-empty access_token is stored with refresh_token and
     * an expiry, refreshTokenCount is reset, and the profile is loaded through getuserinfo1. The
     * method returns SUCCESS only if that profile call returns data. A data object without a token
     * comes back as its JSON text, and no tokens are stored.
     */
    @Override
    public String alipayAuthBack(String authCode) {
        Call<ServiceRespond> call = service.alipayAuthBack(authCode);
        ServiceRespond respond = serviceSend(call);
        Object result;
        JSONObject jresult = null;
        try {
            if ((result = postRespond(respond)) != null && !result.equals(""))
                jresult = (JSONObject)result;
            // A null or empty-string result returns early and leaves the token fields untouched.
            // The message is appended to UNKNOWN_ERR, so a message of "expired" gives
            // UNKNOWN_ERRexpired.
            if (jresult == null) {
                if (respond.getMsg() != null)
                    return "UNKNOWN_ERR" + respond.getMsg();
                else
                    return "UNKNOWN_ERR";
            }else {
                if (jresult.getString("access_token") != null
                        && !jresult.getString("access_token").equals("")
                        )
                {
                    token = (String)jresult.get("access_token");
                    refreshToken = jresult.getString("refresh_token");
                    // expires_in is treated as seconds. For example, 7200 gives an absolute
                    // deadline of now plus 7,200,000 ms, which checkRefreshToken and serviceSend
                    // compare with the current time.
                    expiryDate = System.currentTimeMillis() + jresult.getLong("expires_in") * 1000;
                    refreshTokenCount = 0;
                    // Runs after the tokens are stored. If it returns null, control leaves the if
                    // and reaches the clearing block below, so the new tokens are discarded.
                    JSONObject userinfo1 = getuserinfo1(null);
                    if (userinfo1 != null)
                        return "SUCCESS";
                } else {
                    return jresult.toJSONString();
                }
            }
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
        // Reached after an exception or when the profile could not be loaded. All four token
        // fields are reset here, and the zero expiryDate counts as already expired for
        // checkRefreshToken.
        token = "";
        refreshToken = "";
        expiryDate = 0;
        refreshTokenCount = 0;
        return "UNKNOWN_ERR";
    }

    /**
     * Handles tokens the same way as alipayAuthBack, but loads the profile through getuserinfo and
     * returns its string: SUCCESS or the server message. On failure the token fields are not
     * cleared here. A missing result or a missing access_token returns the server message or
     * UNKNOWN_ERR.
     */
    @Override
    public String alpayBindPhone(JSONObject json) {
        if (json == null)
            json = new JSONObject();
        Call<ServiceRespond> call = service.alpayBindPhone(json);
        ServiceRespond respond = serviceSend(call);
        Object result;
        JSONObject jresult = null;
        try {
            if ((result = postRespond(respond)) != null && !result.equals(""))
                jresult = (JSONObject)result;
            if (jresult == null) {
                if (respond.getMsg() != null)
                    return respond.getMsg();
                else
                    return "UNKNOWN_ERR";
            }else {
                if (jresult.getString("access_token") != null
                        && !jresult.getString("access_token").equals("")
                        )
                {
                    token = (String)jresult.get("access_token");
                    refreshToken = jresult.getString("refresh_token");
                    expiryDate = System.currentTimeMillis() + jresult.getLong("expires_in") * 1000;
                    refreshTokenCount = 0;
                    String sRet = getuserinfo(null);
                    if (sRet.equals("SUCCESS")) {
                        sRet = "SUCCESS";
                    }
                    return sRet;
                }
                else {
                    if (respond.getMsg() != null)
                        return respond.getMsg();
                    else
                        return "UNKNOWN_ERR";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "UNKNOWN_ERR";
    }

    /**
     * Sends the registration JSON and returns respond.code after conventCode has processed the
     * response. Any exception in that step, including one from reading the code of a null
     * response, gives UNKNOWN_ERR.
     */
    @Override
    public String register(JSONObject json) {
        if (json == null)
            json = new JSONObject();
        Call<ServiceRespond> call = service.register(json);
        ServiceRespond respond = serviceSend(call);

        String result;

        try {
            conventCode(respond);
            result = respond.code;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            result = "UNKNOWN_ERR";
        }
        return result;
    }

    /**
     * Skips postRespond and reads the data field directly, but only when the code is the string
     * "0". Any other code, or no response, returns null.
     */
    @Override
    public String checkUser(String mobiOrUsername) {
        String uuid = null;
        Call<ServiceRespond> call = service.checkUser(mobiOrUsername, API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);

        if (respond != null && "0".equals(respond.code)) {
            uuid = (String)respond.getData();
        }
        return uuid;
    }

    /**
     * Clears the old tokens and the base URL's cookies before sending, so an unsuccessful attempt
     * leaves no earlier session in place. Uses execute directly instead of serviceSend. Any
     * non-2xx status returns a fixed text, and an IOException returns UNKNOWN_ERR.
     */
    @Override
    public String login(JSONObject json) {
        token = null;
        refreshToken = null;
        // Dropping cookies first keeps a previous session's cookies from being sent with this
        // login request.
        clearCookie(MyRestApplication.getInstance().getApplicationContext(), getBaseUrl());
        if (json == null)
            json = new JSONObject();
        if (!json.containsKey("auth_type"))
            json.put("auth_type", "");
        // These six keys are always overwritten with values from this client, so caller values for
        // them are discarded. Only auth_type keeps a value the caller supplied, and it defaults to
        // an empty string.
        json.put("city_code", getCityCode());
        json.put("app_id", getAppPackageName());
        json.put("app_version", getAppPackageInfoVersion());
        json.put("device_id", mDevId);
        json.put("device_name", mDevName);
        json.put("device_os", mDeviceOs);
        Call<Auth2> call = service.login(json);
        try {
            Response<Auth2> response = call.execute();
            if (response.isSuccessful()) {
                Auth2 authInfo = response.body();
                if (authInfo != null) {
                    // Auth2 uses "0" for success, while ServiceRespond bodies elsewhere use
                    // SUCCESS. Even with "0", an empty access token is treated as failure, and the
                    // server message or a fixed text is returned.
                    if (authInfo.getCode().equals("0"))
                    {
                        token = authInfo.getAccess_token();
                        refreshToken = authInfo.getRefresh_token();
                        expiryDate = System.currentTimeMillis() + authInfo.getExpires_in() * 1000;
                        refreshTokenCount = 0;
                        if (token == null || token.equals("")) {
                            if (authInfo.getMessage() != null) {
                                return authInfo.getMessage();
                            } else {
                                return "接口未返回！";
                            }
                        }else {
                            // Tokens are already stored when getuserinfo runs. They stay stored if
                            // it returns a message instead of SUCCESS, and that message is passed
                            // to the caller.
                            String sRet = getuserinfo(null);
                            if ("SUCCESS".equals(sRet)) {
                                sRet = "SUCCESS";
                            }
                            return sRet != null ? sRet : "UNKNOWN_ERR";
                        }
                    }else if (authInfo.getMessage() != null) {
                        return authInfo.getMessage();
                    } else {
                        return "接口未返回！";
                    }
                }else {
                    return "UNKNOWN_ERR";
                }
            }else {
                // Any non-2xx status lands here regardless of its value and returns this fixed
                // text.
                return "服务器迷路了，我们正在为它导航";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "UNKNOWN_ERR";
    }

    /**
     * The json argument is ignored. The request is enqueued and its outcome only logged, so the
     * caller does not wait and no local state changes here. logout() clears local state right
     * after calling this.
     */
    @Override
    public void logout(JSONObject json) {
        Call<ServiceRespond> call = service.logout();
        call.enqueue(new Callback<ServiceRespond>() {
            @Override
            public void onResponse(Call<ServiceRespond> call, Response<ServiceRespond> response) {
                Log.i("RestUtil", "logout " + response);
             }

            @Override
            public void onFailure(Call<ServiceRespond> call, Throwable t) {
                Log.w("RestUtil", "logout onFailure", t);
            }
        });
    }

    /**
     * Returns SUCCESS or the server message only when a non-empty data object came back. Otherwise
     * it returns null, including when postRespond throws.
     */
    @Override
    public String changePassword(JSONObject json) {
        String result = null;
        if (json == null)
            json = new JSONObject();

        Call<ServiceRespond> call = service.changePassword(json);
        ServiceRespond respond = serviceSend(call);

        Object res;
        JSONObject jresult = null;
        try {
            if ((res = postRespond(respond)) != null && !res.equals(""))
                jresult = (JSONObject)res;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
        if (jresult != null) {
            if (respond.code.equals("SUCCESS")) {
                result = respond.code;
            }else if (respond.getMsg() != null) {
                result = respond.getMsg();
            }
        }
        return result;
    }

    /**
     * Unlike changePassword, the result does not depend on data. It is SUCCESS from the code, else
     * the server message, else null. FAIL is returned when postRespond throws.
     */
    @Override
    public String password(JSONObject json) {
        String result = null;
        if (json == null)
            json = new JSONObject();

        Call<ServiceRespond> call = service.password(json);
        ServiceRespond respond = serviceSend(call);

        Object res;
        JSONObject jresult = null;
        try {
            if ((res = postRespond(respond)) != null && !res.equals(""))
                jresult = (JSONObject)res;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            return "FAIL";
        }
        if (respond.code.equals("SUCCESS")) {
            result = respond.code;
        }else if (respond.getMsg() != null) {
            result = respond.getMsg();
        }
        return result;
    }

    /**
     * Fetches the profile. On SUCCESS with data it fills the inherited user fields, persists them
     * with saveUserLogin and returns SUCCESS. An exception or any other outcome returns
     * respond.msg, which may be null.
     */
    @Override
    public String getuserinfo(JSONObject json) {
        String result = null;
        Call<ServiceRespond> call = service.getUserInfo();
        ServiceRespond respond = serviceSend(call);

        Object res;
        JSONObject jresult = null;
        try {
            if ((res = postRespond(respond)) != null && !res.equals(""))
                jresult = (JSONObject)res;
        } catch (Exception e) {
            Log.w("RestUtil", "getUserInfo Exception", e);
            return respond != null ? respond.msg : null;
        }
        // The code is checked before the data is used, so data that arrives with an error code is
        // ignored and only the message is returned.
        if (respond.code.equals("SUCCESS")) {
            if (jresult != null) {
                Log.d("RestUtil", "getUserInfo " + jresult.toJSONString());
                // userId falls back to id, then to username
                userId = jresult.getString("user_id");
                if (TextUtils.isEmpty(userId))
                    userId = jresult.getString("id");
                if (TextUtils.isEmpty(userId))
                    userId = jresult.getString("username");
                avatar = jresult.getString("avatar");
                userMobile = jresult.getString("mobile");
                userName = jresult.getString("username");
                // Mobile falls back to username. For example, a profile with an empty mobile and
                // username u123 leaves userMobile as u123.
                if (TextUtils.isEmpty(userMobile))
                    userMobile = userName;
                // Called only after every user field is assigned, so whatever it persists sees the
                // new values.
                saveUserLogin();
                result = "SUCCESS";
            }else
                result = respond.msg;
        }else
            result = respond.msg;
        return result;
    }

    /**
     * Fills the same fields as getuserinfo but does not check the response code. It returns the
     * profile object itself, or null. alipayAuthBack uses the null result to decide failure.
     */
    @Override
    public JSONObject getuserinfo1(JSONObject json) {
        Call<ServiceRespond> call = service.getUserInfo();
        ServiceRespond respond = serviceSend(call);

        Object res;
        JSONObject jresult = null;
        try {
            if ((res = postRespond(respond)) != null && !res.equals(""))
                jresult = (JSONObject)res;
        } catch (Exception e) {
            Log.w("RestUtil", "getUserInfo Exception", e);
        }
        if (jresult != null) {
            Log.d("RestUtil", "getUserInfo " + jresult.toJSONString());
            userId = jresult.getString("user_id");
            if (TextUtils.isEmpty(userId))
                userId = jresult.getString("id");
            if (TextUtils.isEmpty(userId))
                userId = jresult.getString("username");
            avatar = jresult.getString("avatar");
            userMobile = jresult.getString("mobile");
            userName = jresult.getString("username");
            if (TextUtils.isEmpty(userMobile))
                userMobile = userName;
            saveUserLogin();
        }else
            jresult = null;
        return jresult;
    }

    /**
     * Sends the update as a prepared body and ignores the outcome; the local user fields are not
     * refreshed here.
     */
    @Override
    public void updateuserinfo(JSONObject json) {
        if (json == null)
            json = new JSONObject();
        Call<ServiceRespond> call = service.updateuserinfo(prepareBody(json));
        ServiceRespond respond = serviceSend(call);
        try {
            postRespond(respond);
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
    }

    /**
     * Sends the request and drops the result; nothing is stored or returned.
     */
    @Override
    public void feedbackList(JSONObject json) {
        if (json == null)
            json = new JSONObject();
        Call<ServiceRespond> call = service.feedbackList(prepareBody(json));
        ServiceRespond respond = serviceSend(call);
        try {
            postRespond(respond);
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
    }

    /**
     * Same send-and-discard pattern as feedbackList, with a separate endpoint.
     */
    @Override
    public void feedbackPush(JSONObject json) {
        if (json == null)
            json = new JSONObject();
        Call<ServiceRespond> call = service.feedbackPush(prepareBody(json));
        ServiceRespond respond = serviceSend(call);
        try {
            postRespond(respond);
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
    }

    /**
     * Upserts each message into MessageData, matched by the current userId and messageId. Rows are
     * never deleted here. A server-side deletion is mirrored through the use flag instead. A
     * SQLException on one message skips that message and the loop continues.
     */
    @Override
    public void messageList(JSONObject json) {
        if (json == null)
            json = new JSONObject();
        Call<ServiceRespond> call = service.messageList(prepareBody(json));
        ServiceRespond respond = serviceSend(call);

        Object res;
        JSONArray ja = null;
        try {
            if ((res = postRespond(respond)) != null)
                ja = (JSONArray)res;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
        if (ja != null && ja.size() > 0) {
            for (int i = 0; i < ja.size(); i ++) {
                try {
                    JSONObject jo = ja.getJSONObject(i);
                    Dao<MessageData, Integer> dao = Install.getDatabaseHelper().getMessageDataDao();
                    QueryBuilder<MessageData, Integer> builder = dao.queryBuilder();
                    // Only the first match is edited, so extra rows with the same userId and
                    // messageId stay as they are.
                    builder.limit(1L);
                    builder.where().eq("userId", userId)
                            .and().eq("messageId", jo.getString("messageId"));
                    List<MessageData> items = builder.query();
                    if (items != null && items.size() > 0) {
                        MessageData item = items.get(0);
                        item.setContent(jo.getString("content"));
                        item.setMessageId(jo.getString("messageId"));
                        item.setTitle(jo.getString("title"));
                        item.setMessageType(jo.getString("messageType"));
                        item.setUpdateTime(parseDate(jo.getString("gmtCreate")));
                        // getLong returns a boxed value. A missing gmtDeleted gives null, and
                        // equals returns false for it, so that message is stored as NOT_USE.
                        item.setUse(Constants.GMT_NOT_DELETED.equals(jo.getLong("gmtDeleted")) ? Constants.USE : Constants.NOT_USE);
                        int n = dao.update(item);
                        Log.i("RestUtil", "update " + n + " " + item.toString());
                    }else {
                        MessageData item = new MessageData();
                        item.setUserId(userId);
                        item.setContent(jo.getString("content"));
                        item.setMessageId(jo.getString("messageId"));
                        item.setTitle(jo.getString("title"));
                        item.setMessageType(jo.getString("messageType"));
                        item.setUpdateTime(parseDate(jo.getString("gmtCreate")));
                        item.setUse(Constants.GMT_NOT_DELETED.equals(jo.getLong("gmtDeleted")) ? Constants.USE : Constants.NOT_USE);
                        int n = dao.create(item);
                        Log.i("RestUtil", "create " + n + " " + item.toString());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Accepts epoch digits or yyyy-MM-dd HH:mm:ss text. A digit value below the threshold is
     * scaled to milliseconds: 1600000000 becomes 1600000000000, while 1600000000000 is kept as is.
     * Text is parsed in the device's default time zone, and text that does not parse yields null.
     */
    private Date parseDate(String s) {
        Date date;
        if (TextUtils.isDigitsOnly(s)) {
            long d = Long.parseLong(s);
            if (d < 1514736000000l) // 2018-01-01 00:00:00 UTC+8, smaller values are taken as seconds
                d *= 1000;
            date = new Date(d);
        }else {
            // The default date instance is cast to SimpleDateFormat, and its locale pattern is
            // replaced with the fixed server pattern before parsing.
            SimpleDateFormat dateFormat = (SimpleDateFormat)DateFormat.getDateInstance();
            dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
            try {
                date = dateFormat.parse(s);
            } catch (ParseException e) {
                e.printStackTrace();
                date = null;
            }
        }
        return date;
    }

    /**
     * Returns only the aliUserId field of the data object. With no data object, reading the field
     * throws inside the try, and the result is logged and null.
     */
    @Override
    public String getAuthTokenAndUserId(JSONObject json) {
        String aliuserId = null;
        if (json == null)
            json = new JSONObject();
        Call<ServiceRespond> call = service.getAuthTokenAndUserId(prepareBody(json));
        ServiceRespond respond = serviceSend(call);

        Object res;
        JSONObject jresult = null;
        try {
            if ((res = postRespond(respond)) != null && !res.equals(""))
                jresult = (JSONObject)res;
            aliuserId = jresult.getString("aliUserId");
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
        return aliuserId;
    }

    /**
     * Exchanges a refresh token using execute instead of serviceSend. Code "0" stores and persists
     * new tokens and returns the new access token. Code 1004, any other body code, or an empty
     * body calls setLogout and returns null. HTTP 500 clears cookies and HTTP 401 calls setLogout;
     * the final check after the try then decides the return value.
     */
    @Override
    public String refreshToken(String refresh_token) {
        String newToken = null;

        JSONObject json = new JSONObject();
        json.put("refresh_token", refresh_token);
        Call<Auth2> call = service.refreshToken(json);

        // Set for network failures only, so a transient outage keeps the current token instead of
        // logging the user out.
        boolean bIOErr = false;
        try {
            Response<Auth2> response = call.execute();
            if (response.isSuccessful()) {
                Auth2 authInfo = response.body();
                if (authInfo != null) {
                    // "0".equals accepts a null code, which then reaches the unknown-code branch
                    // and logs out.
                    if ("0".equals(authInfo.getCode()))
                    {
                        token = authInfo.getAccess_token();
                        refreshToken = authInfo.getRefresh_token();
                        expiryDate = System.currentTimeMillis() + authInfo.getExpires_in() * 1000;
                        refreshTokenCount = 0;
                        saveUserLogin();
                        newToken = token;
                        Log.w("RestUtil", "refresh token success");
                    } else if ("1004".equals(authInfo.getCode())) {
                        refreshTokenCount = 0;
                        Log.w("RestUtil", "refresh token 1004");
                        setLogout();
                        return newToken;
                    } else {
                        refreshTokenCount = 0;
                        Log.w("RestUtil", "refresh token fail code unknown");
                        setLogout();
                        return newToken;
                    }
                }else
                {
                    setLogout();
                    Log.w("RestUtil", "refresh token null");
                    return newToken;
                }
            }else {
                // For non-2xx statuses, 500 clears cookies and 401 logs out. Other statuses do
                // nothing here and fall through to the token check after the try.
                if (response.code() == 500)
                {
                    Log.w("RestUtil", "INTER_ERR  500,clearCookie");
                    clearCookie(MyRestApplication.getInstance().getApplicationContext(), getBaseUrl());
                } else if (response.code() == 401) {
                    Log.w("RestUtil", "INTER_ERR  401 ,set logout");
                    setLogout();
                }
            }
        }
        catch (SocketTimeoutException e)
        {
            bIOErr = true;
            Log.w("RestUtil", "Respond SocketTimeoutException", e);
        }
        catch (ConnectException e)
        {
            bIOErr = true;
            Log.w("RestUtil", "Respond ConnectException", e);
        }
        catch (IOException e) {
            bIOErr = true;
            Log.w("RestUtil", "Respond IOException", e);
        }
        catch (Exception e) {
            // A non-IO failure nulls the token, so the check below always calls setLogout in that
            // case.
            token = null;
            Log.w("RestUtil", "Respond Exception", e);
        }
        // A timeout sets bIOErr, so the current token is returned, even null, and setLogout is
        // skipped. A generic exception leaves token null and bIOErr false, so setLogout runs and
        // null is returned.
        if (bIOErr || token != null)
        {
            newToken = token;
        }else {
            setLogout();
        }
        return newToken;
    }

    /**
     * Syncs the tab list for the current city into AllAppData rows with moduleType app_table.
     * Items are matched by appid, module, city and an optional url. Matches are updated and the
     * rest created, all under one updateDate stamp and ordered by position in the list. Rows of
     * that module and city older than the stamp are then deleted, so entries absent from the
     * response disappear. The method returns false whenever it returns.
     */
    @Override
    public boolean getTabs() {
        if (mAppVersion == null)
            mAppVersion = getAppPackageInfoVersion();
        Call<ServiceRespond> call = service.getTabs("3", mAppVersion, getCityCode(), API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);

        String cityCode = getCityCode();
        // A single stamp is taken before the loop. The later lt(updateDate) delete relies on every
        // row touched in this pass carrying exactly this value.
        Date updateDate = new Date();
        Object result;
        JSONArray items = null;
        int result_count_update = 0;
        int result_count_create = 0;
        try {
            if ((result = postRespond(respond)) != null)
                items = (JSONArray)result;
            // A non-empty list is upserted and then pruned, and an empty list is only pruned. A
            // null list, from a null result or a postRespond exception caught by the outer
            // handler, leaves the table unchanged.
            if (items != null && items.size() > 0) {
                try {
                    Dao<AllAppData, Integer> dao = Install.getDatabaseHelper().getDao(AllAppData.class);
                    for (int i = 0 ; i < items.size(); i++) {

                        JSONObject jo = items.getJSONObject(i);
                        try {
                            QueryBuilder<AllAppData, Integer> builder = dao.queryBuilder();
                            builder.limit(1L);
                            String url = jo.getString("url");
                            Where<AllAppData, Integer> where = builder.where()
                                    .eq("appId", jo.getString("appid"))
                                    .and().eq("moduleType", "app_table")
                                    .and().eq("cityCode", cityCode);
                            // url narrows the match only when present. Two entries with the same
                            // appid but different urls get separate rows, while an entry without a
                            // url matches any row for that appid.
                            if (!TextUtils.isEmpty(url))
                                where.and().eq("url", url);
                            List<AllAppData> items2 = builder.query();
                            // No match creates a new row. A match is updated in place and keeps
                            // its database id.
                            if (items2.isEmpty()) {
                                AllAppData item = new AllAppData();
                                item.setUserId(userId);
                                item.setAttach(jo.toString());
                                item.setUpdateDate(updateDate);
                                item.setAppId(jo.getString("appid"));
                                item.setDesc(jo.getString("name"));
                                item.setUrl(jo.getString("url"));
                                item.setImage(jo.getString("icon"));
                                item.setType(jo.getString("type"));
                                item.setModuleType("app_table");
                                // sort is the position in the response, so the third item gets 2
                                // and the server order is kept.
                                item.setSort(i);
                                item.setCityCode(cityCode);
                                item.setUse(Constants.USE);
                                long n = dao.create(item);
                                result_count_create += n;
                            }else {
                                AllAppData item = items2.get(0);
                                item.setAttach(jo.toString());
                                item.setUpdateDate(updateDate);
                                item.setUserId(userId);
                                item.setAppId(jo.getString("appid"));
                                item.setDesc(jo.getString("name"));
                                item.setUrl(jo.getString("url"));
                                item.setImage(jo.getString("icon"));
                                item.setType(jo.getString("type"));
                                item.setModuleType("app_table");
                                item.setSort(i);
                                item.setCityCode(cityCode);
                                item.setUse(Constants.USE);
                                long n = dao.update(item);
                                result_count_update += n;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after the loop even if some items failed. A failed item's row keeps its
                    // older stamp and is removed here.
                    DeleteBuilder<AllAppData, Integer> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().eq("moduleType", "app_table")
                            .and().eq("cityCode", cityCode)
                            .and().lt("updateDate", updateDate);
                    long n = deleteBuilder.delete();
                    Log.i("RestUtil", "delete " + n);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                Log.i("RestUtil", "updateCount= " + result_count_update + " createCount= " + result_count_create);
            }else if (items != null && items.size() == 0) {
                try {
                    Dao<AllAppData, Integer> dao = Install.getDatabaseHelper().getDao(AllAppData.class);
                    DeleteBuilder<AllAppData, Integer> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().eq("moduleType", "app_table")
                            .and().eq("cityCode", cityCode)
                            .and().lt("updateDate", updateDate);
                    int n = deleteBuilder.delete();
                    Log.i("RestUtil", "delete " + n);
                } catch (Exception e) {
                    Log.e("RestUtil", e);
                }
            }

        }catch (Exception e)
        {
            Log.e("RestUtil", e);
        }
        return false;
    }

    /**
     * Returns redirectUrl from the data object for the given type and the current city, or null
     * when there is no object or an exception occurs.
     */
    @Override
    public String busCardDetailUrl(String type) {
        String url = null;
        Call<ServiceRespond> call = service.busCardDetailUrl(type, getCityCode(), API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);

        Object result;
        JSONObject jresult = null;
        try {
            if ((result = postRespond(respond)) != null && !result.equals(""))
                jresult = (JSONObject)result;
            if (jresult != null)
                url = jresult.getString("redirectUrl");
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
        return url;
    }

    /**
     * Returns the raw response code whatever postRespond yields, or UNKNOWN_ERR when there is no
     * response. type defaults to the integer 2, which getString reads as "2". A missing mobile or
     * sms_code is sent as null rather than rejected.
     */
    @Override
    public String checkSmsCode(JSONObject json) {
        String result = null;
        if (json == null)
            json = new JSONObject();
        if (!json.containsKey("type"))
        {
            json.put("type", 2);
        }
        String mobile = json.getString("mobile");
        String code = json.getString("sms_code");
        String type = json.getString("type");
        Call<ServiceRespond> call = service.checkSmsCode(mobile, code, type, API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);
        Object res;
        JSONObject jresult = null;
        try {
            if ((res = postRespond(respond)) != null && !res.equals(""))
                jresult = (JSONObject)postRespond(respond);
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
        result = respond != null ? respond.code : "UNKNOWN_ERR";
        return result;
    }

    /**
     * Fires the server logout asynchronously, then clears local login state at once without
     * waiting for the reply.
     */
    @Override
    public void logout() {
        logout(null);
        setLogout();
    }

    /**
     * Syncs adverts of the given type, "1" by default, for the current city into Advertisement
     * rows matched by city and adId. Returns false only when postRespond throws. SQL errors are
     * logged and the method still returns true.
     */
    @Override
    public boolean getAdList(String type) {
        int result_count_update = 0;
        int result_count_create = 0;
        if (type == null)
            type = "1";
        Call<ServiceRespond> call = service.getAdList(getCityCode(), type, null);
        ServiceRespond respond = serviceSend(call);

        Object result;
        JSONArray items = null;
        Date updateDate = new Date();
        String cityCode = getCityCode();
        try {
            if ((result = postRespond(respond)) != null)
                items = (JSONArray)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            return false;
        }
        // There is no per-item try here, unlike getTabs, so a SQLException stops the loop and
        // skips the stale delete below.
        if (items != null && items.size() > 0) {
            try {
                Dao<Advertisement, Integer> dao = Install.getDatabaseHelper().getDao(Advertisement.class);
                for (int i = 0; i < items.size(); i++) {
                    JSONObject jo = items.getJSONObject(i);
                    QueryBuilder<Advertisement, Integer> builder = dao.queryBuilder();
                    builder.limit(1L);
                    builder.where().eq("cityCode", cityCode)
                            .and().eq("adId", jo.getString("id"));
                    List<Advertisement> items2 = builder.query();
                    if (items2.isEmpty()) {
                        Advertisement item = new Advertisement();
                        item.setUserId(userId);
                        item.setCityCode(cityCode);
                        item.setTag(jo.getString("name"));
                        item.seAdId(jo.getString("id"));
                        item.setImage(jo.getString("pic_url"));
                        item.setUrl(jo.getString("redi_url"));
                        item.setType(jo.getString("type"));
                        item.setUse(Constants.USE);
                        item.setUpdateTime(updateDate);
                        int n = Install.getDatabaseHelper().getDao(Advertisement.class).create(item);
                        result_count_create += n;
                    }else {
                        // On update, the existing row's userId is left as it was; only new rows
                        // take the current userId.
                        Advertisement item = items2.get(0);
                        item.setCityCode(cityCode);
                        item.setTag(jo.getString("name"));
                        item.seAdId(jo.getString("id"));
                        item.setImage(jo.getString("pic_url"));
                        item.setUrl(jo.getString("redi_url"));
                        item.setType(jo.getString("type"));
                        item.setUse(Constants.USE);
                        item.setUpdateTime(updateDate);
                        int n = Install.getDatabaseHelper().getDao(Advertisement.class).update(item);
                        result_count_update += n;
                    }
                }
                // The stale delete filters by city and time only, so rows of any ad type not
                // refreshed in this call are removed for that city.
                DeleteBuilder builder = dao.deleteBuilder();
                builder.where().eq("cityCode", cityCode)
                        .and().lt("updateDate", updateDate);
                long n = builder.delete();
            } catch (SQLException e) {
                Log.e("RestUtil", e);
            }
        }else if (items != null && items.size() == 0) {
            Log.i("RestUtil", "updateCount= " + result_count_update  + " createCount= " + result_count_create);
            try {
                Dao<Advertisement, Integer> dao = Install.getDatabaseHelper().getDao(Advertisement.class);
                DeleteBuilder builder = dao.deleteBuilder();
                builder.where().eq("cityCode", cityCode)
                        .and().lt("updateDate", updateDate);
                long n = builder.delete();
                Log.i("RestUtil", "delete " + n);
            }catch (SQLException e) {
                Log.e("RestUtil", e);
            }
        }
        return true;
    }

    /**
     * Sends a prepared body and discards the response; callers get nothing back from this call.
     */
    @Override
    public void getAppInfo(JSONObject json) {
        if (json == null)
            json = new JSONObject();
        Call<ServiceRespond> call = service.getApp(prepareBody(json));
        ServiceRespond respond = serviceSend(call);
        try {
            postRespond(respond);
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
    }

    /**
     * Each list element is cast to File and sent as a multipartFiles part under its own file name.
     * Returns the data array as JSON text on SUCCESS, NO_DATA when the array is absent, and FAIL
     * otherwise or when postRespond throws. An empty list still sends the request, with no parts.
     */
    @Override
    public String uploadFile(JSONObject json, List files) {
        String fileUrl = null;

        MultipartBody.Part[] fileParts = new MultipartBody.Part[files.size()];
        for (int index = 0; index < files.size(); index++) {
            File file = (File) files.get(index);
            RequestBody fileRQ = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("multipartFiles", file.getName(), fileRQ);
            fileParts[index] = part;

        }
        Call<ServiceRespond> call = service.uploadFile(fileParts);
        ServiceRespond respond = serviceSend(call);

        Object result = null;
        JSONArray jsonArray = null;
        try {
            if ((result = postRespond(respond)) != null)
                jsonArray = (JSONArray)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            return "FAIL";
        }
        // The code decides even without data, so SUCCESS with no array gives NO_DATA rather than
        // FAIL.
        if (respond.code.equals("SUCCESS")) {
            fileUrl = jsonArray != null ? jsonArray.toJSONString() : "NO_DATA";
        }else {
            fileUrl = "FAIL";
        }
        return fileUrl;
    }

    /**
     * Refreshes only when expiryDate has passed and isLogin reports a login. An expiryDate of 0,
     * as set after a failed alipayAuthBack, counts as expired.
     */
    @Override
    public void checkRefreshToken() {
        if (expiryDate <= System.currentTimeMillis()) {
            boolean hasLogin = isLogin();
            if (hasLogin) {
                refreshToken(refreshToken);
            }
        }
    }

    /**
     * Prefixes the city code with T0, so city 1234 gives T01234. A null city gives T0null through
     * string concatenation.
     */
    @Override
    public String getCardType() {
        return "T0" + getCityCode();
    }

    @Override
    public String getCardDetailUrl() {
        return null;
    }

    @Override
    public String getAuthToken() {
        return null;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    /**
     * Runs the call and turns every outcome into a ServiceRespond or null. HTTP 401, 403 and 404
     * become UNAUTHORIZED_ERR, FORBIDDEN_ERR and NOT_FOUND_ERR, each with the msg field of the
     * error body's JSON or else the HTTP message. 500 becomes INTER_ERR, and timeouts, connection
     * errors and anything else become TIMEOUT_ERR, CONNECT_ERROR or UNKNOWN_ERR.
     */
    protected ServiceRespond serviceSend(Call<ServiceRespond> call) {
        ServiceRespond respond = null;
        try {
            Response<ServiceRespond> response = call.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    // A successful HTML reply whose final request URL ends with /app-login means
                    // the login page came back instead of data. It is treated as an expired
                    // session: the client logs out and returns LOGIN_EXPIRE.
                    String type = response.headers().get("Content-Type");
                    if (type != null && type.contains("text/html")) {
                        String url = response.raw().request().url().toString();
                        if (url.endsWith("/app-login")) {
                            setLogout();
                            respond = new ServiceRespond();
                            respond.code = "LOGIN_EXPIRE";
                            respond.msg = "login expire";
                            return respond;
                        }
                    }

                    // For an empty successful reply, such as 204 or 205, Retrofit gives a null
                    // body, so respond can be null even on success.
                    respond = response.body();
                }else {
                    String msg = response.message();
                    Log.w("RestUtil", "response unsuccessful " + response.code() + " " + msg);
                    // The error body is read once and kept in errTxt, because an OkHttp response
                    // body can be consumed only once. The status-specific branches below reuse it.
                    String errTxt = null;
                    try {
                        if (response.errorBody() != null && response.errorBody().contentLength() > 0) {
                            String s = response.errorBody().string();
                            errTxt = s;
                            // Only the first 200 characters are logged; errTxt keeps the full
                            // text.
                            if (s.length() > 200)
                                s = s.substring(0, 200);
                            Log.w("RestUtil", "errorBody:" + s);
                        }
                    } catch (Exception e) {
                        Log.e("RestUtil", e);
                    }

                    // errorBody() is touched again below. errTxt is preferred because a body that
                    // has already been read cannot be read a second time.
                    if (response.code() == 401) {
                        respond = new ServiceRespond();
                        respond.code = "UNAUTHORIZED_ERR";
                        if (response.errorBody() != null) {
                            // errTxt is null when contentLength was not positive, for example -1
                            // for an unknown length, so the body is read here as a fallback.
                            String txt = errTxt != null ? errTxt : response.errorBody().string();
                            if (txt != null) {
                                // An exception thrown while parsing reaches the outer Throwable
                                // handler and replaces this result with UNKNOWN_ERR.
                                JSONObject json = JSON.parseObject(txt);
                                if (json != null)
                                {
                                    respond.msg = json.getString("msg");
                                } else {
                                    respond.msg = response.message();
                                }
                            }else {
                                respond.msg = response.message();
                            }
                        }else {
                            respond.msg = response.message();
                        }
                    } else if (response.code() == 403) {
                        respond = new ServiceRespond();
                        if (response.errorBody() != null) {
                            String txt = errTxt != null ? errTxt : response.errorBody().string();
                            if (txt != null) {
                                JSONObject json = JSON.parseObject(txt);
                                if (json != null)
                                {
                                    respond.msg = json.getString("msg");
                                } else {
                                    respond.msg = response.message();
                                }
                            }else {
                                respond.msg = response.message();
                            }
                        }else {
                            respond.msg = response.message();
                        }
                        // The code is set after the message in this branch; the outcome matches
                        // the other status branches.
                        respond.code = "FORBIDDEN_ERR";
                    } else if (response.code() == 500) {
                        respond = new ServiceRespond();
                        respond.code = "INTER_ERR";
                        respond.msg = "服务器迷路了，我们正在为它导航";
                        // With an expired deadline and a logged-in user, refreshToken runs inline,
                        // so this call waits for a second request. The original request is not
                        // retried, and INTER_ERR is still returned.
                        boolean hasLogin = isLogin();
                        boolean isExpired = expiryDate <= System.currentTimeMillis();
                        if (isExpired && hasLogin) {
                            refreshToken(refreshToken);
                        }else {
                            Log.i("RestUtil", "current expiryDate=" + expiryDate);
                        }
                    } else if (response.code() == 404) {
                        respond = new ServiceRespond();
                        respond.code = "NOT_FOUND_ERR";
                        if (response.errorBody() != null) {
                            String txt = errTxt != null ? errTxt : response.errorBody().string();
                            if (txt != null) {
                                JSONObject json = JSON.parseObject(txt);
                                if (json != null)
                                {
                                    respond.msg = json.getString("msg");
                                } else {
                                    respond.msg = response.message();
                                }
                            }else {
                                respond.msg = response.message();
                            }
                        }else {
                            respond.msg = response.message();
                        }
                    }else {
                        // Other statuses produce a response only when the error body reports a
                        // positive length; otherwise respond stays null.
                        if (response.errorBody() != null && response.errorBody().contentLength() > 0) {
                            respond = new ServiceRespond();
                            respond.code = "RESPONSE_UNSUCCESSFUL";
                            if (response.errorBody() != null) {
                                String txt = errTxt != null ? errTxt : response.errorBody().string();
                                if (txt != null) {
                                    JSONObject json = JSON.parseObject(txt);
                                    if (json != null)
                                    {
                                        respond.msg = json.getString("msg");
                                    } else {
                                        respond.msg = response.message();
                                    }
                                }else {
                                    respond.msg = response.message();
                                }
                            }else {
                                respond.msg = response.message();
                            }
                        }
                    }
                }
            }
        }
        catch (SocketTimeoutException e)
        {
            // SocketTimeoutException is an IOException subclass, so this handler must stay ahead
            // of the IOException one to keep TIMEOUT_ERR.
            Log.w("RestUtil", "serviceSend SocketTimeoutException " + e.getLocalizedMessage());
            respond = new ServiceRespond();
            respond.code = "TIMEOUT_ERR";
            respond.msg = e.getLocalizedMessage();
        }
        catch (ConnectException e)
        {
            // ConnectException and plain IOException both map to CONNECT_ERROR; they are split
            // only for their log lines.
            Log.w("RestUtil", "serviceSend ConnectException " + e.getLocalizedMessage());
            respond = new ServiceRespond();
            respond.code = "CONNECT_ERROR";
            respond.msg = e.getLocalizedMessage();
        }
        catch (IOException e) {
            Log.w("RestUtil", "serviceSend IOException", e);
            respond = new ServiceRespond();
            respond.code = "CONNECT_ERROR";
            respond.msg = e.getLocalizedMessage();
        }
        catch (Throwable e) {
            // Catching Throwable means nothing raised inside the try escapes serviceSend,
            // including parse failures and Errors.
            Log.w("RestUtil", "serviceSend Exception", e);
            respond = new ServiceRespond();
            respond.code = "UNKNOWN_ERR";
            respond.msg = e.getLocalizedMessage();
        }
        return respond;
    }

    /**
     * Syncs the full city list into City rows keyed by city_code, which is also stored as sId. The
     * stale delete has no city or type filter, so any City row not refreshed in this pass is
     * removed. Returns false only when postRespond throws.
     */
    @Override
    public boolean getCity(JSONObject json) {
        Call<ServiceRespond> call = service.getCity(API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);

        Object result;
        JSONArray items = null;
        try {
            if ((result = postRespond(respond)) != null)
                items = (JSONArray)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            return false;
        }
        if (items != null && items.size() > 0) {
            try {
                Log.d("RestUtil", "update city dao " + items.size());
                Date updateDate = new Date();
                Dao<City, Integer> dao = Install.getDatabaseHelper().getDao(City.class);

                for (int i = 0; i < items.size(); i++) {
                    JSONObject jo = items.getJSONObject(i);
                    try {
                        QueryBuilder<City, Integer> builder = dao.queryBuilder();
                        builder.limit(1L);
                        builder.where().eq("cityCode", jo.getString("city_code"));
                        List<City> items2 = builder.query();
                        // No match creates a row with the current userId; a match is updated in
                        // place and re-stamped.
                        if (items2.isEmpty()) {
                            City item = new City();
                            item.setUserId(userId);
                            item.setAttach(jo.toJSONString());
                            item.setUpdateDate(updateDate);
                            item.setsId(jo.getString("city_code"));
                            item.setCityCode(jo.getString("city_code"));
                            item.setCityName(jo.getString("city_name"));
                            item.setImage(jo.getString("icon_url"));
                            item.setUse(Constants.USE);
                            long n = dao.create(item);
                            Log.i("RestUtil", "create " + n);
                        } else {
                            City item = items2.get(0);
                            item.setAttach(jo.toJSONString());
                            item.setUpdateDate(updateDate);
                            item.setUserId(userId);
                            item.setsId(jo.getString("city_code"));
                            item.setCityCode(jo.getString("city_code"));
                            item.setCityName(jo.getString("city_name"));
                            item.setImage(jo.getString("icon_url"));
                            item.setUse(Constants.USE);
                            long n = dao.update(item);
                            Log.i("RestUtil", "update " + n + " " + item.getId());
                        }
                    } catch (Exception e) {
                        Log.e("RestUtil", "Exception ", e);
                    }
                }
                // Runs once after all items, so a city whose save failed keeps its old stamp and
                // is deleted here.
                DeleteBuilder builder = dao.deleteBuilder();
                builder.where().lt("updateDate", updateDate);
                long n = builder.delete();
                Log.i("RestUtil", "delete " + n);
            }catch (Exception e) {
                Log.e("RestUtil", "Exception ", e);
            }
        }else if (items != null && items.size() == 0) {
            Log.d("RestUtil", "update city dao " + items.size());
            Date updateDate = new Date();
            try {
                Dao<City, Integer> dao = Install.getDatabaseHelper().getDao(City.class);
                DeleteBuilder builder = dao.deleteBuilder();
                builder.where().lt("updateDate", updateDate);
                long n = builder.delete();
                Log.i("RestUtil", "delete " + n);
            }catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Keeps the code in memory and writes it to SharedPreferences under currentCity using apply,
     * which writes in the background. A null code is ignored.
     */
    public void setCity(String cityCode) {
        if (cityCode != null) {
            mCurrentCity = cityCode;
            Log.d("RestUtil", "setCity ");
            SharedPreferences preferences = MyRestApplication.getInstance().getSharedPreferences();
            SharedPreferences.Editor edit = preferences.edit();
            mCurrentCityName = null;
            String cityName = getCityName();
            if (cityName != null) {
                edit.putString("currentCityName", cityName);
            }
            edit.putString("currentCity", mCurrentCity);
            edit.apply();
        }
    }

    /**
     * Takes the code and name from the City row, keeps both in memory and persists them. A null
     * name leaves any stored currentCityName in place.
     */
    @Override
    public void setCity(City city) {
        if (city != null) {
            mCurrentCity = city.getCityCode();
            Log.d("RestUtil", "setCity ");
            SharedPreferences preferences = MyRestApplication.getInstance().getSharedPreferences();
            SharedPreferences.Editor edit = preferences.edit();
            mCurrentCityName = city.getCityName();
            if (mCurrentCityName != null) {
                edit.putString("currentCityName", mCurrentCityName);
            }
            edit.putString("currentCity", mCurrentCity);
            edit.apply();
        }
    }

    @Override
    public String getCityName() {
        return mCurrentCityName;
    }

    @Override
    public String getCityCode() {
        return mCurrentCity;
    }

    /**
     * Syncs grouped modules into AllAppData. Each response element maps to an AppModule, whose
     * scope_name becomes the moduleType for the rows built from its scope_list entries. Stale rows
     * are pruned per group right after that group is written, so only module types present in the
     * response are pruned. An empty response prunes every module type except app_search for the
     * city.
     */
    @Override
    public void getAllModules(JSONObject json) {
        String cityCode;
        if (json == null)
            cityCode = getCityCode();
        else {
            if (json.containsKey("cityCode"))
                cityCode = json.getString("cityCode");
            else
                cityCode = getCityCode();
        }
        // A cityCode key in json overrides the current city. With neither an override nor a
        // current city, nothing is sent.
        if (TextUtils.isEmpty(cityCode)) {
            Log.e("RestUtil", "cityCode is empty");
            return;
        }
        Object result;
        JSONArray items = null;
        if (mAppVersion == null)
            mAppVersion = getAppPackageInfoVersion();
        Call<ServiceRespond> call = service.getAllModules("3", mAppVersion, cityCode, API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);
        try {
            if ((result = postRespond(respond)) != null)
                items = (JSONArray)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            return;
        }
        Date updateDate = new Date();
        int result_count_create = 0;
        int result_count_update = 0;
        if (items != null && items.size() > 0) {
            try {
                Dao<AllAppData, Integer> dao = Install.getDatabaseHelper().getDao(AllAppData.class);
                for (int i = 0; i < items.size(); i++) {
                    // JSON.toJavaObject maps the element onto AppModule, and scope_name then
                    // serves as the moduleType for every entry in that group.
                    AppModule jo = JSON.toJavaObject(items.getJSONObject(i), AppModule.class);
                    String conf = jo.getScope_name();
                    for (int j = 0; j < jo.getScope_list().size(); j++) {
                    try {
                        AppModule.ScopeListBean item = (AppModule.ScopeListBean) jo.getScope_list().get(j);
                        QueryBuilder<AllAppData, Integer> builder = dao.queryBuilder();
                        builder.limit(1L);
                        String url = item.getUrl();
                        Where<AllAppData, Integer> where = builder.where().eq("appId", item.getAppid())
                                .and().eq("moduleType", conf)
                                .and().eq("cityCode", cityCode);
                        // As in getTabs, url narrows the match only when it is non-empty.
                        if (!TextUtils.isEmpty(url))
                            where.and().eq("url", url);
                        List<AllAppData> items2 = builder.query();
                        if (items2.isEmpty()) {
                            AllAppData item2 = new AllAppData();
                            item2.setUserId(userId);
                            // attach holds the bean's toString output rather than the raw response
                            // object.
                            item2.setAttach(item.toString());
                            item2.setUpdateDate(updateDate);
                            item2.setAppId(item.getAppid());
                            item2.setDesc(item.getName());
                            item2.setUrl(item.getUrl());
                            item2.setImage(item.getIcon());
                            item2.setType(item.getType());
                            item2.setModuleType(conf);
                            // The sort key combines the group and entry indexes: group 2, entry 5
                            // gives 205. This keeps groups apart as long as a group has fewer than
                            // 100 entries.
                            item2.setSort(i * 100 + j);
                            item2.setCityCode(cityCode);
                            item2.setUse(Constants.USE);
                            long n = dao.create(item2);
                            result_count_create += n;
                        } else {
                            AllAppData item2 = items2.get(0);
                            item2.setAttach(item.toString());
                            item2.setUpdateDate(updateDate);
                            item2.setUserId(userId);
                            item2.setAppId(item.getAppid());
                            item2.setDesc(item.getName());
                            item2.setUrl(item.getUrl());
                            item2.setImage(item.getIcon());
                            item2.setType(item.getType());
                            item2.setModuleType(conf);
                            item2.setSort(i * 100 + j);
                            item2.setCityCode(cityCode);
                            item2.setUse(Constants.USE);
                            long n = dao.update(item2);
                            result_count_update += n;
                        }
                    } catch (Exception e) {
                        Log.e("RestUtil", e);
                    }
                    }
                    // Runs inside the outer loop once per group, so earlier groups are already
                    // pruned if a later group fails.
                    DeleteBuilder<AllAppData, Integer> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().eq("moduleType", conf)
                            .and().eq("cityCode", cityCode)
                            .and().lt("updateDate", updateDate);
                    long n = deleteBuilder.delete();
                    Log.i("RestUtil", "delete " + n);
                }
            } catch (SQLException e) {
                Log.e("RestUtil", e);
            }
            Log.i("RestUtil", "updateCount= " + result_count_update  + " createCount= " + result_count_create);
        }else if (items != null && items.size() == 0) {
            try {
                Dao<AllAppData, Integer> dao = Install.getDatabaseHelper().getDao(AllAppData.class);
                DeleteBuilder<AllAppData, Integer> deleteBuilder = dao.deleteBuilder();
                // ne app_search keeps the search rows that getAppSearch writes. Every other module
                // type for the city is cleared, including app_table rows from getTabs.
                deleteBuilder.where().ne("moduleType", "app_search")
                        .and().eq("cityCode", cityCode)
                        .and().lt("updateDate", updateDate);
                long n = deleteBuilder.delete();
                Log.i("RestUtil", "delete " + n);
            } catch (Exception e) {
                Log.e("RestUtil", e);
            }
        }
    }

    /**
     * Syncs search entries for the chosen city into AllAppData under the fixed moduleType
     * app_search. Entries are matched by id, city and an optional url. Every row gets type h5 and
     * a sort equal to its position, and no image is set. City selection and pruning follow
     * getAllModules, but only this module type is pruned.
     */
    @Override
    public void getAppSearch(JSONObject json) {
        String cityCode;
        if (json == null)
            cityCode = getCityCode();
        else {
            if (json.containsKey("cityCode"))
                cityCode = json.getString("cityCode");
            else
                cityCode = getCityCode();
        }
        if (TextUtils.isEmpty(cityCode)) {
            Log.e("RestUtil", "cityCode is empty");
            return;
        }
        Object result;
        JSONArray items = null;
        if (mAppVersion == null)
            mAppVersion = getAppPackageInfoVersion();
        final String conf = "app_search";
        Call<ServiceRespond> call = service.appSearch("3", mAppVersion, cityCode, API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);
        try {
            if ((result = postRespond(respond)) != null)
                items = (JSONArray)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            return;
        }
        Date updateDate = new Date();
        int result_count_create = 0;
        int result_count_update = 0;
        if (items != null && items.size() > 0) {
            try {
                Dao<AllAppData, Integer> dao = Install.getDatabaseHelper().getDao(AllAppData.class);
                for (int i = 0; i < items.size(); i++) {
                    JSONObject jo = items.getJSONObject(i);
                    try {
                        QueryBuilder<AllAppData, Integer> builder = dao.queryBuilder();
                        builder.limit(1L);
                        String url = jo.getString("url");
                        Where<AllAppData, Integer> where = builder.where().eq("appId", jo.getString("id"))
                                .and().eq("moduleType", conf)
                                .and().eq("cityCode", cityCode);
                        if (!TextUtils.isEmpty(url))
                            where.and().eq("url", url);
                        List<AllAppData> items2 = builder.query();
                        if (items2.isEmpty()) {
                            AllAppData item = new AllAppData();
                            item.setUserId(userId);
                            item.setAttach(jo.toString());
                            item.setUpdateDate(updateDate);
                            item.setAppId(jo.getString("id"));
                            item.setDesc(jo.getString("name"));
                            item.setUrl(jo.getString("url"));
                            // The type is fixed to h5 whatever the server sends.
                            item.setType("h5");
                            item.setModuleType(conf);
                            item.setSort(i);
                            item.setCityCode(cityCode);
                            item.setUse(Constants.USE);
                            long n = dao.create(item);
                            result_count_create += n;
                        } else {
                            AllAppData item = items2.get(0);
                            item.setAttach(jo.toString());
                            item.setUpdateDate(updateDate);
                            item.setUserId(userId);
                            item.setAppId(jo.getString("id"));
                            item.setDesc(jo.getString("name"));
                            item.setUrl(jo.getString("url"));
                            item.setType("h5");
                            item.setModuleType(conf);
                            item.setSort(i);
                            item.setCityCode(cityCode);
                            item.setUse(Constants.USE);
                            long n = dao.update(item);
                            result_count_update += n;
                        }
                    } catch (Exception e) {
                        Log.e("RestUtil", e);
                    }
                }
                // Pruning is limited to app_search for this city, so other module types are
                // untouched.
                DeleteBuilder<AllAppData, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("moduleType", conf)
                        .and().eq("cityCode", cityCode)
                        .and().lt("updateDate", updateDate);
                long n = deleteBuilder.delete();
                Log.i("RestUtil", "delete " + n);
            } catch (SQLException e) {
                Log.e("RestUtil", e);
            }
            Log.i("RestUtil", "updateCount= " + result_count_update  + " createCount= " + result_count_create);
        }else if (items != null && items.size() == 0) {
            try {
                Dao<AllAppData, Integer> dao = Install.getDatabaseHelper().getDao(AllAppData.class);
                DeleteBuilder<AllAppData, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("moduleType", conf)
                        .and().eq("cityCode", cityCode)
                        .and().lt("updateDate", updateDate);
                long n = deleteBuilder.delete();
                Log.i("RestUtil", "delete " + n);
            } catch (Exception e) {
                Log.e("RestUtil", e);
            }
        }
    }

    /**
     * Sends the JSON as given; a null argument is not replaced. Returns the string data on
     * SUCCESS, NO_DATA when there is none, and FAIL otherwise or when postRespond throws.
     */
    @Override
    public String uploadAvatar(JSONObject json) {
        String url = null;
        Call<ServiceRespond> call = service.uploadAvatar(json);
        ServiceRespond respond = serviceSend(call);

        Object result;
        try {
            if ((result = postRespond(respond)) != null)
                url = (String)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            return "FAIL";
        }
        if (respond.code.equals("SUCCESS")) {
            url = url != null ? url : "NO_DATA";
        }else {
            url = "FAIL";
        }
        return url;
    }

    /**
     * Syncs the PUBLIC configuration list for the current city into AppConfigData instead of
     * AllAppData. It uses the same match, upsert and stale-delete scheme as getTabs. The json
     * argument is ignored.
     */
    @Override
    public void getModules(JSONObject json) {
        final String conf = "PUBLIC";

        String cityCode = getCityCode();
        if (TextUtils.isEmpty(cityCode)) {
            Log.e("RestUtil", "cityCode is empty");
            return;
        }
        Object result;
        JSONArray items = null;
        if (mAppVersion == null)
            mAppVersion = getAppPackageInfoVersion();
        Call<ServiceRespond> call = service.getModules("3", mAppVersion, cityCode, API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);
        try {
            if ((result = postRespond(respond)) != null)
                items = (JSONArray)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            return;
        }
        Date updateDate = new Date();
        int result_count_create = 0;
        int result_count_update = 0;
        // Unlike the AllAppData syncs, both branches test isEmpty; the behaviour is the same as
        // the size checks.
        if (items != null && !items.isEmpty()) {
            try {
                Dao<AppConfigData, Integer> dao = Install.getDatabaseHelper().getDao(AppConfigData.class);
                for (int i = 0; i < items.size(); i++) {
                    JSONObject jo = items.getJSONObject(i);
                    try {
                        QueryBuilder<AppConfigData, Integer> builder = dao.queryBuilder();
                        builder.limit(1L);
                        String url = jo.getString("url");
                        Where<AppConfigData, Integer> where = builder.where().eq("appId", jo.getString("appid"))
                                .and().eq("moduleType", conf)
                                .and().eq("cityCode", cityCode);
                        if (!TextUtils.isEmpty(url))
                            where.and().eq("url", url);
                        List<AppConfigData> items2 = builder.query();
                        if (items2.isEmpty()) {
                            AppConfigData item = new AppConfigData();
                            item.setUserId(userId);
                            item.setAttach(jo.toJSONString());
                            item.setUpdateDate(updateDate);
                            item.setAppId(jo.getString("appid"));
                            item.setDesc(jo.getString("name"));
                            item.setUrl(jo.getString("url"));
                            item.setImage(jo.getString("icon"));
                            item.setType(jo.getString("type"));
                            item.setModuleType(conf);
                            item.setCityCode(cityCode);
                            item.setSort(i);
                            item.setUse(Constants.USE);
                            long n = dao.create(item);
                            result_count_create += n;
                        } else {
                            AppConfigData item = items2.get(0);
                            item.setAttach(jo.toJSONString());
                            item.setUpdateDate(updateDate);
                            item.setUserId(userId);
                            item.setAppId(jo.getString("appid"));
                            item.setDesc(jo.getString("name"));
                            item.setUrl(jo.getString("url"));
                            item.setImage(jo.getString("icon"));
                            item.setType(jo.getString("type"));
                            item.setSort(i);
                            item.setModuleType(conf);
                            item.setCityCode(cityCode);
                            item.setUse(Constants.USE);
                            long n = dao.update(item);
                            result_count_update += n;
                        }
                    } catch (Exception e) {
                        Log.e("RestUtil", e);
                    }
                }
                Log.i("RestUtil", "updateCount= " + result_count_update  + " createCount= " + result_count_create);
                // Stale PUBLIC rows for the city are removed only after the counts are logged;
                // rows for other cities are kept.
                DeleteBuilder<AppConfigData, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("moduleType", conf)
                        .and().eq("cityCode", cityCode)
                        .and().lt("updateDate", updateDate);
                long n = deleteBuilder.delete();
                Log.i("RestUtil", "delete " + n);
            } catch (SQLException e) {
                Log.e("RestUtil", e);
            }
        }else if (items != null && items.isEmpty()) {
            try {
                Dao<AppConfigData, Integer> dao = Install.getDatabaseHelper().getDao(AppConfigData.class);
                DeleteBuilder<AppConfigData, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("moduleType", conf)
                        .and().eq("cityCode", cityCode)
                        .and().lt("updateDate", updateDate);
                long n = deleteBuilder.delete();
                Log.i("RestUtil", "delete " + n);
            } catch (Exception e) {
                Log.e("RestUtil", e);
            }
        }
    }

    /**
     * Returns the string data for the system id, or null when there is none or postRespond throws.
     */
    @Override
    public String getUserCodeRel(JSONObject json) {
        String uid = null;
        Call<ServiceRespond> call = service.getUserCodeRel(API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);
        Object result;
        try {
            if ((result = postRespond(respond)) != null)
                uid = (String)result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
        return uid;
    }

    /**
     * A null map is sent as empty. Returns the data object as JSON text on SUCCESS, NO_DATA when
     * it is absent, and FAIL on other codes or when postRespond throws.
     */
    @Override
    public String requestOrder(Map<String, String> params) {
        String sRet = null;
        if (params == null) {
            params = new HashMap<>();
        }
        Call<ServiceRespond> call = service.requestOrder(params);
        ServiceRespond respond = serviceSend(call);
        Object result;
        JSONObject jresult = null;

        try {
            if ((result = postRespond(respond)) != null && !result.equals(""))
                jresult = (JSONObject) result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            sRet = "FAIL";
            return sRet;
        }
        if (respond.code.equals("SUCCESS")) {
            sRet = jresult != null ? jresult.toJSONString() : "NO_DATA";
        }else {
            sRet = "FAIL";
        }
        return sRet;
    }

    @Override
    public int getAnnouncementTotal() {
        return mNoticeTotal;
    }

    /**
     * Page 0 is sent as 1 and size 0 as 100, and time is passed as given. total_count goes into
     * mNoticeTotal, and the result array is upserted into NoticeData under moduleType notice,
     * matched by id and city. Stale rows are deleted only when delete is true, so with false the
     * earlier pages stay stored. Returns true only after a non-empty page is written.
     */
    @Override
    public boolean getAnnouncements(int page, int size, Long time, boolean delete) {
        int updateRet = 0;
        int createRet = 0;
        String cityCode = getCityCode();
        Call<ServiceRespond> call = service.getAnnouncements(page == 0 ? 1 : page, size == 0 ? 100 : size, time, cityCode, API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);

        Object result;
        JSONArray items = null;
        JSONObject jo = null;
        try {
            if ((result = postRespond(respond)) != null && !result.equals(""))
                jo = (JSONObject)result;
            if (jo != null) {
                // getInteger returns a boxed value. A missing total_count fails on unboxing, is
                // caught, and makes the method return false.
                mNoticeTotal = jo.getInteger("total_count");
                items = jo.getJSONArray("result");
            }
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            return false;
        }
        String conf = "notice";
        Date updateDate = new Date();
        if (items != null && items.size() > 0) {
            try {
                Dao<NoticeData, Integer> dao = Install.getDatabaseHelper().getDao(NoticeData.class);
                for (int i = 0; i < items.size(); i++) {
                    jo = items.getJSONObject(i);
                    try {
                        QueryBuilder<NoticeData, Integer> builder = dao.queryBuilder();
                        builder.limit(1L);
                        builder.where().eq("appId", jo.getString("id"))
                                .and().eq("moduleType", conf)
                                .and().eq("cityCode", cityCode);
                        List<NoticeData> items2 = builder.query();
                        if (items2.isEmpty()) {
                            NoticeData item = new NoticeData();
                            item.setUserId(userId);
                            item.setAttach(jo.toJSONString());
                            item.setUpdateDate(updateDate);
                            item.setAppId(jo.getString("id"));
                            // The content string replaces the full JSON set just above, so the row
                            // keeps only the content.
                            item.setAttach(jo.getString("content"));
                            item.setDesc(jo.getString("title"));
                            item.setUrl(jo.getString("detail_url"));
                            item.setImage(jo.getString("icon_url"));
                            item.setCreateDate(jo.getDate("created_at"));
                            item.setModuleType(conf);
                            item.setCityCode(cityCode);
                            item.setUse(Constants.USE);
                            long n = dao.create(item);
                            createRet += n;
                        } else {
                            NoticeData item = items2.get(0);
                            item.setAttach(jo.toJSONString());
                            item.setUpdateDate(updateDate);
                            item.setUserId(userId);
                            item.setAppId(jo.getString("id"));
                            item.setAttach(jo.getString("content"));
                            item.setDesc(jo.getString("title"));
                            item.setUrl(jo.getString("detail_url"));
                            item.setImage(jo.getString("icon_url"));
                            item.setCreateDate(jo.getDate("created_at"));
                            item.setModuleType(conf);
                            item.setCityCode(cityCode);
                            item.setUse(Constants.USE);
                            long n = dao.update(item);
                            updateRet += n;
                        }
                    } catch (Exception e) {
                        Log.e("RestUtil", e);
                    }
                }
                Log.i("RestUtil", "updateCount= " + updateRet  + " createCount= " + createRet);
                if (delete) {
                    DeleteBuilder<NoticeData, Integer> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().eq("moduleType", conf)
                            .and().eq("cityCode", cityCode)
                            .and().lt("updateDate", updateDate);
                    long n = deleteBuilder.delete();
                    Log.i("RestUtil", "delete " + n);
                }
                // This is the only true return. It follows a non-empty page even if some rows
                // failed to save.
                return true;
            } catch (SQLException e) {
                Log.e("RestUtil", e);
            }
        }else if (items != null && items.size() == 0) {
            // An empty page prunes only when delete is set, and then removes all notice rows for
            // the city.
            if (delete) {
                try {
                    Dao<NoticeData, Integer> dao = Install.getDatabaseHelper().getDao(NoticeData.class);
                    DeleteBuilder<NoticeData, Integer> deleteBuilder = dao.deleteBuilder();
                    deleteBuilder.where().eq("moduleType", conf)
                            .and().eq("cityCode", cityCode)
                            .and().lt("updateDate", updateDate);
                    long n = deleteBuilder.delete();
                    Log.i("RestUtil", "delete " + n);
                } catch (Exception e) {
                    Log.e("RestUtil", e);
                }
            }
        }
        return false;
    }

    /**
     * Same pattern as requestOrder, with a signature and integer parameters. Returns the data
     * object as JSON text on SUCCESS, NO_DATA when absent, and FAIL otherwise.
     */
    @Override
    public String getMessage(Map<String, Integer> params, String signature) {
        String sRet = null;
        if (params == null) {
            params = new HashMap<>();
        }
        Call<ServiceRespond> call = service.getMessage(params, signature);
        ServiceRespond respond = serviceSend(call);
        Object result;
        JSONObject jresult = null;

        try {
            if ((result = postRespond(respond)) != null && !result.equals(""))
                jresult = (JSONObject) result;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
            sRet = "FAIL";
            return sRet;
        }
        if (respond.code.equals("SUCCESS")) {
            sRet = jresult != null ? jresult.toJSONString() : "NO_DATA";
        }else {
            sRet = "FAIL";
        }
        return sRet;
    }

    /**
     * Requires a content key and otherwise returns PARAM_ERR. Returns the string data, or null
     * when the request fails, yields nothing or postRespond throws.
     */
    @Override
    public String getCards(JSONObject json) {
        String result = null;
        if (json == null)
            json = new JSONObject();
        if (!json.containsKey("content"))
            result = "PARAM_ERR";
        else {
            Call<ServiceRespond> call = service.getCards(prepareBody(json));
            ServiceRespond respond = serviceSend(call);
            Object res;
            try {
                if ((res = postRespond(respond)) != null)
                    result = (String) res;
            } catch (Exception e) {
                Log.w("RestUtil", "Respond Exception", e);
            }
        }
        return result;
    }

    /**
     * Returns the integer status field. It returns -1 when there is no response, no data object or
     * no status key, and on any exception.
     */
    @Override
    public int getCardStatus() {
        int result = -1;

        Call<ServiceRespond> call = service.cardStatus(getCityCode(), API.SYSTEM_ID);
        ServiceRespond respond = serviceSend(call);

        Object res;
        JSONObject jresult = null;
        try {
            if ((res = postRespond(respond)) != null && !res.equals(""))
                jresult = (JSONObject)res;
            if (jresult != null && jresult.containsKey("status"))
                result = jresult.getInteger("status");
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
        return result;

    }


    /**
     * Stores the card picture, logo and name into CityCardPicData for the city_code that the
     * server sends back. It creates a row or updates the first one by id, and missing keys store
     * empty strings. Returns 0 whenever no exception occurs, even with no data. An exception
     * returns -1 and blanks the three matching SharedPreferences keys.
     */
    @Override
    public int cityCardInfo(String city_code) {
        int result = 0;

            Call<ServiceRespond> call = service.cityCardInfo(city_code);
            ServiceRespond respond = serviceSend(call);

            Object res;
            JSONObject jresult = null;
            try {
                if ((res = postRespond(respond)) != null && !res.equals(""))
                    jresult = (JSONObject) res;
                // The server's city_code replaces the argument, so the row is filed under whatever
                // code the response names.
                if (jresult != null && jresult.containsKey("city_code")) {
                    city_code = jresult.getString("city_code");

                    Dao<CityCardPicData,Integer> dao = Install.getDatabaseHelper().getDao(CityCardPicData.class);
                    // Ascending id order makes the update target the oldest row when several share
                    // a city_code.
                    List<CityCardPicData> cityCardPicDataList = dao.queryBuilder().orderBy("id", true).
                            where().eq("city_code",city_code).query();

                    if(cityCardPicDataList.isEmpty()){
                        CityCardPicData cityCardPicData = new CityCardPicData();
                        if(jresult.containsKey("card_pic")){
                            cityCardPicData.setCard_pic(jresult.getString("card_pic"));
                        }else {
                            cityCardPicData.setCard_pic("");
                        }

                        if(jresult.containsKey("city_logo")){
                            cityCardPicData.setCity_logo(jresult.getString("city_logo"));
                        }else {
                            cityCardPicData.setCity_logo("");
                        }

                        if(jresult.containsKey("card_name")){
                            cityCardPicData.setCard_name(jresult.getString("card_name"));
                        }else {
                            cityCardPicData.setCard_name("");
                        }

                        cityCardPicData.setCity_code(city_code);
                        dao.create(cityCardPicData);
                    }else {
                        CityCardPicData cityCardPicData = cityCardPicDataList.get(0);

                        if(jresult.containsKey("card_pic")){
                            cityCardPicData.setCard_pic(jresult.getString("card_pic"));
                        }else {
                            cityCardPicData.setCard_pic("");
                        }

                        if(jresult.containsKey("city_logo")){
                            cityCardPicData.setCity_logo(jresult.getString("city_logo"));
                        }else {
                            cityCardPicData.setCity_logo("");
                        }

                        if(jresult.containsKey("card_name")){
                            cityCardPicData.setCard_name(jresult.getString("card_name"));
                        }else {
                            cityCardPicData.setCard_name("");
                        }

                        cityCardPicData.setCity_code(city_code);
                        dao.update(cityCardPicData);

                    }

                }
            } catch (Exception e) {
                Log.w("RestUtil", "Respond Exception", e);
                SharedPreferences preferences = MyRestApplication.getInstance().getSharedPreferences();
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("city_logo", "");
                edit.putString("card_name", "");
                edit.putString("card_pic", "");
                edit.apply();
                result = -1;
            }


        return result;

    }


    /**
     * Returns the launch array only when it differs from the copy saved under adPicData, and then
     * saves the new copy. An unchanged, missing or unsuccessful result returns null. The
     * comparison uses serialized JSON text, so an equal array in a different order counts as
     * changed.
     */
    @Override
    public JSONArray appLaunch(JSONObject json) {
        JSONArray jsonArray = null;
        if (json == null)
            json = new JSONObject();
        Call<ServiceRespond> call = service.appLaunch(json);
        ServiceRespond respond = serviceSend(call);
        Object res;
        try {
            if ((res = postRespond(respond)) != null && !res.equals(""))
                jsonArray = (JSONArray) res;
        } catch (Exception e) {
            Log.w("RestUtil", "Respond Exception", e);
        }
        // respond.code is read only after jsonArray is non-null, which implies respond was
        // non-null.
        if(jsonArray!= null&&respond.code.equals("SUCCESS")){
            SharedPreferences preferences = MyRestApplication.getInstance().getSharedPreferences();
            String adPicData = preferences.getString("adPicData","");

            // On first launch the stored value is the empty default, so any array is returned and
            // saved. The next launch with the same array gets null.
            if(adPicData.equals(jsonArray.toJSONString())){
                jsonArray = null;
            }else {
                preferences.edit().putString("adPicData", jsonArray.toJSONString()).apply();
            }
        }else {
            jsonArray = null;
        }

        return jsonArray;
    }
}
