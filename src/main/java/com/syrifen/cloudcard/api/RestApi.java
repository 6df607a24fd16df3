/*
 * Declares the client contract for a remote service together with the session it keeps, meaning
 * login state, token, user id, mobile and avatar. It also covers SMS, password, Alipay auth, city,
 * module, announcement, feedback, card and upload calls. Most request methods take a fastjson
 * JSONObject or a Map of parameters and return a String, and the String constants give fixed
 * result codes. Every constant's value equals its own name except ERROR_500. Of the stored-state
 * methods, only the shape is fixed here: saveLogin takes a token and a user id, and getToken and
 * getUserId return Strings.
 */
package com.syrifen.cloudcard.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrifen.cloudcard.api.table.City;

import java.util.List;
import java.util.Map;

public interface RestApi {

	/**
	 * Unlike every other constant in this interface, this value is display text rather than a code
	 * equal to its own name, so it never equals any of the other constants.
	 */
	String ERROR_500 = "服务器迷路了，我们正在为它导航";

	String RESPONSE_UNSUCCESSFUL = "RESPONSE_UNSUCCESSFUL";

	String CONNECT_ERROR = "CONNECT_ERROR";
	String INTER_ERR = "INTER_ERR";

	String UNAUTHORIZED_ERR = "UNAUTHORIZED_ERR";

	String PARAM_ERR = "PARAM_ERR";

	String NOT_FOUND_ERR = "NOT_FOUND_ERR";

	String FORBIDDEN_ERR = "FORBIDDEN_ERR";

	String TIMEOUT_ERR = "TIMEOUT_ERR";

	String UNKNOWN_ERR = "UNKNOWN_ERR";

    String SUCCESS = "SUCCESS";
    String FAIL = "FAIL";
    String FAIL1 = "FAIL1";
    String FAIL2 = "FAIL2";

    String ALIAUTH_NEW = "ALIAUTH_NEW";

    String SMS_AUTH_CODE_ERR = "SMS_AUTH_CODE_ERR";
    String LOGIN_EXPIRE = "LOGIN_EXPIRE";
    String NO_DATA = "NO_DATA";



    void store();
    boolean isLogin();
    String getAuthToken();
    String getToken();
    String getUserId();
    void saveLogin(String token,String userId);
    String getLoginAuthUrl();
    String alipayAuth();
    String alipayAuthBack(String authCode);

    String login(JSONObject params);

    String register(JSONObject params);

    String checkSmsCode(JSONObject params);

    String sendSMS(JSONObject params);

    String password(JSONObject params);

    String getuserinfo(JSONObject params);

    /**
     * Same parameter type as getuserinfo but returns a JSONObject instead of a String, so callers
     * choose between an already parsed object and raw text.
     */
    JSONObject getuserinfo1(JSONObject params);
    void updateuserinfo(JSONObject params);

    String getMessage(Map<String, Integer> params, String token);

    String getCityCode();

    String getCityName();

    boolean getCity(JSONObject params);

    boolean getTabs();

    /**
     * lastId is a boxed Long, so a caller may pass null. The boolean result and the refresh flag
     * are separate from page and size, which are plain ints.
     */
    boolean getAnnouncements(int page, int size, Long lastId, boolean refresh);

    int getAnnouncementTotal();

    String getUserName();

    String getMobile();

    String getAvatar();

    void saveMobile(String userName);

    void saveAvatar(String url);

    /**
     * logout is overloaded: this form takes no arguments, another takes a JSONObject, and
     * setLogout is a third entry point. Nothing in the interface orders them or makes one call
     * another.
     */
    void logout();

    String getBaseUrl();

    void logout(JSONObject username);

    void setLogout();

    String getCardDetailUrl();

    String commitFeed(JSONObject params);

    String feedRecord(Map<String, String> params, String mobile);

    void getModules(JSONObject params);

    void getAllModules(JSONObject params);

    void setCity(City city);
    void getAppInfo(JSONObject params);
    void getAppSearch(JSONObject params);

    void messageList(JSONObject params);

    int getCardStatus();

    String getCardType();

    int cityCardInfo(String cityCode);

    String getCards(JSONObject params);

    String checkUser(String userId);

    boolean getAdList(String mockData);

    JSONArray appLaunch(JSONObject params);

    void feedbackPush(JSONObject params);

    void feedbackList(JSONObject params);

    void checkRefreshToken();

    void alipayauth(JSONObject params);

    String getUserCodeRel(JSONObject params);

    String requestOrder(Map<String, String> params);

    String uploadAvatar(JSONObject params);

    String getAuthTokenAndUserId(JSONObject params);

    String getAlipayUuid(boolean flag);

    String getAlipayAuth(String urlText);

    String getAuthInfo();

    String alpayBindPhone(JSONObject jsonObject);

    String changePassword(JSONObject jsonObject);

    String busCardDetailUrl(String urlText);

    /**
     * list is a raw List, so the compiler checks no element type and the implementation alone
     * decides which elements it accepts.
     */
    String uploadFile(JSONObject jsonObject, List list);
}
