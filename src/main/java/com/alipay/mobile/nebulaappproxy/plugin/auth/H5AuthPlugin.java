/*
 * Handles page-load events in the H5 container to sign a logged-in user into web pages outside a
 * mini-program process, on three paths: installing a login-token cookie for pages whose domain
 * type is "zmxyDomains", running a background auto-login for allowed app ids, and swapping
 * public-app OAuth authorize URLs for a server-issued authorization URL. handleEvent covers
 * top-level page loads and interceptEvent covers resource loads; both feed into the shared helpers
 * below. Background work runs on executors and ends by sending an "h5PageDoLoadUrl" event back to
 * the page. The login service and the sync-login lists are static and shared by every plugin
 * instance.
 */
package com.alipay.mobile.nebulaappproxy.plugin.auth;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.h5container.api.H5SsoFlagHolder;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.log.H5LogData;
import com.alipay.mobile.nebula.log.H5LogUtil;
import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.provider.H5PreConnectProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5PatternHelper;
import com.alipay.mobile.nebula.util.H5UrlHelper;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.account.NebulaAuthServiceWrapper;
import com.alipay.mobile.nebulaappproxy.api.H5AppProxyUtil;
import com.alipay.mobile.nebulaappproxy.api.config.H5ConfigServiceWrap;
import com.alipay.mobile.nebulaappproxy.api.rpc.H5RpcService;
import com.alipay.mobile.nebulaappproxy.api.rpc.H5RpcServiceUtils;
import com.alipay.mobile.nebulaappproxy.openauth.biz.service.impl.rpc.Oauth2AuthCodeFacade;
import com.alipay.mobile.nebulaappproxy.openauth.biz.service.impl.rpc.req.WalletAuthCodeCreateReq;
import com.alipay.mobile.nebulaappproxy.openauth.biz.service.impl.rpc.res.WalletAuthCodeCreateRes;
import com.alipay.mobile.securitycommon.aliauth.AliAuthResult;
import com.alipay.mobile.securitycommon.aliauth.AliAuthService;

public class H5AuthPlugin extends H5SimplePlugin {
    /**
     * Query key read from the OAuth URL to get the public app id that the blacklist and whitelist
     * checks use.
     */
    public static final String KEY_APP_ID = "app_id";
    /**
     * Query key for the OAuth redirect target; if it is missing, no auth RPC is made on either
     * path.
     */
    public static final String KEY_REDIRECT_URI = "redirect_uri";

    /**
     * Cached auth service shared by all instances; while it stays null, each getLoginService call
     * looks it up again and reloads the sync lists.
     */
    private static Object loginService;
    /**
     * App ids allowed to force a synchronous auto-login; filled only by getLoginService, so it
     * stays null until that has run.
     */
    private static JSONArray syncAppIdList;
    /**
     * URL patterns for forced synchronous auto-login; like syncAppIdList, it is loaded together
     * with the login service.
     */
    private static JSONArray syncUrlList;

    /**
     * Lazily created per instance by getRpcService; null is passed to the lookup.
     */
    H5RpcService rpcService = null;
    /**
     * Static so that the RPC proxy, once created, is reused across plugin instances; it stays null
     * while no RPC service is available.
     */
    private static Oauth2AuthCodeFacade authCodeFacade;

    /**
     * Creates the RPC service on first use; if the lookup yields null, every later call retries
     * it.
     */
    private H5RpcService getRpcService() {
        if (rpcService == null) {
            rpcService = H5RpcServiceUtils.getRpcService(null);
        }
        return rpcService;
    }

    /**
     * Builds the auth-code RPC proxy only once an RPC service exists; callers must handle a null
     * return.
     */
    private Oauth2AuthCodeFacade getAuthCodeFacade() {
        if (authCodeFacade == null && getRpcService() != null) {
            authCodeFacade = getRpcService().getRpcProxy(Oauth2AuthCodeFacade.class);
        }
        return authCodeFacade;
    }

    /**
     * Loads the sync-login config in the same step as the service lookup, so callers that need
     * syncAppIdList or syncUrlList must call this first, as autoLogin2 does before
     * shouldSyncAutoLogin.
     */
    private static Object getLoginService() {
        if (loginService == null) {
            // If this returns null, the config block below still runs, and it runs again on the
            // next call.
            loginService = NebulaAuthServiceWrapper.getInstance().getAuthService();

            // With no config provider, both sync lists keep their earlier value, which is null at
            // first, and shouldSyncAutoLogin then always returns false.
            H5ConfigProvider configProvider = (H5ConfigProvider) H5Utils
                    .getProvider(H5ConfigProvider.class.getName());
            if (configProvider != null) {
                JSONObject object = configProvider
                        .getConfigJSONObject("h5_syncAutoLogin");
                // Reads both arrays from the "h5_syncAutoLogin" config object; a missing key
                // yields null.
                syncAppIdList = H5Utils.getJSONArray(object, "appId", null);
                syncUrlList = H5Utils.getJSONArray(object, "url", null);
            }
        }
        return loginService;
    }

