/*
 * Runs an Alipay authorization login. authV2(Context, ProgressDialog) fetches an auth-info string
 * from the server and passes it to the one-argument authV2, which runs the SDK AuthTask on a new
 * thread; the SDK result comes back to the main thread through mHandler. A success status with
 * result code "200" sends the auth code to the server in onAuthCodeSuccess. The server reply goes
 * to authUnfoCallBack, which finishes the activity after a login, shows an error message, or opens
 * BindPhoneActivity. Server replies starting with "UNKNOWN_ERR" carry a user message after that
 * prefix. mContext is set by the two-argument authV2 and read by the later callbacks, so that
 * entry point has to run first.
 */
package com.syrifen.cloudcard.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.activity.BindPhoneActivity;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.util.AuthResult;
import com.syrifen.cloudcard.ui.util.ObjectsUtils;
import com.syrifen.cloudcard.ui.util.PayResult;
import com.syrifen.cloudcard.ui.util.ToastUtil;
import com.syrifen.trackerlib.Tracker;

import java.util.Map;
import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * 支付宝授权登录基类
 */
public class ThirdpartyActivityBase extends BaseActivity {

    private static final String TAG = "ThirdpartyActivityBase";

    /**
     * 用于商家向支付宝验证身份
     */
    public static final String APPID = "";
    /**
     * 用于支付宝商家收款 不直接使用
     */
    public static final String RSA_PRIVATE = "";
    /**
     * 用于支付宝商家收款 不直接使用
     */
    public static final String RSA2_PRIVATE = "";
    /**
     * 用于商家在向支付宝请求时 标记该次操作交易的ID 可不用填写
     */
    public static final String TARGET_ID = String.valueOf(System.currentTimeMillis());
    /**
     * 用于支付宝商家相应的UID
     */
    public static final String PID = "";
    /**
     * These are the two message codes mHandler switches on: one for pay results and one for auth
     * results; any other code is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Assigned in onAuthCodeSuccess from ActivityHelper, which receives the previous instance. The
     * login-reply callbacks dismiss it. The two-argument authV2 dismisses its own parameter
     * instead, which shadows this field.
     */
    protected ProgressDialog mProgressDialog;
    /**
     * 完成账号绑定回调接口
     */
    public AuthInfoCAllBack authInfoCAllBack;
    /**
     * Set only by authV2(Context, ProgressDialog). The reply callbacks use it for toasts and cast
     * it to Activity for the isDestroy check.
     */
    private Context mContext;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // Only the status "9000" counts as paid. Any other status shows failure, and
                    // so does a missing one, because TextUtils.equals accepts null.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ThirdpartyActivityBase.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ThirdpartyActivityBase.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // Both checks must pass. For example, status "9000" with a result code other
                    // than "200" still shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 授权成功，用授权码登录
                        String code = authResult.getAuthCode();
                        onAuthCodeSuccess(code);
                    } else {
                        Toast.makeText(ThirdpartyActivityBase.this, "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void setAuthInfoCAllBack(AuthInfoCAllBack authInfoCAllBack) {
        this.authInfoCAllBack = authInfoCAllBack;
    }

    /**
     * 支付宝账号授权
     *
     * @param authInfo 授权信息
     */
    private void authV2(final String authInfo) {
        // A null or empty authInfo only logs. No thread starts and no message is posted, so no
        // result or toast follows.
        if (TextUtils.isEmpty(authInfo)) {
            Log.w(TAG, "authInfo isEmpty");
            return;
        }

        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(ThirdpartyActivityBase.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                // This hands the result map back to the main-thread handler under SDK_AUTH_FLAG.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * 显示支付宝SDK版本号
     */
    public void getSDKVersion() {
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * 原生跳转H5
     *
     * @param v
     */
    public void h5Pay(View v) {
        // ThirdpartyActivity reads the page address from the "url" extra of this Intent.
        Intent intent = new Intent(this, ThirdpartyActivity.class);
        Bundle extras = new Bundle();
        /*
         * url是要传入的参数,具体实现看下面用于接收参数的代码
         * 商户可以根据自己的需求来实现
         */
        String url = "http://m.taobao.com";                // url为要跳转的网页
        extras.putString("url", url);
        intent.putExtras(extras);     // 这里的extras即为Bundle对象
        startActivity(intent);      // 点完上面的按钮后,该段程序的效果即是实现页面的跳转并传递参数

    }

    /**
     * 从服务器获取授权信息并调起支付宝授权
     *
     * @param content         Context
     * @param mProgressDialog ProgressDialog
     */
    protected void authV2(final Context content, final ProgressDialog mProgressDialog) {
        mContext = content;
        // The Callable wraps the network request for the auth string. The done and fail callbacks
        // wrap UI work in runOnUiThread, so it reaches the main thread from whatever thread
        // delivers them.
        dm.when(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result = API.getRestApi().alipayAuth();
                return result;
            }
        }).done(new DoneCallback<String>() {
            @Override
            public void onDone(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This is the parameter, not the field; it is null-checked because
                            // callers may pass none.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // A reply such as "UNKNOWN_ERRsession expired" shows "session expired". Any other
                // reply is treated as auth info for the SDK.
                if (result.startsWith("UNKNOWN_ERR")) {
                    final String message = result.substring("UNKNOWN_ERR".length(), result.length());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ThirdpartyActivityBase.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Calling this from the callback thread works because the overload starts its
                    // own thread for the SDK.
                    authV2(result);
                }
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable result) {
                Log.e(TAG, "authV2 fail", result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mContext was set at the start of this method, so it is available here.
                        ToastUtil.getInstance(mContext, "无法获得authV2").showToast();
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    private void onAuthCodeSuccess(final String result) {
        // The field is replaced here so the later callbacks dismiss the dialog that is actually
        // showing.
        mProgressDialog = ActivityHelper.getInstance().showProgressDialog(mProgressDialog, this, "正在登录");
        dm.when(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The auth code goes to the server, and the reply string decides the next step in
                // authUnfoCallBack.
                String ret = API.getRestApi().alipayAuthBack(result);
                return ret;
            }
        }).done(new DoneCallback<String>() {
            @Override
            public void onDone(String result) {
                Log.i(TAG, "AuthCode DoneCallback " + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is dismissed only while the activity is alive. If
                            // mContext is not an Activity, the cast throws inside the try and the
                            // dismiss is skipped.
                            if (!isDestroy((Activity) mContext) && null != mProgressDialog
                                    && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss(); // 关闭对话框
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // This runs on the callback thread, not the UI thread; authUnfoCallBack posts its
                // own UI work.
                authUnfoCallBack(result);
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable result) {
                Log.e(TAG, "alipayAuthBack fail", result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ToastUtil.getInstance(mContext, "AuthCode DoneCallback 失败").showToast();
                            // 界面未销毁时才关闭对话框
                            if (!isDestroy((Activity) mContext) && null != mProgressDialog
                                    && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss(); // 关闭对话框
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    protected boolean isDestroy(Activity activity) {
        // A null activity counts as destroyed. isDestroyed exists only from API 17, so older
        // versions rely on isFinishing alone.
        return activity == null || activity.isFinishing()
            || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }


    /**
     * 处理支付宝授权登录结果
     * @param result
     */
    private void authUnfoCallBack(final String result) {
        // Only the exact reply "SUCCESS" counts as a finished login.
        if (ObjectsUtils.objectEquals(result, "SUCCESS")) {
            // The resource update and login broadcast start in the background before this activity
            // finishes.
            onLoginSuccess();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SharedPreferences preferences = MyRestApplication.getInstance().getSharedPreferences();
                        // A missing userId is read as "". Errors here are logged, so the toast,
                        // setResult and finish still run.
                        Tracker.getInstance().setUserId(preferences.getString("userId", ""));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("支付宝登录埋点错误",e);
                    }
                    Toast.makeText(ThirdpartyActivityBase.this, "登录成功", Toast.LENGTH_SHORT).show();
                    // The caller sees result code 10001 for a completed login.
                    setResult(10001);
                    finish();
                }
            });

        } else {
            // Any other reply without the error prefix is parsed as JSON that carries bind_code
            // and mobile for binding a phone.
            if (result.startsWith("UNKNOWN_ERR")) {
                final String message = result.substring("UNKNOWN_ERR".length(), result.length());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ThirdpartyActivityBase.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = JSON.parseObject(result);
                        // If parsing yields null, no bind screen opens and the user gets no
                        // message.
                        if (null != jsonObject) {
                            String bind_code = jsonObject.getString("bind_code");
                            String mobile = jsonObject.getString("mobile");
                            Intent intent = new Intent(ThirdpartyActivityBase.this, BindPhoneActivity.class);
                            intent.putExtra("mobile", mobile);
                            intent.putExtra("bind_code", bind_code);
                            // BindPhoneActivity starts for a result with request code 1001,
                            // carrying the mobile number and bind code from the reply.
                            startActivityForResult(intent, 1001);
                        }
                    }
                });
            }
        }
    }


    /**
     * This is an empty protected hook that subclasses may override.
     */
    protected void updateView() {
    }


    private void onLoginSuccess() {
        // The resource ids are passed through exactly as listed. There is no fail callback, so a
        // failed update sends no login broadcast.
        getDm(1).when(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // 更新资源
                API.getResourceApi().update(new int[]{8, 3, 4, 5, 6, 7, 9});
                return 0;
            }
        }).done(new DoneCallback<Integer>() {
            @Override
            public void onDone(final Integer result) {
                Log.i(TAG, "DoneCallback onDone result=" + result);
                // 通知各界面已登录
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ThirdpartyActivityBase.this);
                Intent myIntent = new Intent("com.syrifen.LOGIN");
                myIntent.putExtra("result", true);
                // sendBroadcastSync delivers to every registered local receiver before returning,
                // with result set to true.
                broadcastManager.sendBroadcastSync(myIntent);

            }
        });
    }

    /**
     * Implementations map an auth-info string to a String reply. The instance is stored through
     * setAuthInfoCAllBack.
     */
    public interface AuthInfoCAllBack {
        String onResult(String authInfo);
    }
}
