/*
 * Declares the backend endpoints as a Retrofit interface, with one relative path per method.
 * Retrofit turns @Query, @QueryMap and @Header arguments into URL parameters and headers, and
 * serialises @Body arguments through the registered converter. Every reply is a ServiceRespond
 * except login and refreshToken, which return Auth2. Many calls take city_code and system_id as
 * query parameters.
 */
package com.syrifen.cloudcard.biz.rest;

import com.alibaba.fastjson.JSONObject;
import com.syrifen.cloudcard.base.api.okhttp3.MultipartBody;
import com.syrifen.cloudcard.base.api.retrofit2.Call;
import com.syrifen.cloudcard.base.api.retrofit2.http.Body;
import com.syrifen.cloudcard.base.api.retrofit2.http.GET;
import com.syrifen.cloudcard.base.api.retrofit2.http.Header;
import com.syrifen.cloudcard.base.api.retrofit2.http.Multipart;
import com.syrifen.cloudcard.base.api.retrofit2.http.POST;
import com.syrifen.cloudcard.base.api.retrofit2.http.Part;
import com.syrifen.cloudcard.base.api.retrofit2.http.Query;
import com.syrifen.cloudcard.base.api.retrofit2.http.QueryMap;
import com.syrifen.cloudcard.biz.rest.json.Auth2;
import com.syrifen.cloudcard.biz.rest.json.ServiceBody;
import com.syrifen.cloudcard.biz.rest.json.ServiceRespond;

import java.util.Map;

/**
 * The backend's endpoints.
 */
public interface Service {
    /**
     * Retrofit leaves out any query parameter whose argument is null, so passing null for
     * city_code or system_id sends the request without it.
     */
    @GET("alipay/auth-info")
    Call<ServiceRespond> getAuthInfo(@Query("city_code") String cityCode, @Query("system_id") String systemId);

    @GET("alipay/auth")
    Call<ServiceRespond> getAlipayAuth(@Query("city_code") String cityCode, @Query("auth_code") String authCode, @Query("system_id") String systemId);

    @GET("alipay/uuid")
    Call<ServiceRespond> getAlipayUuid();

    @POST("alipay/login-auth")
    Call<ServiceRespond> alipayauth(@Body ServiceBody body);

    @GET("alipay/app-auth")
    Call<ServiceRespond> alpayAuth();

    @GET("alipay/app-auth-back")
    Call<ServiceRespond> alipayAuthBack(@Query("auth_code") String authCode);

    @POST("alipay/bind-phone")
    Call<ServiceRespond> alpayBindPhone(@Body JSONObject body);

    @POST("alipay/token-user")
    Call<ServiceRespond> getAuthTokenAndUserId(@Body ServiceBody body);

    @GET("sms/send")
    Call<ServiceRespond> sendSMS(@Query("mobile") String mobile, @Query("type") String type, @Query("system_id") String systemId);

    @GET("sms/check")
    Call<ServiceRespond> checkSmsCode(@Query("mobile") String mobile, @Query("sms_code") String code, @Query("type") String type, @Query("system_id") String systemId);

    @POST("user/register")
    Call<ServiceRespond> register(@Body JSONObject body);

    @GET("user/check")
    Call<ServiceRespond> checkUser(@Query("username") String mobileOrUsername, @Query("system_id") String systemId);

    /**
     * Returns Auth2, not ServiceRespond, so the tokens come back as typed fields.
     */
    @POST("oauth/login")
    Call<Auth2> login(@Body JSONObject body);

    /**
     * Replies in the same Auth2 shape as login.
     */
    @POST("oauth/refresh")
    Call<Auth2> refreshToken(@Body JSONObject body);

    /**
     * Takes no arguments, so the interceptor's Authorization header is the only thing that
     * identifies the session.
     */
    @POST("oauth/logout")
    Call<ServiceRespond> logout();

    @POST("user/change-password")
    Call<ServiceRespond> changePassword(@Body JSONObject body);

