/*
 * Wraps the long-link SYNCServiceApi behind static methods. All but isConnected hand their call to
 * a single-thread executor, so these calls run off the caller's thread and in submission order.
 * For example, an initialize queued before registerBiz or updateUserInfo runs first. registerBiz
 * attaches the shared syncCallback to biz H5APP_TEST1. That callback decodes each message's JSON
 * payload array and logs it, and for H5APP_TEST1 messages it also triggers H5Service.request5App.
 * It then reports the message as received. The API and the executor live in LazyLoader and are
 * created on first use.
 */
package com.syrifen.cloudcard.biz.mpaas;

import android.text.TextUtils;
import android.util.Base64;

import com.alipay.mobile.rome.longlinkservice.ISyncCallback;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.LoginLogoutPush;
import com.syrifen.cloudcard.api.mpaas.SYNCServiceApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncService {
    /**
     * The tag is taken from LoginLogoutPush's simple name, not from this class.
     */
    public static final String TAG = LoginLogoutPush.class.getSimpleName();
    public static final String H5APP_TEST1 = "H5APP_TEST1";
    private static ISyncCallback syncCallback = new ISyncCallback()
    {
        @Override
        public void onReceiveMessage(SyncMessage syncMessage) {
            Log.d("sync_Activity", "onReceiveMessage1:" + syncMessage.msgData + "/" + syncMessage.userId + "/" + syncMessage.biz);
            // Null or empty msgData skips parsing, logging and the received report entirely.
            if(!TextUtils.isEmpty(syncMessage.msgData))
            {
                try {
                    JSONArray jsonArray = new JSONArray(syncMessage.msgData);
                    int len = jsonArray.length();
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < len; i++)
                    {
                        // Each array element is cast to JSONObject. A non-object element throws
                        // ClassCastException, which the general catch below logs, and the rest of
                        // the message, including the report, is skipped.
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        String pl = jsonObject.optString("pl");
                        String isB64 = jsonObject.optString("isB");
                        // The payload is Base64-decoded as UTF-8 only when isB is exactly "1".
                        // Otherwise it is used as-is. Two elements "a" and "b" produce "0 : a|1 :
                        // b|".
                        if ("1".equals(isB64))
                        {
                            byte[] decode = Base64.decode(pl, Base64.DEFAULT);
                            pl = new String(decode, "UTF-8");
                        }
                        sb.append(i + " : " + pl + "|");
                    }
                    Log.d(SyncService.TAG, sb.toString());

                    if (H5APP_TEST1.equals(syncMessage.biz)) {
                        // request5App queues its own work on Install.EXECUTOR, so this returns
                        // without waiting for the H5 query.
                        H5Service.request5App();
                    }

                    // Reached only when every element parsed. A JSONException logs the raw message
                    // and leaves it unreported.
                    LazyLoader.API.reportMsgReceived(syncMessage);

                } catch (JSONException e) {
                    Log.d("sync_Activity", "onReceiveMessage JSONException" + syncMessage.msgData + "/" + syncMessage.userId + "/" + syncMessage.biz);
                } catch (Exception e) {
                    Log.d("sync_Activity", "onReceiveMessage : " + e);
                }
            }
        }
    };

    public static boolean isConnected() {
        // Runs synchronously on the caller's thread, unlike the queued methods, and its first use
        // initializes LazyLoader.
        return LazyLoader.API.isConnected();
    }

    public static void registerBiz() {
        LazyLoader.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LazyLoader.API.registerBiz(H5APP_TEST1, syncCallback);
            }
        });
    }

    public static void initialize() {
        LazyLoader.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LazyLoader.API.initialize();
            }
        });
    }

    public static void updateUserInfo(final String userId, final String sid) {
        LazyLoader.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The connection state is only logged. The user info is sent whether or not the
                // link is connected.
                boolean ret = LazyLoader.API.isConnected();
                Log.i(TAG, "isConnected " + ret);
                LazyLoader.API.updateUserInfo(userId, sid);
            }
        });
    }

    public static void appToBackground() {
        LazyLoader.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LazyLoader.API.appToBackground();
            }
        });
    }

    public static void appToForeground() {
        LazyLoader.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LazyLoader.API.appToForeground();
            }
        });
    }

    public static void unregisterBiz(final String biz) {
        LazyLoader.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LazyLoader.API.unregisterBiz(biz);
            }
        });
    }

    /**
     * Holder class. The JVM initializes it on first access to API or EXECUTOR, creating one API
     * instance and one executor for the process.
     */
    static final class LazyLoader {
        private static final SYNCServiceApi API = SYNCServiceApi.create();
        static final ExecutorService EXECUTOR;

        static {
            // Tasks run one at a time in submission order. The unbounded queue holds submissions
            // made while a task is running. Core timeout is allowed, so the thread exits after 5
            // idle seconds.
            EXECUTOR =  new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            ((ThreadPoolExecutor) EXECUTOR).allowCoreThreadTimeOut(true);
        }
    }
}
