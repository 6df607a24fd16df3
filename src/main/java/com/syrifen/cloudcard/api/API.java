/*
 * Holds process-wide state behind one eagerly built singleton: the REST and resource API
 * instances, the application context, and several URLs and flags. Its static getters return
 * whatever the matching setter last stored, so setup code must call setRestApi, setResourceApi and
 * setApplicationContext before callers such as the bridge plugin use them; until then the getters
 * return null. It also reads named query parameters from a URI and lazily parses the asset
 * "app/config.json" into a cached AppConfig.
 */
package com.syrifen.cloudcard.api;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.quinox.utils.StreamUtil;
import com.syrifen.cloudcard.api.json.AppConfig;
import com.syrifen.cloudcard.api.json.AppTheme;
import com.syrifen.cloudcard.api.mpaas.Log;

import java.io.InputStream;

public class API {
    private static final String TAG = "API";
    public static final String SCHEME_PREFIX = "//platformapi/startapp?";//支付宝内打开app
    public static final String SCHEME_LINKED = "&";
    public static final String PARAM_URL = "url";
    public static final String APPID_UPPER = "appId";
    public static final String BIZ_TYPE = "bizType";
    public static final String BIZ_DATA = "bizData";
    public static final String SHARE_ACTION = "com.syrifen.SHARE";
    //auth
    public static final String LOGIN_ACTION = "com.syrifen.LOGIN";
    //error
    public static final String ERROR_ACTION = "com.syrifen.ERROR";

    /**
     * Uri.getQueryParameter returns the decoded value, or null when the parameter is missing; for
     * "…?url=x&appId=y", this returns "x" and getParamsAppId returns "y".
     */
    public static String getParamsUrl(Uri url) {
        return url.getQueryParameter(PARAM_URL);
    }

    public static String getParamsAppId(Uri url) {
        return url.getQueryParameter(APPID_UPPER);
    }

    public static String getParamsBizType(Uri url) {
        return url.getQueryParameter(BIZ_TYPE);
    }

    public static String getParamsBizData(Uri url) {
        return url.getQueryParameter(BIZ_DATA);
    }

    /**
     * Created when the class loads, so getInstance never returns null; the static accessors read
     * and write this instance's fields.
     */
    private static final API api = new API();
    private Application applicationContext;
    private ResourceApi resourceApi;
    private RestApi restApi;
    private AppConfig mAppConfig;

    public static API getInstance() {
        return api;
    }

    public static ResourceApi getResourceApi() {
        return getInstance().resourceApi;
    }

    public static void setResourceApi(ResourceApi resourceApi) {
        getInstance().resourceApi = resourceApi;
    }

    /**
     * Returns null until setRestApi has been called.
     */
    public static RestApi getRestApi() {
        return getInstance().restApi;
    }

    public static void setRestApi(RestApi restApi) {
        getInstance().restApi = restApi;
    }

    public static void setApplicationContext(Application applicationContext) {
        getInstance().applicationContext = applicationContext;
    }

    public static Application getApplicationContext() {
        return getInstance().applicationContext;
    }

    /**
     * Marked volatile so a value set on one thread is visible to the others.
     */
    private static volatile boolean OK = false;

    public static boolean isOK() {
        return OK;
    }

    public static void setOK(boolean OK) {
        API.OK = OK;
    }

    /**
     * A default that setSystemId can overwrite; unlike OK, it is not volatile.
     */
    public static String SYSTEM_ID = "YRZXGVG";

    public static void setSystemId(String id) {
        SYSTEM_ID = id;
    }

    private static String contactUrl;

    public static void setContactUrl(String url) {
        contactUrl = url;
    }

    public static String getContactUrl() {
        return contactUrl;
    }

    private static String noticeDetailUrl;

    public static void setNoticeDetailUrl(String url) {
        noticeDetailUrl = url;
    }

    public static String getNoticeDetailUrl() {
        return noticeDetailUrl;
    }

    private static String evn;

    public static void setEvn(String evn) {
        API.evn = evn;
    }

    public static String getEvn() {
        return evn;
    }

    /**
     * Compares each name in the asset directory with the file name exactly. Any exception, for
     * example a failed listing, is printed and the result stays false; a missing file is also
     * logged as a warning.
     */
    private static boolean isFileExists(@NonNull Context context, @NonNull String path, @NonNull String filename) {
        boolean isExists = false;//定义找到文件的标志
        try {
            String[] arr = context.getAssets().list(path);
            for (String n : arr) {
                if (n.equals(filename)) {
                    isExists = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isExists) {
            Log.w(TAG, "File not exists " + filename + " at " + path);
        }
        return isExists;
    }


    /**
     * Loads the config once and caches it. If the file is missing, empty or fails to parse, the
     * cache stays null, so later calls try again. It uses the stored applicationContext, so
     * setApplicationContext must run first.
     */
    public AppConfig getAppConfig() {
        if (getInstance().mAppConfig == null && isFileExists(applicationContext, "app", "config.json")) {
            InputStream in = null;
            try {
                in = applicationContext.getAssets().open("app/config.json");
                int length = 0;
                if (in != null) {
                    // The stream's available() value is used as the file size, and a single read
                    // fills the buffer; the byte count read is only logged.
                    length = in.available();//获取文件的字节数
                }
                if (length > 0) {
                    byte[] buffer = new byte[length];
                    int ret = in.read(buffer);
                    // The bytes are decoded with the platform's default charset before being
                    // parsed as JSON into AppConfig.
                    String jsonStr = new String(buffer);
                    Log.i(TAG, jsonStr + " " + ret);
                    getInstance().mAppConfig = JSON.parseObject(jsonStr, AppConfig.class);
                }
            } catch (Exception e) {
                Log.e(TAG, "getAppConfig fail", e);
            } finally {
                StreamUtil.closeSafely(in);
            }

        }
        return getInstance().mAppConfig;
    }

    /**
     * Same loading as the no-argument version, but using the given context. Both versions share
     * one cache, so whichever loads first determines the config that later calls return.
     */
    public AppConfig getAppConfig(Context context) {
        if (getInstance().mAppConfig == null && isFileExists(context, "app", "config.json")) {
            InputStream in = null;
            try {
                in = context.getAssets().open("app/config.json");
                int length = 0;
                if (in != null) {
                    length = in.available();//获取文件的字节数
                }
                if (length > 0) {
                    byte[] buffer = new byte[length];
                    int ret = in.read(buffer);
                    String jsonStr = new String(buffer);
                    Log.i(TAG, jsonStr + " " + ret);
                    getInstance().mAppConfig = JSON.parseObject(jsonStr, AppConfig.class);
                }
            } catch (Exception e) {
                Log.e(TAG, "getAppConfig fail", e);
            } finally {
                StreamUtil.closeSafely(in);
            }

        }
        return getInstance().mAppConfig;
    }


    /**
     * Always returns null.
     */
    public AppTheme getAppTheme() {
        return null;
    }

}