    @POST("user/password")
    Call<ServiceRespond> password(@Body JSONObject body);

    @GET("user/info")
    Call<ServiceRespond> getUserInfo();

    @POST("user/update")
    Call<ServiceRespond> updateuserinfo(@Body ServiceBody body);

    @POST("user/avatar")
    Call<ServiceRespond> uploadAvatar(@Body JSONObject body);

    @GET("user/code-rel")
    Call<ServiceRespond> getUserCodeRel(@Query("system_id") String systemId);

    @POST("feedback/commit")
    Call<ServiceRespond> commitFeed(@Body JSONObject body);

    /**
     * Each map entry becomes a query parameter next to system_id, and the signature travels as a
     * header, not in the URL.
     */
    @GET("feedback/record")
    Call<ServiceRespond> feedRecord(@QueryMap Map<String, String> params, @Header("signature") String signature, @Query("system_id") String systemId);

    @POST("feedback/list")
    Call<ServiceRespond> feedbackList(@Body ServiceBody body);

    @POST("feedback/push")
    Call<ServiceRespond> feedbackPush(@Body ServiceBody body);

    /**
     * Each Part becomes one section of a multipart/form-data body.
     */
    @Multipart
    @POST("file/upload")
    Call<ServiceRespond> uploadFile(@Part MultipartBody.Part[] files);

    @POST("message/list")
    Call<ServiceRespond> messageList(@Body ServiceBody body);

    /**
     * The map values are Integer here, and Retrofit sends each one in its string form.
     */
    @GET("message/page")
    Call<ServiceRespond> getMessage(@QueryMap Map<String, Integer> params, @Header("signature") String signature);

    @GET("order/list")
    Call<ServiceRespond> requestOrder(@QueryMap Map<String, String> params);

    @GET("city/list")
    Call<ServiceRespond> getCity(@Query("system_id") String systemId);

    @GET("city/card-info")
    Call<ServiceRespond> cityCardInfo(@Query("city_code") String cityCode);

    /**
     * This endpoint and the next three take the same four query parameters and differ only in
     * their path.
     */
    @GET("app/tabs")
    Call<ServiceRespond> getTabs(@Query("os") String os, @Query("app_version") String appVersion, @Query("city_code") String cityCode, @Query("system_id") String systemId);

    @GET("app/modules")
    Call<ServiceRespond> getModules(@Query("os") String os, @Query("app_version") String appVersion, @Query("city_code") String cityCode, @Query("system_id") String systemId);

    @GET("app/all-modules")
    Call<ServiceRespond> getAllModules(@Query("os") String os, @Query("app_version") String appVersion, @Query("city_code") String cityCode, @Query("system_id") String systemId);

    @GET("app/search")
    Call<ServiceRespond> appSearch(@Query("os") String os, @Query("app_version") String appVersion, @Query("city_code") String cityCode, @Query("system_id") String systemId);

    @POST("app/info")
    Call<ServiceRespond> getApp(@Body ServiceBody body);

    @POST("app/launch")
    Call<ServiceRespond> appLaunch(@Body JSONObject body);

    @GET("ad/list")
    Call<ServiceRespond> getAdList(@Query("city_code") String cityCode, @Query("type") String type, @Query("position") String position);

    /**
     * lastTime is a boxed Long, so null leaves last_time out, while page and size are int and are
     * always sent.
     */
    @GET("notice/list")
    Call<ServiceRespond> getAnnouncements(@Query("page") int page, @Query("size") int size, @Query("last_time") Long lastTime, @Query("city_code") String cityCode, @Query("system_id") String systemId);

    @POST("card/list")
    Call<ServiceRespond> getCards(@Body ServiceBody body);

    @GET("card/status")
    Call<ServiceRespond> cardStatus(@Query("city_code") String cityCode, @Query("system_id") String systemId);

    @GET("card/detail-url")
    Call<ServiceRespond> busCardDetailUrl(@Query("type") String type, @Query("city_code") String cityCode, @Query("system_id") String systemId);
}
