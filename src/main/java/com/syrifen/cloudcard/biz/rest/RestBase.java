/*
 * Holds the OkHttp client and the session state that subclasses fill in. initHttpClient builds a
 * client whose interceptor reads the current token on every request and sends it as a Bearer
 * Authorization header. Because of that, a token set later applies to the next calls without
 * rebuilding the client. The package and version helpers read through MyRestApplication, whose
 * context must be set first.
 */
package com.syrifen.cloudcard.biz.rest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.syrifen.cloudcard.base.api.okhttp3.Cache;
import com.syrifen.cloudcard.base.api.okhttp3.Interceptor;
import com.syrifen.cloudcard.base.api.okhttp3.OkHttpClient;
import com.syrifen.cloudcard.base.api.okhttp3.Request;
import com.syrifen.cloudcard.base.api.okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The HTTP side of the REST client: the OkHttp client, which sends the access token, and the
 * token state that the subclasses keep.
 */
public abstract class RestBase {
    protected Cache mCache;
    protected OkHttpClient client;
    /**
     * setDefault clears this map and leaves only the device model in it.
     */
    protected final Map<String, Object> mDataMap = new HashMap<>();
    protected String token;
    protected String refreshToken;
    protected long expiryDate;
    protected int refreshTokenCount;
    protected String mAlipayUuid;

    protected Cache getCache(Context context) {
        // Allows up to 10 * 1024 * 1024 bytes (10 MiB) in a "rest" folder under the app's cache
        // directory.
        return new Cache(new File(context.getCacheDir(), "rest"), 10 * 1024 * 1024);
    }

    protected void initHttpClient(Context context) {
        // The builder takes mCache as it is at this moment, so assign it before calling this
        // method if responses should be cached.
        client = new OkHttpClient.Builder()
                .cache(mCache)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        // Read on each request, not when the client is built.
                        String accessToken = getToken();
                        // A null or empty token sends the request without an Authorization header.
                        if (!TextUtils.isEmpty(accessToken)) {
                            builder.header("Authorization", "Bearer " + accessToken);
                        }
                        return chain.proceed(builder.build());
                    }
                })
                .build();
    }

    public String readSysVer() {
        return Build.VERSION.RELEASE;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getToken() {
        return token;
    }

    public abstract String refreshToken(String refreshToken);

    public String getAppPackageName() {
        return MyRestApplication.getInstance().getApplicationContext().getPackageName();
    }

    public String getAppPackageInfoVersion() {
        try {
            Context context = MyRestApplication.getInstance().getApplicationContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            // Returns an empty string instead of throwing when the package lookup fails.
            return "";
        }
    }

    public void setDefault() {
        mDataMap.clear();
        mDataMap.put("model", Build.MODEL);
    }
}