    /**
     * Registers the actions this plugin receives; resource loads go to interceptEvent and page URL
     * loads go to handleEvent.
     */
    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("h5PageShouldLoadUrl");
        filter.addAction("syncH5GlobalBlackList");
        filter.addAction("h5PageLoadResource");
    }

    /**
     * Watches resource loads without consuming them: the method returns false on every path, so
     * other handlers still see the event.
     */
    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {
        // Only "h5PageLoadResource" is acted on here; any other action falls straight through to
        // the false result.
        String action = event.getAction();
        if ("h5PageLoadResource".equals(action)) {
            // Skipped inside a mini-program process or when no user is logged in, so neither
            // cookies nor auto-login are tried then.
            if(!H5Utils.isInTinyProcess() && H5AppProxyUtil.login()) {
                JSONObject param = event.getParam();

                String url = H5Utils.getString(param, "url");

                H5Log.d("H5AuthPlugin", "interceptEvent, H5_PAGE_LOAD_RESOURCE url = " + url);

                if(param != null) {
                    H5Log.d("H5AuthPlugin", "interceptEvent param = " + param.toJSONString());
                }

                // The domain type decides whether the token cookie is installed; only
                // "zmxyDomains" triggers it in handleZmxyDomain.
                String domainType = H5AuthHelper.parseDomainType(url);

                H5Log.d("H5AuthPlugin", "interceptEvent domainType = " + domainType);

                // The return value is not used; the cookie is set for its side effect before the
                // resource request goes on.
                handleZmxyDomain(event, url, domainType);

                // The app id comes from the event parameters and is checked against the config
                // switch and whitelist.
                String appId = H5Utils.getString(param, "appId");
                if(isAliAutoLoginAllowed(appId)) {
                    // The auto-login service decides, per URL, whether auto-login applies to it.
                    boolean canAutoLogin = AliAuthService.getService().canAutoLogin(url);

                    if(canAutoLogin) {
                        // Passes loadUrl false, so after a background login no page reload is sent
                        // for a resource; the login only prepares the session.
                        autoLogin2(url, false, event, false, true, url);
                    }
                }
            } else {
                H5Log.d("H5AuthPlugin", "interceptEvent, H5_PAGE_LOAD_RESOURCE uid empty");
            }
        }

        // Always false: this hook only observes the event.
        return false;
    }

    /**
     * Handles top-level URL loads; the result is handleAutoLoginUrl's, which is true when a
     * background login or auth RPC was started and the page will later be sent a new load.
     */
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        boolean ret = false;
        // Only "h5PageShouldLoadUrl" is handled; every other action returns false.
        if ("h5PageShouldLoadUrl".equals(action)) {
            // Same process and login guard as interceptEvent, so no path runs for logged-out
            // users.
            if(!H5Utils.isInTinyProcess() && H5AppProxyUtil.login()) {
                JSONObject param = event.getParam();
                String url = H5Utils.getString(param, "url");

                H5Log.d("H5AuthPlugin", "handleEvent, H5_PAGE_SHOULD_LOAD_URL url = " + url);

                if(param != null) {
                    H5Log.d("H5AuthPlugin", "handleEvent param = " + param.toJSONString());
                }

                // Any exception inside is caught there, so a faulty URL gives false here and does
                // not throw.
                ret = handleAutoLoginUrl(url, event);
            } else {
                H5Log.d("H5AuthPlugin", "handleEvent, H5_PAGE_SHOULD_LOAD_URL uid empty");
            }
        }
        return ret;
    }

    /**
     * Clears the login flag kept by H5AuthHelper when the plugin is released.
     */
    @Override
    public void onRelease() {
        H5AuthHelper.clearLoginFlag();
    }

    /**
     * Decides how a page load is handled: OAuth URLs go to handlePublicAuthUrl, any http(s) URL
     * gets the cookie check, and a pre-SSO auto-login runs only for start-up URLs with "ps" set to
     * YES. A true result means the load is taken over and a new URL will be loaded later; false
     * lets it go on as it is.
     */
    private boolean handleAutoLoginUrl(String url, H5Event h5Event) {
        boolean status = false;
        try {
            // An unparseable URL ends the method early with false, before any cookie or login
            // work.
            Uri uri = H5UrlHelper.parseUrl(url);
            if (uri == null) {
                return false;
            }

            String scheme = uri.getScheme();
            // Scheme matching ignores case, so "HTTPS" also counts; other schemes skip every path
            // and return false.
            boolean isHttp = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);

            if (isHttp) {

                // OAuth URLs return here, before the cookie and pre-SSO steps, so those never run
                // for them.
                if(isOauthUrl(url)){
                    return handlePublicAuthUrl(url, h5Event);
                }

                JSONObject param = h5Event.getParam();
                // Only the start-up URL of a page can trigger pre-SSO login; later navigations in
                // the page cannot.
                boolean isStartUpUrl = H5Utils.getBoolean(param, "start_up_url", false);
                H5Log.d("H5AuthPlugin", "handleAutoLogin isStartUpUrl " + isStartUpUrl);

                String domainType = H5AuthHelper.parseDomainType(url);
                H5Log.d("H5AuthPlugin", "handleEvent domainType = " + domainType);

                // Runs for every http(s) page load, whatever the pre-SSO flags say.
                handleZmxyDomain(h5Event, url, domainType);

                String appId = H5Utils.getString(param, "appId");
                // Both conditions must hold; a false "start_up_url" skips the config lookups in
                // isAliAutoLoginAllowed altogether.
                if (isStartUpUrl && isAliAutoLoginAllowed(appId)) {
                    String preSSOLogin = H5Utils.getString(param, "ps");

                    // The "ps" flag must equal YES, ignoring case; any other value or absence
                    // leaves the load alone.
                    if ("YES".equalsIgnoreCase(preSSOLogin)) {
                        boolean isOriginUrl = false;
                        // "psu" can name a different URL to log in for; if it is empty, the page
                        // URL is used and isOriginUrl marks this, so the server's redirect URL may
                        // replace it after login.
                        String preSSOLoginUrl = H5Utils.getString(param, "psu");
                        if (TextUtils.isEmpty(preSSOLoginUrl)) {
                            preSSOLoginUrl = url;
                            isOriginUrl = true;
                        }

                        // Asks about the chosen login URL ("psu" or the page URL), not necessarily
                        // the page URL itself.
                        boolean canAutoLogin = AliAuthService.getService().canAutoLogin(preSSOLoginUrl);

                        if (canAutoLogin) {
                            // Config default for showing the binding UI, used only when the page
                            // does not send "psb".
                            String autoLoginSwitchValue = H5ConfigServiceWrap.getConfig("h5_autologinbind");

                            // A page-supplied "psb" takes precedence over the config value.
                            String preSSOLoginBindingPage = H5Utils.getString(param, "psb");

                            if (TextUtils.isEmpty(preSSOLoginBindingPage)) {
                                preSSOLoginBindingPage = autoLoginSwitchValue;
                            }

                            // For example, with "psb" absent and config "h5_autologinbind" set to
                            // "yes", bindingPage is true, so showUi is true in autoLogin2.
                            boolean bindingPage = "YES".equalsIgnoreCase(preSSOLoginBindingPage);

                            H5Log.d("H5AuthPlugin", "autoLoginSwitchValue " + autoLoginSwitchValue
                                    + ", preSSOLoginBindingPage " + preSSOLoginBindingPage + ", bindingPage " + bindingPage);

                            // loadUrl is true here, so when the background login ends the page is
                            // sent either the redirect or the original URL; the result is true
                            // only if the login service was available and the task was queued.
                            return autoLogin2(preSSOLoginUrl, bindingPage, h5Event, true, isOriginUrl, url);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including one in the OAuth path, is logged and gives false, so the
            // original load goes ahead.
            H5Log.e("H5AuthPlugin", "handleAutoLogin exception ", t);
        }

        // status is never set to true; true results come only from the early returns.
        return status;
    }

    /**
     * Queues an auto-login on the "RPC" executor and returns at once; true means the task was
     * queued. With loadUrl true, the page is reloaded after the login ends; with false, the login
     * only sets up the session. isOriginUrl chooses between the server redirect and originUrl on
     * success.
     */
    private boolean autoLogin2(final String url, boolean showBindingPage, final H5Event h5Event, final boolean loadUrl, final boolean isOriginUrl, final String originUrl) {
        boolean ret = false;

        // The event target is cast to H5Page; a null target skips the loop guard and the
        // sync-login check.
        final H5Page h5Page = (H5Page) h5Event.getTarget();
        Bundle params = null;
        if (h5Page != null) {
            params = h5Page.getParams();

            // A page started with "preventAutoLoginLoop" never auto-logs in, which stops a
            // redirect after login from starting another login.
            boolean preventAutoLoginLoop = H5Utils.getBoolean(params, "preventAutoLoginLoop", false);
            H5Log.d("H5AuthPlugin", "aliAutoLogin preventAutoLoginLoop " + preventAutoLoginLoop);

            if (preventAutoLoginLoop) {
                return false;
            }
        }

        // Calling getLoginService also loads the sync lists that shouldSyncAutoLogin reads a few
        // lines below; with no service, nothing is queued and the result is false.
        if(getLoginService() != null) {
            final Bundle authParams = new Bundle();
            // Both ids come from the same wrapper that supplies the login service.
            authParams.putString("loginId", NebulaAuthServiceWrapper.getInstance().getLoginId2());
            authParams.putString("userId", NebulaAuthServiceWrapper.getInstance().getUserId2());
            authParams.putString("sourceType", "H5");
            // showUi carries the binding-page choice; it is always false on the interceptEvent
            // path.
            authParams.putBoolean("showUi", showBindingPage);
            authParams.putString("targetUrl", url);

            // The sync check uses the app id from the page's start parameters, not from the event,
            // and the URL after getCleanUrl.
            if (params != null) {
                String appId = H5Utils.getString(params, "appId");
                String url2 = H5Utils.getCleanUrl(url);

                // When the app id and URL match the configured lists, forceAuth is added to the
                // request.
                if (shouldSyncAutoLogin(appId, url2)) {
                    H5Log.d("H5AuthPlugin", "sync auto login");
                    authParams.putBoolean("forceAuth", true);
                }
            }

            // Set before the task runs, so true only means the login was queued, not that it
            // succeeded.
            ret = true;
            // The login is a blocking call, so it runs off the calling thread; every later step,
            // the page reload included, happens on that executor.
            H5Utils.getExecutor("RPC").execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The parameter bundle is built before the task is queued and is only read
                        // here.
                        AliAuthResult authResult = AliAuthService.getService().autoLogin(authParams);

                        // Pre-issued requests for the page are cleared after the login returns and
                        // before any reload, whether or not the login succeeded.
                        clearPreRequest(h5Event);
                        if (authResult != null && authResult.success) {
                            H5Log.d("H5AuthPlugin", "aliAutoLogin parseAuthResult, redirectUrl = " + authResult.redirectUrl);
                            // A successful login on the resource path (loadUrl false) triggers no
                            // navigation.
                            if (loadUrl) {
                                // The redirect URL replaces the page URL only when the login ran
                                // on the page's own URL and the server returned a non-empty
                                // redirect. For example, with "psu" set, isOriginUrl is false and
                                // originUrl is loaded even if a redirect came back.
                                if (isOriginUrl && !TextUtils.isEmpty(authResult.redirectUrl)) {
                                    loadUrl(authResult.redirectUrl, h5Event);
                                } else {
                                    loadUrl(originUrl, h5Event);
                                }
                            }

                            // The full result and the cookies of a fixed set of domains are logged
                            // only in debug builds.
                            if (H5Utils.isDebug()) {
                                H5Log.d("H5AuthPlugin", "aliAutoLogin success:" + authResult.success
                                        + " , resultStatus:" + authResult.resultStatus + " , memo:" + authResult.memo
                                        + " , sid:" + authResult.sid + " , ecode:" + authResult.ecode
                                        + " , tbUserId:" + authResult.tbUserId + " , tbNick:" + authResult.tbNick
                                        + " , noticeUrl:" + authResult.noticeUrl + " , redirectUrl:" + authResult.redirectUrl
                                        + " , statusAction:" + authResult.statusAction + " , timeStamp:" + authResult.timeStamp);


                                H5Log.d("H5AuthPlugin",
                                        "aliAutoLogin, cookie .taobao.com " + CookieManager.getInstance().getCookie(".taobao.com"));
                                H5Log.d("H5AuthPlugin",
                                        "aliAutoLogin, cookie .tmall.com " + CookieManager.getInstance().getCookie(".tmall.com"));
                                H5Log.d("H5AuthPlugin",
                                        "aliAutoLogin, cookie .etao.com " + CookieManager.getInstance().getCookie(".etao.com"));
                                H5Log.d("H5AuthPlugin",
                                        "aliAutoLogin, cookie .hitao.com " + CookieManager.getInstance().getCookie(".hitao.com"));
                                H5Log.d("H5AuthPlugin",
                                        "aliAutoLogin, cookie .tmall.hk " + CookieManager.getInstance().getCookie(".tmall.hk"));
                                H5Log.d("H5AuthPlugin",
                                        "aliAutoLogin, cookie .alibaba.com " + CookieManager.getInstance().getCookie(".alibaba.com"));
                                H5Log.d("H5AuthPlugin",
                                        "aliAutoLogin, cookie .1688.com " + CookieManager.getInstance().getCookie(".1688.com"));
                                H5Log.d("H5AuthPlugin",
                                        "aliAutoLogin, cookie .weibo.cn " + CookieManager.getInstance().getCookie(".weibo.cn"));
                                H5Log.d("H5AuthPlugin",
                                        "aliAutoLogin, cookie .weibo.com " + CookieManager.getInstance().getCookie(".weibo.com"));
                            }

                        } else {
                            // A failed or null result still reloads the original URL when loadUrl
                            // is set, so the held page load goes on.
                            if (loadUrl) {
                                loadUrl(originUrl, h5Event);
                            }
                        }
                    } catch (Throwable e) {
                        // On an exception nothing is reloaded, even when loadUrl is true.
                        H5Log.e("H5AuthPlugin", "autoLogin Throwable ", e);
                    }
                }
            });
        }

        return ret;
    }

    /**
     * Returns true only when the app id hits syncAppIdList and url2 matches a pattern in
     * syncUrlList. An empty or null app id counts as a hit. For example, appId "" with syncUrlList
     * ["a.*"] and url2 "abc" returns true, provided syncAppIdList is non-empty.
     */
    private static boolean shouldSyncAutoLogin(String appId, String url2) {
        if (!TextUtils.isEmpty(url2) && syncAppIdList != null && !syncAppIdList.isEmpty()
                && syncUrlList != null && !syncUrlList.isEmpty()) {

            // An empty app id skips the id loop and counts as a hit, so only the URL patterns
            // decide.
            boolean appIdHit = TextUtils.isEmpty(appId);
            if (!appIdHit) {
                for (int i = 0; i < syncAppIdList.size(); i++) {
                    String o = syncAppIdList.getString(i);
                    if (TextUtils.equals(appId, o)) {
                        appIdHit = true;
                        break;
                    }
                }
            }

            // Each entry is tried as a pattern against url2 in list order, and the first match
            // returns true.
            if (appIdHit) {
                for (int i = 0; i < syncUrlList.size(); i++) {
                    String o = syncUrlList.getString(i);
                    if (H5PatternHelper.matchRegex(o, url2)) {
                        H5Log.d("H5AuthPlugin", appId + ", " + url2 + " need sync auto login");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reads "h5_aliAutoLoginSwitch": "on" allows every app, "list" allows only ids in the JSON
     * array "h5_aliAutoLoginWhiteList", and any other value, null included, gives false. For
     * example, the switch "list" with the whitelist ["abc"] and appId "ABC" gives true, because
     * the comparison ignores case.
     */
    private static boolean isAliAutoLoginAllowed(String appId) {
        boolean result = false;
        String h5AliAutoLoginSwitch = H5ConfigServiceWrap.getConfig("h5_aliAutoLoginSwitch");
        String h5AliAutoLoginWhiteList = H5ConfigServiceWrap.getConfig("h5_aliAutoLoginWhiteList");

        H5Log.d("H5AuthPlugin", "newAutoLoginSwitch h5AliAutoLoginSwitch = " + h5AliAutoLoginSwitch + ", h5AliAutoLoginWhiteList = " + h5AliAutoLoginWhiteList);
        // "on" matches without regard to case and allows any app id without reading the whitelist.
        if ("on".equalsIgnoreCase(h5AliAutoLoginSwitch)) {
            result = true;
        } else {
            // In list mode an empty whitelist string disables auto-login for every app.
            if ("list".equalsIgnoreCase(h5AliAutoLoginSwitch)) {
                if (TextUtils.isEmpty(h5AliAutoLoginWhiteList)) {
                    H5Log.d("H5AuthPlugin", "newAutoLoginSwitch h5AliAutoLoginSwitch is List, but list is null");
                    result = false;
                } else {
                    try {
                        // A string that does not parse lands in the catch below and gives false; a
                        // null parse result also returns false.
                        JSONArray whiteList = JSONObject.parseArray(h5AliAutoLoginWhiteList);
                        if (whiteList == null) {
                            return false;
                        }

                        int count = whiteList.size();

                        for (int i = 0; i < count; i++) {
                            // The first matching entry ends the loop.
                            if (appId.equalsIgnoreCase(whiteList.getString(i))) {
                                result = true;
                                H5Log.d("H5AuthPlugin", "newAutoLoginSwitch h5AliAutoLoginSwitch List, appId = " + appId);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        result = false;
                        H5Log.e("H5AuthPlugin", "newAutoLoginSwitch whiteList parse error : invalid h5AliAutoLoginWhiteList value. ", e);
                    }
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Installs the token cookie only when domainType is "zmxyDomains"; its result comes from
     * installZmxyCookies, which is false in every case, so the result is always false.
     */
    private static boolean handleZmxyDomain(H5Event event,
            String urlStr, String domainType) {
        boolean needIntercept = false;
        // The comparison is exact and case-sensitive.
        if ("zmxyDomains".equals(domainType)) {
            // Drops the pre-issued requests of the page before the cookie is set; the log in
            // clearPreRequest ties this step to the auth cookie.
            clearPreRequest(event);
            needIntercept = installZmxyCookies(urlStr);
        }
        return needIntercept;
    }

    /**
     * Sets the cookie for the URL's host and then resets the "zmxyDomains" SSO flag to false.
     */
    private static boolean installZmxyCookies(String url) {
        H5Log.d("H5AuthPlugin", "handleZmxyDomain install cookie");
        // The host returned by getOnlineHost is what setZmxyCookie tests against its fixed domain
        // list.
        String uri = H5UrlHelper.getOnlineHost(url);
        // The token comes from H5AppProxyUtil at call time; an empty token still writes a cookie
        // with an empty value.
        setZmxyCookie(uri, H5AppProxyUtil.getLoginToken(), url);
        // The flag is reset even if setting the cookie failed, because setZmxyCookie catches its
        // own errors.
        H5SsoFlagHolder.setFlag("zmxyDomains", false);
        // The cookie step never asks the caller to intercept the load.
        return false;
    }

    /**
     * Writes "loginToken=<token>" for the first of three fixed cookie domains that the host
     * contains, checked in the order below, then syncs cookie storage. A host that contains none
     * of them gets no cookie, but the sync and logging still run.
     */
    private static void setZmxyCookie(String uri, String bizToken, String url) {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Cookies must be accepted before setCookie can store anything in the WebView cookie
            // store.
            cookieManager.setAcceptCookie(true);

            // The token is concatenated without encoding, so a null token becomes the text "null".
            String loginToken = "loginToken=" + bizToken;
            H5Log.d("H5AuthPlugin", "LoginToken empty = " + TextUtils.isEmpty(bizToken));

            // The order matters: a host containing more than one of the domains gets only the
            // first one.
            if (uri.contains(".zhimaxy.net")) {
                cookieManager.setCookie(".zhimaxy.net", loginToken);
            } else if (uri.contains(".zmxy.com.cn")) {
                cookieManager.setCookie(".zmxy.com.cn", loginToken);
            } else if (uri.contains(".alipaydev.com")) {
                cookieManager.setCookie(".alipaydev.com", loginToken);
            }

            // CookieSyncManager is created with the application context and synced, so the new
            // cookie is flushed to storage before the page requests it.
            CookieSyncManager.createInstance(H5Utils.getContext()).sync();

            if (uri.contains(".zhimaxy.net")) {
                H5Log.d("H5AuthPlugin",
                        "install zhimaxy cookie " + !TextUtils.isEmpty(cookieManager
                                .getCookie(".zhimaxy.net")));
            } else {
                H5Log.d("H5AuthPlugin",
                        "install zmxy cookie " + !TextUtils.isEmpty(cookieManager.getCookie(".zmxy.com.cn")));
            }

            // An empty token is recorded as a "nologin" event with the URL, for tracking.
            if (TextUtils.isEmpty(bizToken)) {
                H5LogData logData = H5LogData.seedId("H5_AL_SESSION_ZHIMALOGIN");
                logData.param3().add("info", "nologin").add("url", url);
                H5LogUtil.logNebulaTech(logData);
            }
        } catch (Throwable t) {
            H5Log.e("H5AuthPlugin", t);
        }
    }

    /**
     * Clears the pre-issued requests of the target page through H5PreConnectProvider; it does
     * nothing if the target is not a page or if no provider is registered.
     */
    private static void clearPreRequest(H5Event h5Event) {
        // instanceof also rejects a null target.
        if (h5Event.getTarget() instanceof H5Page) {
            H5Log.d("H5AuthPlugin", "clear preRequest for auth cookie.");
            H5PreConnectProvider provider = (H5PreConnectProvider)H5Utils.getProvider(H5PreConnectProvider.class.getName());
            if (provider != null) {
                provider.clearPreRequest((H5Page) h5Event.getTarget());
            }
        }
    }

    public static boolean isOauthUrl(String urlStr){
        Uri uri = H5UrlHelper.parseUrl(urlStr);
        if(uri != null){
            String host = uri.getHost();
            String path = uri.getPath();

            // The path is compared exactly, so query parameters do not affect the match but any
            // other path does.
            return host != null && host.startsWith("openauth")
                    && "/oauth2/publicAppAuthorize.htm".equals(path);
        }else{
            return false;
        }
    }

    /**
     * Passes the OAuth URL through a chain of config checks from "h5_interceptAuthConfig"; on the
     * new-RPC path, it asks the server for an auth URL and returns true so that the page waits for
     * it. Each rejection logs a failed RPC result and returns false, so the original URL loads
     * unchanged. The caller has already confirmed with isOauthUrl that the URL parses.
     */
    private boolean handlePublicAuthUrl(String url, final H5Event h5Event) {
        H5Log.d("H5AuthPlugin", "handlePublicAuth begin");
        Uri uri = H5UrlHelper.parseUrl(url);
        // getQueryParameter decodes the value; a missing key gives null.
        String redirectUri = uri.getQueryParameter(KEY_REDIRECT_URI);
        String scope = uri.getQueryParameter("scope");
        String publicAppId = uri.getQueryParameter(KEY_APP_ID);

        // A missing or unparseable config object stops the method below, as does a missing app_id.
        JSONObject interceptAuthConfig = H5Utils.parseObject(H5ConfigServiceWrap.getConfig("h5_interceptAuthConfig"));
        if(publicAppId == null || interceptAuthConfig == null){
            H5Log.w("H5AuthPlugin", "invalid publicId or empty config");
            logAuthRpcResult(false, url, "", h5Event);
            return false;
        }

        // Interception is enabled only when "canInterceptAuth" is YES, ignoring case.
        String enableConfig =  H5Utils.getString(interceptAuthConfig, "canInterceptAuth");

        boolean enableAuth = "YES".equalsIgnoreCase(enableConfig);
        H5Log.w("H5AuthPlugin", "enableAuth " + enableAuth);
        if(!enableAuth) {
            logAuthRpcResult(false, url, "", h5Event);
            return false;
        }


        // Blacklist entries are compared exactly, with case, against the public app id; a match
        // rejects the URL.
        String blackListStr = H5Utils.getString(interceptAuthConfig, "interceptAuthBlackList");
        if(!TextUtils.isEmpty(blackListStr)) {
            JSONArray  blackList = H5Utils.parseArray(blackListStr);
            if(blackList != null && !blackList.isEmpty()) {
                for (int i = 0; i < blackList.size(); i++) {
                    String id = blackList.getString(i);
                    if(TextUtils.equals(id, publicAppId)) {
                        H5Log.d("H5AuthPlugin", "publicId in black list " + publicAppId);
                        logAuthRpcResult(false, url, "", h5Event);
                        return false;
                    }
                }
            }
        }



        // If the whitelist key is absent, every app id passes; if present, its value is used as a
        // pattern that the app id must match.
        String whiteList = interceptAuthConfig.getString("interceptAuthWhiteList");
        if(whiteList != null && !H5PatternHelper.matchRegex(whiteList, publicAppId)) {
            H5Log.d("H5AuthPlugin", "publicId not in white list " + publicAppId);

            logAuthRpcResult(false, url, "", h5Event);
            return false;
        }

        // "shouldUseNewRPC" chooses how the scope is checked, and whether any request is made at
        // all.
        String newRpcConfig = H5Utils.getString(interceptAuthConfig, "shouldUseNewRPC");
        boolean useNewRpc = false;
        if("YES".equalsIgnoreCase(newRpcConfig)) {
            useNewRpc = true;
        }
        H5Log.d("H5AuthPlugin", "useNewRpc " + useNewRpc);

        // Old path: the scope must be exactly "auth_userinfo". New path: the scope must match the
        // "authScopeList" pattern. Both paths need a redirect_uri.
        boolean shouldRequestAuthRpc = false;
        // For example, scope "auth_base" fails here on the old path even when a redirect_uri is
        // present.
        if(!useNewRpc) { //not use new rpc
            shouldRequestAuthRpc = "auth_userinfo".equals(scope)
                            &&  redirectUri != null;
        } else {
            // An empty "authScopeList" leaves matchScopeList false, which rejects every scope on
            // the new path.
            boolean matchScopeList = false;
            String scopeListString = interceptAuthConfig.getString("authScopeList");
            if(!TextUtils.isEmpty(scopeListString)) {
                // The scope is checked for null before it is used to decide.
                matchScopeList = H5PatternHelper.matchRegex(scopeListString, scope);
            }

            shouldRequestAuthRpc = scope != null
                    && matchScopeList
                    &&  redirectUri != null;
        }

        // A rejection here is logged the same way as the config failures above.
        if(!shouldRequestAuthRpc) {
            logAuthRpcResult(false, url, "", h5Event);
            return  false;
        }

        // The login is checked again here, after the config checks, because a user id is needed
        // before any auth work.
        if(!H5AppProxyUtil.login()) {
            H5Log.e("H5AuthPlugin", "handlePublicAuth failed to get user id");
            logAuthRpcResult(false, url, "", h5Event);
            return false;
        }

        // On the old path nothing is requested and false lets the original URL load.
        if (!useNewRpc) {
            // 删除intercept的逻辑
            H5Log.d("H5AuthPlugin", "handlePublicAuth already delete code");
            return false;
        } else {
            // The request runs in the background; the page is later sent either the auth URL or
            // the original one.
            requestAuthUrl(url, h5Event);
        }

        // True takes over the load, and requestAuthUrl's task is what loads a URL next.
        return true;
    }

    /**
     * Sends the original OAuth URL to the auth-code RPC on an IO executor and loads the returned
     * authDestUrl, or the original URL on failure or exception. Both log entries are written
     * before the reload.
     */
    private void requestAuthUrl(final String originUrl, final H5Event h5Event) {
        H5Log.d("H5AuthPlugin", "requestAuthUrl " + originUrl);

        final WalletAuthCodeCreateReq authUrlReq = new WalletAuthCodeCreateReq();
        // The full original URL, query included, is the only field set on the request.
        authUrlReq.authSrcUrl = originUrl;

        Runnable authUrlRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (getAuthCodeFacade() != null) {
                        WalletAuthCodeCreateRes res = getAuthCodeFacade().createAuthCodeUrl(authUrlReq);

                        // Success needs a non-null response, its success flag and a non-null
                        // destination URL; any of them missing counts as failure.
                        boolean success = (res != null && res.success && res.authDestUrl != null);

                        H5Log.d("H5AuthPlugin", "requestAuthUrl success " + success);

                        // Two log entries are written: this outcome log, and the RPC-result log
                        // inside the branches below.
                        logAuthResult(success, originUrl);

                        // On success the page goes to the server-issued URL instead of the public
                        // authorize URL.
                        if(success) {
                            String authUrl = res.authDestUrl;
                            H5Log.d("H5AuthPlugin", "requestAuthUrl authUrl " + authUrl);

                            logAuthRpcResult(true, originUrl, authUrl, h5Event);

                            // jump to authUrl
                            loadUrl(authUrl, h5Event);
                        } else {
                            // On failure the original OAuth URL is loaded as is; it arrives as a
                            // new load event, which isOauthUrl will flag again.
                            logAuthRpcResult(false, originUrl, "", h5Event);
                            loadUrl(originUrl, h5Event);
                        }
                    }
                } catch (Throwable e) {
                    // An exception from the RPC or the reload is logged and the original URL is
                    // loaded, so the page is not left waiting.
                    H5Log.e("H5AuthPlugin", "requestAuthUrl exception ", e);
                    logAuthRpcResult(false, originUrl, "", h5Event);
                    loadUrl(originUrl, h5Event);
                }

            }
        };

        // The task goes to the IO executor of TaskScheduleService, looked up by interface name.
        TaskScheduleService scheduleService = (TaskScheduleService) H5Utils.findServiceByInterface(TaskScheduleService.class.getName());
        if(scheduleService != null) {
            // The executor comes from acquireExecutor with the IO schedule type.
            scheduleService.acquireExecutor(TaskScheduleService.ScheduleType.IO).execute(authUrlRunnable);
        }
    }

    /**
     * Writes one tech log entry with SUCC or FAIL in param1 and the original URL as a key in
     * param2.
     */
    private static void logAuthResult(boolean success, String originUrl) {
        H5LogData logData = H5LogData.seedId("H5_AUTHMANAGER_RESULT");
        if(success){
            logData.param1().add("SUCC", null);
        }else{
            logData.param1().add("FAIL", null);
        }

        // The URL is used as the key with a null value, so it appears as a bare entry.
        logData.param2().add(originUrl, null);
        H5LogUtil.logNebulaTech(logData);

    }

    /**
     * Logs the outcome of the OAuth interception with result 1 or 0 and the original URL; finalUrl
     * is added only on success. Page data is appended when the event has a page.
     */
    private static void logAuthRpcResult(boolean success, String originUrl, String authUrl, H5Event h5Event) {
        H5LogData logData = H5LogData.seedId("H5_AL_AUTH_AUTORPC");
        if(success){
             // Only this success branch records the final URL that the page is sent to.
             logData.param3().add("result", 1).add("origUrl", originUrl).add("finalUrl", authUrl);

        }else{
             logData.param3().add("result", 0).add("origUrl", originUrl);
        }

        // Both the page and its page data must be non-null before they are appended to param4.
        if(h5Event.getH5page() != null && h5Event.getH5page().getPageData() != null) {
            logData.param4().addUniteParam(h5Event.getH5page().getPageData());
        }

        H5LogUtil.logNebulaTech(logData);
    }

    /**
     * Asks the container to load a URL on the page that sent the triggering event: force is set,
     * and the Referer from the original event is copied over. It can run on a background thread,
     * since its callers do.
     */
    private static void loadUrl(String url, H5Event h5Event) {
        H5Log.d("H5AuthPlugin", "loadUrl " + url);
        JSONObject params = new JSONObject();
        params.put("url", url);
        // force is set to true on every load sent from here.
        params.put("force", true);
        JSONObject fromEvent = h5Event.getParam();
        // The Referer is copied only if the original event's parameters contain that key;
        // otherwise none is sent.
        if(fromEvent != null && fromEvent.containsKey("Referer")) {
            params.put("Referer", fromEvent.get("Referer"));
        }

        // The new event targets the same page as the triggering event, so the load goes to that
        // page.
        H5Event event = buildEvent("h5PageDoLoadUrl", h5Event, params);

        // The event is sent through H5Service, looked up by interface name.
        H5Service h5Service = (H5Service) H5Utils.findServiceByInterface(H5Service.class.getName());
        h5Service.sendEvent(event);
    }

    /**
     * Builds an event with the given action, the target of the given event and the given params;
     * an empty action returns null before any builder is made.
     */
    private static H5Event buildEvent(String action, H5Event event, JSONObject param) {
        // Every caller here passes "h5PageDoLoadUrl", so this check does not fire on their paths.
        if(TextUtils.isEmpty(action)) {
            return null;
        }

        H5Event.Builder builder = new H5Event.Builder();
        // The target is copied from the given event, which ties the new event to the same page.
        builder.action(action).target(event.getTarget()).param(param);

        return builder.build();
    }
}
