/*
 * Binds a phone number to the user's account: the user requests an SMS code for the phone, enters
 * it, and the activity posts mobile, the bind_code extra and the code to the REST API's
 * alpayBindPhone. Both network calls run through dm.when, and their callbacks post view work with
 * runOnUiThread. A 60-second countdown driven by mHandler gates repeat code requests, and
 * timestamp blocks repeat bind submissions while one is pending. On a "SUCCESS" reply,
 * onLoginSuccess refreshes resources and broadcasts the login, then the UI path records the user
 * for tracking and push, returns result 10001 and finishes.
 */
package com.syrifen.cloudcard.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.PerfectClickListener;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.LoginLogoutPush;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.ResourceImpl;
import com.syrifen.cloudcard.biz.RestImpl;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.ActivityHelper;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.util.ObjectsUtils;
import com.syrifen.trackerlib.Tracker;

import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class BindPhoneActivity extends BaseActivity {


    protected ProgressDialog mProgressDialog;
    private RelativeLayout goBack;
    private TextView mTextViewGetCode;
    /**
     * Idle label of the get-code link; the click handler compares the link's text with it to tell
     * whether a countdown is showing.
     */
    private String tip1 = "获取验证码";
    /**
     * Countdown label format: a cutDownTime of 59 gives "(59)".
     */
    private String tip2 = "(%d)";
    private EditText mEditTextPhone;
    private Button mButtonGo;
    private EditText mEditAuthCodeTextCode;
    /**
     * Seconds left before another SMS code may be requested; 0 means idle, and it briefly reaches
     * -1 after a failed send.
     */
    private int cutDownTime;
    /**
     * Last number accepted by getPhoneAndAuthCode or the bind click; the background callables read
     * this field, not the EditText.
     */
    private String phone = null;
    private Handler mHandler = new Handler();
    /**
     * Send time of the current bind request; 0 when none is pending, which lets the 20-second
     * check pass.
     */
    private long timestamp = 0;
    private String apiUrl;
    private String appid;
    private String systemId;
    private String contactUrl;
    private String noticeDetailUrl;
    private String evn;
    private Intent intent;
    private String mobile;
    private String bind_code;
    private String smsCode;

    /**
     * Reads the API settings from the manifest's application meta-data into fields. If the package
     * is not found, the stack trace is printed and all six fields stay null. A missing meta-data
     * bundle throws instead, and reInit's catch absorbs it.
     */
    private void getMetaDataConfig(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            apiUrl = appInfo.metaData.getString("com.syrifen.api.url");
            appid = appInfo.metaData.getString("com.syrifen.api.appid");
            evn = appInfo.metaData.getString("com.syrifen.api.evn");
            contactUrl = appInfo.metaData.getString("com.syrifen.contact");
            noticeDetailUrl = appInfo.metaData.getString("com.syrifen.notice.detail");
            systemId = appInfo.metaData.getString("com.syrifen.api.system_id");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        reInit();
        // initView fills the phone field before initListener attaches the watchers, so the
        // prefilled number does not trigger them and the button starts in its layout state.
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending countdown tick so the self-rescheduling runnable stops updating the
        // label after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void reInit() {
        // Runs only when the application-level context is missing; otherwise the existing API
        // setup is kept.
        if (MyRestApplication.getInstance().getApplicationContext() == null) {
            try {
                Install.init(getApplicationContext());
                // Meta-data must be read before RestImpl is built, because appid and apiUrl come
                // from it.
                getMetaDataConfig(getApplicationContext());
                MyRestApplication.getInstance().setContext(getApplicationContext());
                API.setApplicationContext(getApplication());
                Log.i("appid=======", appid + "====apiUrl===" + apiUrl);
                API.setRestApi(new RestImpl(getApplicationContext(), appid, apiUrl));
                API.setContactUrl(contactUrl);
                API.setNoticeDetailUrl(noticeDetailUrl);
                API.setSystemId(systemId);
                API.setEvn(evn);
                API.setResourceApi(new ResourceImpl());
                // Reached only when every earlier call succeeded; on any exception the API is left
                // partly set up and the error is only logged.
                API.setOK(true);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("e=======", e.toString());
            }
        }
    }

    private void initListener() {
        goBack.setOnClickListener(new PerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        mTextViewGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkConnected(BindPhoneActivity.this)) {
                    Toast.makeText(BindPhoneActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A label other than tip1 means the countdown is showing, so the tap is ignored.
                if (!tip1.equals(mTextViewGetCode.getText())) {
                    return;
                }
                getPhoneAndAuthCode();
            }
        });

        mButtonGo.setOnClickListener(new PerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!isNetworkConnected(BindPhoneActivity.this)) {
                    Toast.makeText(BindPhoneActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
                    return;
                }

                /**
                 * 判断手机号码是否输入正确
                 */
                phone = mEditTextPhone.getText().toString();
                if (!checkPhone(phone)) {
                    Toast.makeText(BindPhoneActivity.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
                    return;
                }


                /**
                 * 判断验证码输入格式是否正确
                 */
                smsCode = mEditAuthCodeTextCode.getText().toString();
                if (!checkCode(smsCode)) {
                    Toast.makeText(BindPhoneActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Submits less than 20000 ms after the previous one are refused, and both
                // callbacks reset timestamp to 0, so the wait applies only while a request is
                // pending. For example, with a request sent at t and no reply yet, a submit at t+5
                // s is refused, while one at t+25 s goes through.
                if (System.currentTimeMillis() - timestamp < 20000) {
                    Toast.makeText(BindPhoneActivity.this, "请稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Disabled while the request runs; the failure paths re-enable it, and the success
                // path finishes the activity.
                mButtonGo.setEnabled(false);
                timestamp = System.currentTimeMillis();
                mProgressDialog = ActivityHelper.getInstance().showProgressDialog(
                        mProgressDialog
                        , BindPhoneActivity.this
                        , "正在绑定"
                );

                dm.when(new Callable<String>() {

                    @Override
                    public String call() throws Exception {
                        // The JSON carries the values captured above; bind_code is whatever the
                        // intent extra held, possibly null.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("mobile", phone);
                        jsonObject.put("bind_code", bind_code);
                        jsonObject.put("code", smsCode);
                        return API.getRestApi().alpayBindPhone(jsonObject);
                    }
                }).done(new DoneCallback<String>() {

                    @Override
                    public void onDone(String result) {
                        // Only the exact reply "SUCCESS" counts; any other string is shown to the
                        // user as the error message.
                        if (ObjectsUtils.objectEquals(result, "SUCCESS")) {
                            // Called from this callback before the UI runnable is posted, so the
                            // resource update starts before the activity finishes.
                            onLoginSuccess();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }

                                    try {
                                        SharedPreferences sharedPreferences = MyRestApplication.getInstance().getSharedPreferences();

                                        // The tracker user id comes from the saved "userId"
                                        // preference, or is empty if unset; a failure here is
                                        // logged and does not stop the steps below.
                                        Tracker.getInstance().setUserId(sharedPreferences.getString("userId", ""));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("绑定手机号登录埋点错误", e);
                                    }
                                    try {


                                        // Push login and the log context are keyed by the phone
                                        // number; any Throwable is swallowed so the toast, result
                                        // and finish still happen.
                                        LoginLogoutPush.login(BindPhoneActivity.this, phone);

                                        LoggerFactory.getLogContext().setUserId(phone);
                                        LoggerFactory.getLogContext().notifyClientEvent("userLogin", phone);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(BindPhoneActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    // Result code 10001 tells the caller that the bind and login
                                    // succeeded.
                                    setResult(10001);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    mButtonGo.setEnabled(true);
                                    Toast.makeText(BindPhoneActivity.this, result, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // Reset for both outcomes so the next submit is not throttled.
                        timestamp = 0;
                    }

                }).fail(new FailCallback<Throwable>() {

                    @Override
                    public void onFail(Throwable result) {
                        Log.e(TAG, "onFail  ", result);
                        // A connection or callable failure clears the throttle, re-enables the
                        // button and shows a generic message.
                        timestamp = 0;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                mButtonGo.setEnabled(true);
                                Toast.makeText(BindPhoneActivity.this, "与服务器连接出现问题！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });

        /**
         * 监听验证码
         */
        mEditAuthCodeTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String ret = s.toString();
                // The button is enabled only when both fields pass their checks; the phone watcher
                // below applies the same rule, so the order of typing does not matter.
                if (checkCode(ret) && checkPhone(mEditTextPhone.getText().toString())) {
                    mButtonGo.setEnabled(true);
                } else {
                    mButtonGo.setEnabled(false);
                }
            }


        });

        /**
         * 监听手机号
         */
        mEditTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (checkPhone(str) && checkCode(mEditAuthCodeTextCode.getText().toString())) {
                    mButtonGo.setEnabled(true);
                } else {
                    mButtonGo.setEnabled(false);
                }
            }
        });
    }

    private void initView() {
        goBack = (RelativeLayout) findViewById(R.id.go_back);
        mTextViewGetCode = (TextView) findViewById(R.id.tv_get_code);
        mEditTextPhone = (EditText) findViewById(R.id.et_input_phone);
        mButtonGo = (Button) findViewById(R.id.go_next);
        // When a theme is set, its button color string must be one that Color.parseColor accepts,
        // or it throws IllegalArgumentException.
        if (appTheme != null) {
            mButtonGo.setBackgroundColor(Color.parseColor(appTheme.getAppButtonColor()));
        }
        mEditAuthCodeTextCode = (EditText) findViewById(R.id.et_input_auth_code);
        intent = getIntent();
        mobile = intent.getStringExtra("mobile");
        bind_code = intent.getStringExtra("bind_code");
        // A "mobile" extra prefills the phone field; bind_code is kept for the bind request.
        if (mobile != null) {
            mEditTextPhone.setText(mobile);
        } else {
            mEditTextPhone.setText("");
        }

    }

    private boolean checkCode(String code) {
        // Accepts any text of 6 or more characters: "12345" fails, while "123456" and "1234567"
        // pass; the characters themselves are not checked.
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            return false;
        }
        return true;
    }

    private void getPhoneAndAuthCode() {
        String phone = mEditTextPhone.getText().toString();
        // Works on a local copy and stores it into the phone field only after both checks pass, so
        // a rejected number never reaches the SMS callable.
        if (!checkPhone(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isNetworkConnected(this)) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
            return;
        }

        this.phone = phone;
        getAuthCode();

    }

    protected static boolean checkPhone(String phone) {
        // Length is the only test: null or empty fails, a 10-character string fails, and any
        // string of 11 or more characters passes.
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            return false;
        }
        return true;
    }

    private void getAuthCode() {

        // This guard also catches taps in the first second after a request, when the label still
        // reads tip1.
        if (cutDownTime > 0) {
            // cutDownTime holds the seconds still left in the countdown
            Toast.makeText(this, String.format("请%d秒后再试", cutDownTime), Toast.LENGTH_SHORT).show();
        } else {
            // Starts at 60; the first tick after 1 s shows "(59)", and on the 60th tick the count
            // reaches 0, the label returns to tip1 and the runnable stops rescheduling.
            cutDownTime = 60;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    --cutDownTime;
                    if (cutDownTime > 0) {
                        mTextViewGetCode.setText(String.format(tip2, cutDownTime));
                        // The runnable reposts itself, so a single chain of ticks drives each
                        // countdown.
                        mHandler.postDelayed(this, 1000);
                    } else {
                        mTextViewGetCode.setText(tip1);
                    }
                }
            }, 1000);


            dm.when(new Callable<String>() {

                @Override
                public String call() throws Exception {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile", phone);
                    jsonObject.put("type", "4");
                    return API.getRestApi().sendSMS(jsonObject);
                }
            }).done(new DoneCallback<String>() {

                @Override
                public void onDone(String result) {

                    // A null reply leaves the countdown running with no message.
                    if (result != null) {
                        if (ObjectsUtils.objectEquals(result, "SUCCESS")) {
                            final Activity activity = BindPhoneActivity.this;
                            if (null != activity) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "短信发送成功", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else {
                            final Activity activity = BindPhoneActivity.this;
                            if (null != activity) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On a failed send, the next tick takes the count to -1,
                                        // which is not above 0, so the label returns to tip1
                                        // within a second and a new code can be requested.
                                        cutDownTime = 0;
                                        Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }

            }).fail(new FailCallback<Throwable>() {

                @Override
                public void onFail(Throwable result) {
                    // A failed send is only logged; the countdown keeps running to its end.
                    Log.w(TAG, "onFail  ", result);
                }
            });
        }
    }

    private void onLoginSuccess() {


        // Runs once the resource update returns and sends the login broadcast through
        // LocalBroadcastManager, so it reaches only receivers registered in this process.
        DoneCallback<Integer> callback = new DoneCallback<Integer>() {
            @Override
            public void onDone(Integer result) {
                Log.i(TAG, "DoneCallback onDone result=" + result);

                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(BindPhoneActivity.this);
                Intent intent = new Intent("com.syrifen.LOGIN");
                intent.putExtra("result", true);
                // Synchronous send: receivers registered for "com.syrifen.LOGIN" have all run
                // before this returns.
                manager.sendBroadcastSync(intent);
            }
        };
        // If update throws, the promise is rejected and the callback never runs, so no login
        // broadcast is sent.
        getDm(1).when(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {
                API.getResourceApi().update(new int[]{8, 3, 4, 5, 6, 7, 9});
                return 0;
            }

        }).done(callback);

    }
}
