/*
 * Handles the "getUserId" and "getAuthcode" bridge calls from a web page. handleEvent routes each
 * call by its action name to a handler, and each handler always returns true because the reply may
 * be sent later through the bridge context. getUserId replies with a SHA-256 hex digest of the
 * user id, never the raw id. getAuthcode fetches a code through the shared deferred manager and
 * replies from its done or fail callback. Both handlers share one pending login receiver, so a
 * newer call made while logged out replaces an older one, and the older call then gets no reply
 * from that path.
 */
package com.syrifen.cloudcard.JsApiPlugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.RestApi;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.TrackApi;
import com.syrifen.cloudcard.ui.ActivityRouter;
import com.syrifen.cloudcard.ui.util.MyDeferredManager;

import java.util.concurrent.Callable;

import okio.ByteString;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * Bridge plugin for the "getUserId" and "getAuthcode" actions. When the user is not logged in, it
 * starts the login screen and answers later, once the "com.syrifen.LOGIN" local broadcast
 * arrives.
 */
public class User extends H5SimplePlugin {
    /**
     * Tag used by every log call in this class, including those inside the anonymous receivers and
     * callbacks.
     */
    public static final String TAG = "UserH5Plugin";
    public static final String USER_ID = "getUserId";
    public static final String GetAuthcode = "getAuthcode";
    /**
     * Gates the cookie logging in syncCookie and getCookie.
     */
    public static final Boolean DEBUG = true;
    /**
     * Wraps the blocking REST calls in promises whose done and fail callbacks send the bridge
     * reply; it is shared by the auth-code requests and the resource update in LoginHandleEvent.
     */
    protected DeferredManager dm = MyDeferredManager.getInstance(1);
    /**
     * The single login listener still waiting for a broadcast. Either handler replaces it, and the
     * receiver clears it once it fires.
     */
    private BroadcastReceiver previousReceiver;

    public User() {
    }

    /**
     * Without these registrations the container would not route the two actions to handleEvent.
     */
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("getAuthcode");
        filter.addAction("getUserId");
    }

    /**
     * Returns false for any action other than the two registered ones, meaning the event was not
     * handled here.
     */
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        Log.d("UserH5Plugin", "handleEvent");
        boolean bp = false;
        switch(event.getAction()) {
            case "getUserId":
                bp = this.getUserIdHandleEvent(event, context);
                break;
            case "getAuthcode":
                bp = getUserInfoHandleEvent(event, context);
                break;
        }

        return bp;
    }

    /**
     * When the user is logged in, it replies at once. Otherwise it opens the login screen and
     * replies only when the login broadcast arrives.
     */
    private boolean getUserIdHandleEvent(H5Event event, H5BridgeContext context) {
        final RestApi restApi = API.getRestApi();
        if(!restApi.isLogin()) {
            ActivityRouter.startLogin(event.getActivity());
            // The broadcast manager is taken from the application context rather than from the
            // page's activity.
            final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext());
            // Unregisters any earlier listener so at most one waits at a time; the earlier request
            // then receives no reply from this path.
            if(this.previousReceiver != null) {
                manager.unregisterReceiver(this.previousReceiver);
                this.previousReceiver = null;
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.syrifen.LOGIN");
            this.previousReceiver = new BroadcastReceiver() {
                public void onReceive(Context context1, Intent intent) {
                    // The receiver unregisters itself first, so a repeated login broadcast cannot
                    // send a second reply.
                    if(intent != null && intent.getAction() != null && manager != null) {
                        manager.unregisterReceiver(this);
                        User.this.previousReceiver = null;
                        String action = intent.getAction();
                        H5Log.d(User.TAG, "onReceive action " + action);
                        if("com.syrifen.LOGIN".equals(action)) {
                            try {
                                // Unlike the auth-code path, this reply ignores the intent's
                                // "result" extra and depends only on whether a user id is now
                                // available; a null id gives success false.
                                String userId = API.getRestApi().getUserId();
                                if (userId != null) {
                                    // The page receives the lowercase hex SHA-256 of the id's
                                    // UTF-8 bytes, always 64 characters; for example, "abc"
                                    // becomes "ba7816bf…15ad".
                                    userId = ByteString.encodeUtf8(userId).sha256().hex();
                                    JSONObject result = new JSONObject();
                                    result.put("userId", userId);
                                    result.put("success", Boolean.valueOf(true));
                                    context.sendBridgeResult(result);
                                } else {
                                    JSONObject result = new JSONObject();
                                    result.put("success", Boolean.valueOf(false));
                                    context.sendBridgeResult(result);
                                }



                                H5Log.d(User.TAG, "onReceive result " + userId);
                            } catch (Throwable throwable) {
                                // An exception is only logged, so in that case the page gets no
                                // reply.
                                H5Log.e(User.TAG, "exception detail", throwable);
                            }

                        }
                    }
                }
            };
            // Until the login broadcast arrives, the bridge call stays open with no result.
            manager.registerReceiver(this.previousReceiver, filter);
        } else {
            // Hashed the same way as in the receiver, so a given user yields the same value
            // whether or not login was needed first.
            String userId = API.getRestApi().getUserId();

            if (userId != null) {
                String out = ByteString.encodeUtf8(userId).sha256().hex();
                JSONObject result = new JSONObject();
                result.put("userId", out);
                result.put("success", Boolean.valueOf(true));
                context.sendBridgeResult(result);
            } else {
                JSONObject result = new JSONObject();
                result.put("success", Boolean.valueOf(false));
                context.sendBridgeResult(result);
            }

            // The success event is tracked only in the logged-in branch of this handler.
            TrackApi.notifyJsApiEvent(event.getAction(), "Success");
        }


        return true;
    }

    private boolean alipayLoginHandleEvent(H5Event event, H5BridgeContext context) {
        String authBizData = H5Utils.getString(event.getParam(), "authBizData");
        Log.d("UserH5Plugin", "authBizData=" + authBizData);
        String authCode = "";
        JSONObject result = new JSONObject();

        if(!TextUtils.isEmpty(authCode)) {
            result.put("authCode", authCode);
            result.put("success", Boolean.valueOf(true));
        } else {
            result.put("success", Boolean.valueOf(false));
        }

        context.sendBridgeResult(result);
        return true;
    }

    /**
     * Logs out, then reports success without checking the outcome of logout.
     */
    private boolean LogoutInfoHandleEvent(H5Event event, H5BridgeContext context) {
        Log.d("UserH5Plugin", "LogoutInfoHandleEvent");
        API.getRestApi().logout();

        context.sendBridgeResult("success", Boolean.valueOf(true));
        return true;
    }


    /**
     * On API levels below 21, a CookieSyncManager instance must exist before CookieManager is
     * used. The method returns true when any cookie can be read back for the URL, which does not
     * prove that this particular cookie was stored.
     */
    public boolean syncCookie(Context context, String url, String cookie) {

        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.createInstance(context); //Synchronize COOKIE
        CookieManager cookieManager = CookieManager.getInstance();

        if (DEBUG) Log.i(TAG, "setCookie " + url);
        cookieManager.setCookie(url, cookie);
        String buff = cookieManager.getCookie(url);
        if (DEBUG) Log.i(TAG, "getCookie " + url + " / " + !TextUtils.isEmpty(buff));
        return TextUtils.isEmpty(buff) ? false : true;
    }
    /**
     * Returns the cookie header string that CookieManager holds for the URL; the result is null or
     * empty when it has none.
     */
    public  String getCookie(Context context, String url)
    {
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.createInstance(context); //Synchronize COOKIE
        CookieManager cookieManager = CookieManager.getInstance();
        String buff = cookieManager.getCookie(url);
        if (DEBUG) Log.v(TAG, "getCookie " + url + " / " + !TextUtils.isEmpty(buff));
        return buff;
    }

    /**
     * Sends the success reply first, then starts a background resource update with ids 1 and 8,
     * whose completion is ignored. Only after that does it open the main home screen and finish
     * the current activity.
     */
    private boolean LoginHandleEvent(H5Event event, H5BridgeContext context) {
        Log.w("UserH5Plugin", "LoginHandleEvent");
        context.sendBridgeResult("success", Boolean.valueOf(true));
        getCookie(event.getActivity(), API.getRestApi().getBaseUrl());
        this.dm.when(new Callable<Void>() {
            public Void call() throws Exception {
                API.getResourceApi().update(new int[]{1, 8});
                return null;
            }
        }).then(new DoneCallback<Void>() {
            public void onDone(Void result) {
            }
        });
        ActivityRouter.startMainHome(event.getActivity());
        event.getActivity().finish();
        return true;
    }

    /**
     * Handles "getAuthcode". When logged in, it requests the code through dm right away. Otherwise
     * it waits for the login broadcast and requests the code only if that broadcast reports a
     * successful login.
     */
    private boolean getUserInfoHandleEvent(final H5Event event, final H5BridgeContext context) {
        RestApi restApi = API.getRestApi();
        if(!restApi.isLogin()) {
            ActivityRouter.startLogin(event.getActivity());
            final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext());
            if(this.previousReceiver != null) {
                manager.unregisterReceiver(this.previousReceiver);
                this.previousReceiver = null;
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.syrifen.LOGIN");
            this.previousReceiver = new BroadcastReceiver() {
                public void onReceive(Context context1, final Intent intent) {
                    if(intent != null && intent.getAction() != null && manager != null) {
                        manager.unregisterReceiver(this);
                        User.this.previousReceiver = null;
                        String action = intent.getAction();
                        H5Log.d(User.TAG, "onReceive action " + action);
                        if("com.syrifen.LOGIN".equals(action)) {
                            try {



                                // A missing "result" extra counts as a failed login and produces
                                // success false.
                                boolean result = intent.getBooleanExtra("result", false);
                                if (result) {
                                    User.this.dm.when(new Callable<String>() {
                                        public String call() throws Exception {
                                            // Blocking call run inside the promise. A null return
                                            // becomes success false in the done callback, and a
                                            // thrown exception goes to the fail callback.
                                            String authCode = API.getRestApi().getUserCodeRel((JSONObject) null);
                                            return authCode;
                                        }
                                    }).done(new DoneCallback<String>() {
                                        public void onDone(String result) {
                                            H5Log.d(User.TAG, "onReceive result " + (result != null));
                                            JSONObject paramsAll = new JSONObject();
                                            if(result!=null){
                                                paramsAll.put("authCode", result);
                                                paramsAll.put("success", Boolean.valueOf(true));
                                                context.sendBridgeResult(paramsAll);
                                            }else {
                                                paramsAll.put("success", Boolean.valueOf(false));
                                                context.sendBridgeResult(paramsAll);

                                            }
                                        }
                                    }).fail(new FailCallback<Throwable>() {
                                        // Any throwable from the callable ends as a plain success
                                        // false, with no error detail passed to the page.
                                        public void onFail(Throwable result) {
                                            JSONObject paramsAll = new JSONObject();
                                            paramsAll.put("success", Boolean.valueOf(false));
                                            context.sendBridgeResult(paramsAll);

                                        }
                                    });
                                } else {
                                    JSONObject paramsAll = new JSONObject();
                                    paramsAll.put("success", Boolean.valueOf(false));
                                    context.sendBridgeResult(paramsAll);
                                }



                            } catch (Throwable throwable) {
                                H5Log.e(User.TAG, "exception detail", throwable);
                            }

                        }
                    }
                }
            };
            manager.registerReceiver(this.previousReceiver, filter);
            // Tracked as success as soon as the login screen is opened, before the user has logged
            // in or any reply is sent.
            TrackApi.notifyJsApiEvent(event.getAction(), "Success");
        } else {
            // Same request and reply shape as the chain inside the receiver, without the login
            // step.
            this.dm.when(new Callable<String>() {
                public String call() throws Exception {
                    String authCode = API.getRestApi().getUserCodeRel((JSONObject) null);
                    return authCode;
                }
            }).done(new DoneCallback<String>() {
                public void onDone(String result) {
                    // 回调结果
                    JSONObject paramsAll = new JSONObject();
                    if(result!=null){
                        paramsAll.put("authCode", result);
                        paramsAll.put("success", Boolean.valueOf(true));
                        context.sendBridgeResult(paramsAll);
                    }else {
                        paramsAll.put("success", Boolean.valueOf(false));
                        context.sendBridgeResult(paramsAll);

                    }
                }
            }).fail(new FailCallback<Throwable>() {
                public void onFail(Throwable result) {
                    JSONObject paramsAll = new JSONObject();
                    paramsAll.put("success", Boolean.valueOf(false));
                    context.sendBridgeResult(paramsAll);
                }
            });
            // Tracked as success when the request is queued, before the auth code is known.
            TrackApi.notifyJsApiEvent(event.getAction(), "Success");
        }

        return true;
    }


}
