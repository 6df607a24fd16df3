/*
 * Runs the phone login screen. One frame holds either an SMS-code login fragment or a password
 * login fragment, and the activity also handles a third-party authorization callback. onCreate
 * first rebuilds the API singletons when the app context is missing. It then gives each fragment
 * Runnables, so a fragment can ask the activity to swap the frame or start authV2 without knowing
 * the activity. It registers an SMS content observer when READ_SMS is usable. Both fragments log
 * in through a DeferredManager and, on "SUCCESS", call onLoginSuccess (resource refresh, then the
 * com.syrifen.LOGIN broadcast) and finish with result 10001. mCurrentFragment records which
 * fragment is shown, so a back press returns to the code fragment before leaving.
 */
package com.syrifen.cloudcard.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.PerfectClickListener;
import com.syrifen.cloudcard.api.mpaas.H5Api;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.LoginLogoutPush;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.ResourceImpl;
import com.syrifen.cloudcard.biz.RestImpl;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.activity.BindPhoneActivity;
import com.syrifen.cloudcard.ui.base.BaseFragment;
import com.syrifen.cloudcard.ui.util.MyDeferredManager;
import com.syrifen.cloudcard.ui.util.ObjectsUtils;
import com.syrifen.cloudcard.ui.util.ToastUtil;
import com.syrifen.trackerlib.Tracker;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * 登录页面
 */
public class LoginActivity extends ThirdpartyActivityBase {
    /**
     * Intent extra key read in onCreate and onNewIntent. Only the value BIND_ALIPAY changes
     * behaviour: it hides the view group in LoginFragment.
     */
    public static final String TYPE = "type";
    public static final String SOURCE = "source";
    public static final String OPEN_ACCOUNT_ID = "openAccountId";
    public static final String BIND_ALIPAY = "BIND_ALIPAY";
    public static final String TAG = "LoginActivity";
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * The two fragment instances are created once with the activity and reused for every
     * replace(). Flags and Runnables set on them therefore survive swaps, and onCreateView
     * rebuilds their views from those fields each time.
     */
    private Fragment fragment1 = new LoginFragment();
    private Fragment fragment3 = new PasswordLoginFragment();
    /**
     * Compared by identity in onBackPressed to decide whether back swaps fragments or leaves the
     * activity. Every replace() in this class updates it.
     */
    private Fragment mCurrentFragment = null;
    /**
     * Created in a field initializer, so it is bound to the main thread's looper. SmsObserver
     * callbacks are delivered on that thread.
     */
    private Handler mHandler = new Handler();
    private SmsObserver smsObserver;
    private TextView mTitle;
    private String mType;

    private String apiUrl;
    private String appid;
    private String evn;
    private String contactUrl;
    private String noticeDetailUrl;
    private String systemId;
    /**
     * The content URI watched by SmsObserver, registered with descendants included, and queried by
     * getSmsFromPhone.
     */
    private Uri SMS_INBOX = Uri.parse("content://sms");
    /**
     * Reacts to any change under SMS_INBOX by scanning recent messages through getSmsFromPhone.
     * The Handler passed to super decides the thread that onChange runs on.
     */
    private class SmsObserver extends ContentObserver {
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i(TAG, "SmsObserver onChange");
            getSmsFromPhone();
        }
    }

    /**
     * Copies six manifest meta-data strings into fields that reInit hands to API. If the package
     * lookup fails, the stack trace is printed and the fields stay null. reInit still runs on with
     * those nulls.
     */
    private void getMetaDataConfig(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            apiUrl = info.metaData.getString("com.syrifen.api.url");
            appid = info.metaData.getString("com.syrifen.api.appid");
            evn = info.metaData.getString("com.syrifen.api.evn");
            contactUrl = info.metaData.getString("com.syrifen.contact");
            noticeDetailUrl = info.metaData.getString("com.syrifen.notice.detail");
            systemId = info.metaData.getString("com.syrifen.api.system_id");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when a new intent is delivered to this existing instance. Only BIND_ALIPAY sets
     * mAlipayViewHide, and nothing here clears it. Once hidden, the group stays hidden for this
     * fragment instance, and updateView applies the flag to views that already exist.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent !=null){
            mType = intent.getStringExtra(TYPE);
            if(BIND_ALIPAY.equals(mType)){
                ((LoginFragment)fragment1).mAlipayViewHide = true;
                ((LoginFragment)fragment1).updateView();
            }
        }
    }

    /**
     * Back press has two stages. From the password fragment, it swaps the code fragment back in
     * and returns without finishing. From the code fragment, it broadcasts the current login state
     * and lets super finish the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            /**如果当前页面不是默认页面，返回的时候显示默认页面*/
            if (fragment1 != mCurrentFragment) {
                android.app.FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                /**在此替换*/
                fragmentTransaction.replace(R.id.framelayout, fragment1);
                fragmentTransaction.commit();
                mCurrentFragment = fragment1;
                setTitle("登录/注册");
                return;
            }

            // sendBroadcastSync runs the receivers before returning, so they see the login result
            // before the activity is finished. Any exception here is caught so that
            // super.onBackPressed below still runs.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent("com.syrifen.LOGIN");
            intent.putExtra("result", API.getRestApi().isLogin());
            broadcastManager.sendBroadcastSync(intent);
        } catch (Exception e) {
            /**防止broadcastManager sendBroadcastSync 出错*/
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    /**
     * Mirrors the title into the layout's own title view. mTitle is null until onCreate looks it
     * up, and the first setTitle call in onCreate comes after that lookup.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    /**
     * Registers the handler for the third-party authorization result. "SUCCESS" logs in and
     * finishes, and "UNKNOWN_ERR" only shows a toast. Any other string is parsed as JSON carrying
     * bind_code and mobile, which are forwarded to BindPhoneActivity. UI work goes through
     * runOnUiThread so the callback can be invoked from any thread.
     */
    public void authCallBack() {
        //支付宝登录在此处理
        setAuthInfoCAllBack(new AuthInfoCAllBack() {
            @Override
            public String onResult(final String result) {
                if (ObjectsUtils.objectEquals(result,"SUCCESS")) {

                    // Starts the background resource refresh and LOGIN broadcast. It does not wait
                    // for them before the toast and finish below.
                    onLoginSuccess();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            setResult(10001);
                            finish();
                        }
                    });
                } else if(ObjectsUtils.objectEquals(result,"UNKNOWN_ERR")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, "支付宝登录失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    /**跳到注册页面*/
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = JSON.parseObject(result);
                            // If the result parses to null, nothing happens and the user stays on
                            // this screen.
                            if (jsonObject != null) {
                                String bind_code = jsonObject.getString("bind_code");
                                String mobile = jsonObject.getString("mobile");
                                Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                                intent.putExtra("mobile",mobile);
                                intent.putExtra("bind_code",bind_code);
                                // Request code 1001 is the one checked in onActivityResult. A
                                // 10001 answer from BindPhoneActivity finishes this screen with
                                // the same code.
                                startActivityForResult(intent,1001);
                            }
                        }
                    });
                }
                return null;
            }
        });

    }

    /**手机号未注册且支付宝未绑定，注册成功之后回调*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 1001/10001 finishes. Any other request or result code leaves the login
        // screen open, so a cancelled binding returns the user here.
        if(requestCode == 1001){
            if(resultCode == 10001){
                setResult(10001);
                finish();
            }
        }
    }
    /**
     * Rebuilds the API singletons only when MyRestApplication has no context. Install, meta-data,
     * context, REST and resource implementations are set in that order. API.setOK(true) is the
     * last step, so any exception on the way leaves it unset and is only logged.
     */
    private void reInit() {
        if (MyRestApplication.getInstance().getApplicationContext() == null) {
            try {
            Install.init(getApplicationContext());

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

                API.setOK(true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("e=======", e.toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Must run before the fragments inflate. Their onCreateView reads MyRestApplication's
        // context in getAppPackageName, and their click handlers use API.
        reInit();
        View view = findViewById(R.id.go_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.this.onBackPressed();
                }
            });
        }
        mTitle = (TextView) findViewById(R.id.tv_title);
        mType= getIntent().getStringExtra(TYPE);
        // Sets the hide flag before the fragment is attached, so its first onCreateView already
        // hides the group.
        if(BIND_ALIPAY.equals(mType)){
            ((LoginFragment)fragment1).mAlipayViewHide = true;
        }
        ((LoginFragment) fragment1).passwordLoginRun = new Runnable() {
            @Override
            public void run() {
                android.app.FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, fragment3);
                fragmentTransaction.commit();
                mCurrentFragment = fragment3;
                setTitle("密码登录");
            }
        };

        ((LoginFragment) fragment1).authRun = new Runnable() {
            @Override
            public void run() {

                if (isNetworkConnected(LoginActivity.this)) {
                    mProgressDialog = ActivityHelper.getInstance().showProgressDialog(mProgressDialog, LoginActivity.this, "");
                    authV2(LoginActivity.this, mProgressDialog);
                } else {
                    /**网络未连接请检查您的网络连接*/
                    ToastUtil.getInstance(LoginActivity.this, "请检查您的网络连接！").showToast();
                }
            }
        };

        ((PasswordLoginFragment) fragment3).authRun = new Runnable() {
            @Override
            public void run() {

                if (isNetworkConnected(LoginActivity.this)) {
                    mProgressDialog = ActivityHelper.getInstance().showProgressDialog(mProgressDialog, LoginActivity.this, "");
                    authV2(LoginActivity.this, mProgressDialog);
                } else {
                    ToastUtil.getInstance(LoginActivity.this, "请检查您的网络连接！").showToast();
                }
            }
        };
        ((PasswordLoginFragment) fragment3).goNext = new Runnable() {
            @Override
            public void run() {

            }
        };
        ((PasswordLoginFragment) fragment3).authCodeLogin = new Runnable() {
            @Override
            public void run() {
                android.app.FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                /**在此替换*/
                fragmentTransaction.replace(R.id.framelayout, fragment1);
                fragmentTransaction.commit();
                mCurrentFragment = fragment1;
                setTitle("验证码登录");
            }
        };
        // Initial frame content. mCurrentFragment is set to match so the first back press takes
        // the broadcast-and-finish branch.
        android.app.FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        /**在此替换*/
        fragmentTransaction.replace(R.id.framelayout, fragment1);
        fragmentTransaction.commit();
        mCurrentFragment = fragment1;
        setTitle("登录/注册");
            // From API 23, READ_SMS is a runtime permission, so the observer is registered only if
            // it is already granted at creation. Before 23, the install-time permission is
            // assumed. If not granted, the observer is never registered for this instance, and
            // onDestroy skips unregistering.
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                    smsObserver = new SmsObserver(this, mHandler);
                    getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);

                }
            } else {
                smsObserver = new SmsObserver(this, mHandler);
                getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);

            }
            // Requests phone-state and storage permissions. READ_SMS is not among them, so this
            // call never enables the SMS observer above.
            checkPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Unregisters the observer only when one was registered. It also drops any pending countdown
     * ticks on LoginFragment's handler, so they do not update its TextView after the activity is
     * gone.
     */
    @Override
    public void onDestroy() {
        if (this.smsObserver != null) {
            getContentResolver().unregisterContentObserver(this.smsObserver);
        }
        ((LoginFragment) fragment1).mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Shared by both fragments. It checks only non-empty and at least 11 characters, with no digit
     * check: "13800138000" passes, the 10-character "1380013800" fails, and "12345678901x" passes.
     */
    protected static boolean checkPhone(String phoneNumber) {
        return !TextUtils.isEmpty(phoneNumber) && phoneNumber.length() >= 11;
    }

    /**
     * Scans messages dated within the last 30 seconds. It stops at the first body that contains
     * both marker phrases and a run of six digits, and the cursor is closed after the loop whether
     * or not a match was found.
     */
    public void getSmsFromPhone() {
        ContentResolver cr = getContentResolver();
        String[] projection = new String[]{"body", "_id", "address", "person", "date", "type"};
        // Date filter built as a string: with currentTimeMillis returning T, the clause is "date >
        // T-30000", which selects messages from the past 30 seconds.
        String where = "date >  " + (System.currentTimeMillis() - 30000);
        Cursor cur = cr.query(SMS_INBOX, projection, where, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String number = cur.getString(cur.getColumnIndex("address"));//手机号
                String name = cur.getString(cur.getColumnIndex("person"));
                String body = cur.getString(cur.getColumnIndex("body"));

                Log.i(TAG, "sms:" + number + ", " + name);
                if ((body != null && body.contains("示例出行")) && (body.contains("验证码"))) {
                    // find() takes the first six consecutive digits anywhere. A body containing
                    // "1234567" still matches, on "123456".
                    Pattern pattern = Pattern.compile("[0-9]{6}");
                    Matcher matcher = pattern.matcher(body);
                    if (matcher.find()) {
                        Log.i(TAG, "matcher found");
                        break;
                    }
                }
            }

            cur.close();
        }
    }

    /**
     * Runs the resource update on a background DeferredManager and sends the synchronous LOGIN
     * broadcast with result true only in the done callback. If update throws, no fail callback is
     * attached and no broadcast is sent.
     */
    private void onLoginSuccess() {

        getDm(1).when(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                API.getResourceApi().update(new int[]{8, 3, 4, 5, 6, 7, 9});
                return 0;
            }
        }).done(new DoneCallback<Integer>() {
            @Override
            public void onDone(Integer result) {
                Log.i(TAG, "DoneCallback onDone result=" + result);

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(LoginActivity.this);
                Intent intent = new Intent("com.syrifen.LOGIN");
                intent.putExtra("result", true);
                broadcastManager.sendBroadcastSync(intent);
            }
        });
    }

    /**
     * Static so both nested fragments can call it. A null context or no active network gives
     * false. Otherwise it returns NetworkInfo.isAvailable of the active network.
     */
    public static boolean isNetworkConnected(Context mContext) {
        if (mContext != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Returns "" when anything throws, such as a null context or a null PackageInfo from
     * getPackageInfo. The onCreateView callers then compare "" against the package name and take
     * the else branch.
     */
    private static String getAppPackageName() {
        String appName = "";
        try {
            Context mContext = MyRestApplication.getInstance().getApplicationContext();
            mContext.getPackageName();
            PackageInfo pinfo = getPackageInfo(mContext);
            appName = pinfo.packageName;
        } catch (Exception e) {

        }

        return appName;
    }

    /**
     * Returns null on any failure instead of throwing, which leaves the caller to handle the null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * SMS-code login. Phone and code watchers enable Next only when both fields pass their checks.
     * The get-code label starts a 60-second countdown while sendSMS runs in the background. Next
     * sends a login of auth_type "sms" along with a checkUser call whose non-empty answer sends
     * the user on to SetPasswordActivity.
     */
    public static class LoginFragment extends BaseFragment {
        protected Button mButtonNext;
        /**
         * Both Runnables are injected by LoginActivity.onCreate. Clicks check for null, so the
         * fragment also works when hosted without them.
         */
        protected Runnable passwordLoginRun = null;
        protected Runnable authRun = null;
        protected EditText mEditTextPhone;
        protected EditText mEditAuthCodeTextCode;
        /**
         * Read at view creation and by updateView. Set from LoginActivity for the BIND_ALIPAY
         * type.
         */
        protected boolean mAlipayViewHide;
        private String smsCode = null;
        private RelativeLayout rlToAlipayLogin;
        private String phone = null;
        private ViewGroup mAlipayViewGroup;
        private DeferredManager dm = MyDeferredManager.getInstance(1);
        /**
         * Time of the last dispatched login, used for a 20-second lock against repeat taps. The
         * done and fail callbacks reset it to 0, so the lock lasts only while a request is
         * outstanding or at most 20 seconds.
         */
        private long timestamp = 0;
        /**
         * Written by the background Callable and read later on the UI thread, hence volatile.
         */
        private volatile String passwordCode;
        private TextView mTextViewGetCode;
        private CheckBox mCheckBox;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view;
            if (LoginActivity.getAppPackageName().equals("com.syrifen.baoji")) {

                view = inflater.inflate(R.layout.fragment_login_baoji, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_login_baoji, container, false);
            }

            View backView = view.findViewById(R.id.go_back);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginFragment.this.getActivity().onBackPressed();
                }
            });
            mEditAuthCodeTextCode = (EditText) view.findViewById(R.id.et_input_auth_code);
            mCheckBox = (CheckBox) view.findViewById(R.id.cb_tip3);

            // This watcher reads mEditTextPhone and mButtonNext, which are assigned further down.
            // That works because afterTextChanged fires only on edits after onCreateView has
            // returned.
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
                    // Next needs both conditions at once. For example, an 11-character phone with
                    // a 5-character code keeps it disabled, and typing the sixth character enables
                    // it.
                    if (checkCode(ret) && checkPhone(mEditTextPhone.getText().toString())) {
                        mButtonNext.setEnabled(true);
                    } else {
                        mButtonNext.setEnabled(false);
                    }
                }
            });
            mEditTextPhone = (EditText) view.findViewById(R.id.et_input_phone);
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
                        mButtonNext.setEnabled(true);
                    } else {
                        mButtonNext.setEnabled(false);
                    }
                }
            });

            rlToAlipayLogin = (RelativeLayout) view.findViewById(R.id.ll_mima_login);
            if (rlToAlipayLogin != null) {
                // Clicks go through PerfectClickListener's onNoDoubleClick and then the activity's
                // authRun.
                rlToAlipayLogin.setOnClickListener(new PerfectClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        if (authRun != null) {
                            authRun.run();
                        }
                    }
                });
            }

            mAlipayViewGroup = (ViewGroup) view.findViewById(R.id.ll_alipay_login);
            if (null != mAlipayViewGroup) {
                // Despite the id, this view group opens the password fragment through
                // passwordLoginRun.
                mAlipayViewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (passwordLoginRun != null) {
                            passwordLoginRun.run();
                        }
                    }
                });
            }

            if (mAlipayViewHide) {
                mAlipayViewGroup.setVisibility(View.GONE);
            }

            mTextViewGetCode = (TextView) view.findViewById(R.id.tv_get_code);
            mTextViewGetCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!isNetworkConnected(LoginFragment.this.getActivity())) {
                        Toast.makeText(LoginFragment.this.getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
                    } else {
                        // The label equals tip1 only when no countdown is showing. During the
                        // countdown it reads "(n)", so taps are ignored until a tick restores
                        // tip1.
                        if (tip1.equals(mTextViewGetCode.getText())) {
                            getPhoneAndAuthCode();
                        }
                    }
                }
            });
            mButtonNext = (Button)view.findViewById(R.id.go_next);
            if (null != mButtonNext) {
                // Themed button colour: appTheme comes from BaseFragment, and parseColor takes its
                // colour string.
                if ( null != appTheme) {
                    mButtonNext.setBackgroundColor(Color.parseColor(appTheme.getAppButtonColor()));
                }
                mButtonNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!isNetworkConnected(LoginFragment.this.getActivity())) {
                            Toast.makeText(LoginFragment.this.getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
                        } else {
                            // Checks run in order: network, phone length, code length, agreement
                            // checkbox, then the 20-second lock. An invalid phone is reported as
                            // 请先获取验证码.
                            phone = mEditTextPhone.getText().toString();
                            if (!checkPhone(phone)) {
                                Toast.makeText(LoginFragment.this.getActivity(), "请先获取验证码", Toast.LENGTH_SHORT).show();
                            } else {
                                smsCode = mEditAuthCodeTextCode.getText().toString();
                                if (!checkCode(smsCode)) {
                                    Toast.makeText(LoginFragment.this.getActivity(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                                } else if (!mCheckBox.isChecked()) {
                                    Toast.makeText(LoginFragment.this.getActivity(), "未接受协议", Toast.LENGTH_SHORT).show();
                                } else if (System.currentTimeMillis() - timestamp < 20 * 1000) {
                                    Toast.makeText(LoginFragment.this.getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Next stays disabled until the else branch or the fail
                                    // callback re-enables it. On success the activity finishes
                                    // instead.
                                    mButtonNext.setEnabled(false);
                                    timestamp = System.currentTimeMillis();
                                    // Both calls run off the UI thread. checkUser's answer is kept
                                    // in passwordCode before login runs, so it is ready when the
                                    // done callback decides where to go.
                                    dm.when(new Callable<String>() {
                                        @Override
                                        public String call() throws Exception {
                                            JSONObject jsonObject2 = new JSONObject();
                                            jsonObject2.put("username", phone);
                                            jsonObject2.put("auth_type", "sms");
                                            jsonObject2.put("password", smsCode);
                                            passwordCode = API.getRestApi().checkUser(phone);
                                            return API.getRestApi().login(jsonObject2);
                                        }
                                    }).done(new DoneCallback<String>() {
                                        @Override
                                        public void onDone(final String result) {
                                            Log.i(TAG, "active result  = " + result);
                                            // The fragment may be detached by the time the request
                                            // returns. A null activity is only logged, though
                                            // timestamp is still reset below.
                                            final LoginActivity activity = (LoginActivity) LoginFragment.this.getActivity();
                                            if (activity != null) {
                                                // Only the exact string "SUCCESS" counts as success.
                                                // Any other result is shown to the user as the toast
                                                // text.
                                                if ("SUCCESS".equals(result)) {

                                                    activity.onLoginSuccess();

                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // Each integration block has its own catch, so a
                                                                // failure setting the tracker user id does not stop
                                                                // push login, log context setup or the finish that
                                                                // follows.
                                                                SharedPreferences sharedPreferences = MyRestApplication.getInstance().getSharedPreferences();
                                                                String userId = sharedPreferences.getString("userId", "");
                                                                Tracker.getInstance().setUserId(userId);
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                                Log.e("验证码登录埋点错误",e);
                                                            }
                                                            try {
                                                                LoginLogoutPush.login(LoginFragment.this.getActivity(),phone);
                                                                LoggerFactory.getLogContext().setUserId(phone);
                                                                LoggerFactory.getLogContext().notifyClientEvent("userLogin", phone);
                                                                ConfigService service = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
                                                                // The ConfigService lookup result is used directly.
                                                                // A null result would throw here and be caught by
                                                                // the Throwable handler below.
                                                                service.refreshAfterLogin(phone);
                                                            } catch (Throwable t) {
                                                                t.printStackTrace();
                                                            }
                                                            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
                                                            // A non-empty code from checkUser opens
                                                            // SetPasswordActivity with the phone and that code.
                                                            // Both branches finish with 10001, so the caller
                                                            // sees the same success result either way.
                                                            if (!TextUtils.isEmpty(passwordCode)) {
                                                                Intent intent = new Intent(getContext(), SetPasswordActivity.class);
                                                                intent.putExtra("phone", phone);
                                                                intent.putExtra("code", passwordCode);
                                                                startActivity(intent);
                                                                activity.setResult(10001);
                                                                activity.finish();
                                                            } else {
                                                                activity.setResult(10001);
                                                                activity.finish();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mButtonNext.setEnabled(true);
                                                            Toast.makeText(LoginFragment.this.getActivity(), result, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });

                                                }
                                            } else {
                                                Log.w(TAG, "getActivity is null ");
                                            }
                                            // Clears the repeat-tap lock for both success and
                                            // server-side error results, so an error lets the user
                                            // retry at once.
                                            timestamp = 0;
                                        }
                                    }).fail(new FailCallback<Throwable>() {
                                        // Runs when the Callable throws. It clears the lock and
                                        // re-enables Next on the UI thread.
                                        @Override
                                        public void onFail(Throwable result) {
                                            Log.w(TAG, "onFail  ", result);
                                            timestamp = 0;
                                            final LoginActivity activity = (LoginActivity) LoginFragment.this.getActivity();
                                            if (activity != null) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mButtonNext.setEnabled(true);
                                                        Toast.makeText(LoginFragment.this.getActivity(), "登录失败！", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }

            TextView protocol = (TextView) view.findViewById(R.id.tv_tip3);
            if (protocol != null) {
                protocol.setText(Html.fromHtml("我已阅读并同意<font color=\"#509fff\">《用户协议》</font>"));
                protocol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        H5Api.startPage(API.getContactUrl());
                    }
                });
            }

            return view;
        }

        private boolean checkPassword(String password) {
            return !TextUtils.isEmpty(password) && password.length() >= 6;
        }

        /**
         * Length-only check: "12345" fails, "123456" passes, and so does "abcdef", since digits
         * are not required.
         */
        private boolean checkCode(String smsCode) {
            return !TextUtils.isEmpty(smsCode) && smsCode.length() >= 6;
        }

        /**
         * tip1 is compared by equals against the TextView's current text to tell whether a
         * countdown is running. tip2 is the format used for the remaining seconds.
         */
        private String tip1 = "获取验证码";
        private String tip2 = "(%d)";
        /**
         * Seconds left in the countdown. Above zero means a new request is refused, and smsNotSent
         * sets it to 0 to cut the countdown short.
         */
        private int cutDownTime;

        /**
         * Runs the countdown ticks on the main thread. LoginActivity.onDestroy clears its queue.
         */
        private Handler mHandler = new Handler();

        /**
         * Refuses while cutDownTime > 0. Otherwise it sets 60 and schedules a tick every 1000 ms.
         * Ticks show "(59)" down to "(1)" and then restore tip1, about 60 s in total. The sendSMS
         * request is started in parallel, so the countdown begins before any answer.
         */
        private void getAuthCode() {
            if (cutDownTime > 0) {
                Toast.makeText(getActivity(), String.format("请%d秒后再试", cutDownTime), Toast.LENGTH_SHORT).show();
            } else {
                cutDownTime = 60;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cutDownTime -= 1;
                        if (cutDownTime > 0) {
                            mTextViewGetCode.setText(String.format(tip2, cutDownTime));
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
                        // phone is stored by getPhoneAndAuthCode just before this runs, so the
                        // request uses the number that passed checkPhone.
                        jsonObject.put("mobile", phone);
                        jsonObject.put("type", "1");
                        return API.getRestApi().sendSMS(jsonObject);
                    }
                }).done(new DoneCallback<String>() {
                    @Override
                    public void onDone(final String result) {
                        // A null result shows nothing and leaves the countdown running. A thrown
                        // exception shows a message and ends the countdown.
                        if (result != null) {
                            if (ObjectsUtils.objectEquals(result, "SUCCESS")) {
                                final Activity activity = LoginFragment.this.getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, "短信发送成功", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                smsNotSent(result);
                            }
                        }

                    }
                }).fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                        Log.w(TAG, "onFail  ", result);
                        smsNotSent("短信发送失败");
                    }
                });
            }
        }

        /** Shows why the SMS was not sent and ends the countdown, so the user can ask again. */
        private void smsNotSent(final String text) {
            final Activity activity = LoginFragment.this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, the same thread as the tick Runnable, so there is
                        // no race. At 0, the next tick decrements to -1, fails the > 0 test and
                        // puts tip1 back, allowing a new request within a second.
                        cutDownTime = 0;
                        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        /**
         * Validates the typed number and the network before storing it in phone. An invalid entry
         * never overwrites the number used by sendSMS.
         */
        private void getPhoneAndAuthCode() {
            String ph = mEditTextPhone.getText().toString();
            if (!checkPhone(ph)) {
                Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else if (!isNetworkConnected(getActivity())) {
                Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
            } else {
                phone = ph;
                getAuthCode();
            }
        }

        /**
         * Called from LoginActivity.onNewIntent. The null checks cover a call made before
         * onCreateView has built the views.
         */
        @Override
        public void updateView() {
            if(mAlipayViewHide){
                if(mAlipayViewGroup != null){
                    mAlipayViewGroup.setVisibility(View.GONE);
                }
            }else{
                if(mAlipayViewGroup != null){
                    mAlipayViewGroup.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Phone-and-password login. The fragment is itself the password field's TextWatcher, so one
     * method both updates the Go button and filters each typed character. Results follow the same
     * SUCCESS/finish pattern as LoginFragment, without the checkUser step.
     */
    public static class PasswordLoginFragment extends BaseFragment implements TextWatcher {
        protected Runnable goNext = null;
        public Runnable authCodeLogin;
        protected Runnable authRun = null;
        private Button mButtonGo;
        private EditText mEditTextPhone;
        private EditText mEditTextPassword;
        private String password;
        private CheckBox mCheckBox;

        private ImageView mImageViewEye1;
        private String phone;
        private RelativeLayout rlEyes;
        private RelativeLayout rlToLogin;
        private RelativeLayout rlToAlipayLogin;
        /**
         * Same repeat-tap scheme as LoginFragment: a 20-second lock set on dispatch and reset to 0
         * when the request completes or fails.
         */
        private DeferredManager dm = MyDeferredManager.getInstance(1);
        private long timestamp = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            View view ;
            if (LoginActivity.getAppPackageName().equals("com.syrifen.baoji")) {
                view = inflater.inflate(R.layout.fragment_passord_login_baoji, container, false);
            }else {
                view = inflater.inflate(R.layout.fragment_passord_login_baoji, container, false);
            }

            View backView = view.findViewById(R.id.go_back);
            // In this layout the ll_alipay_login row leads back to code login through
            // authCodeLogin.
            rlToLogin = (RelativeLayout) view.findViewById(R.id.ll_alipay_login);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordLoginFragment.this.getActivity().onBackPressed();
                }
            });
            mEditTextPhone = (EditText) view.findViewById(R.id.et_input_phone);
            mCheckBox = (CheckBox) view.findViewById(R.id.cb_tip3);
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
                    // Reads mEditTextPassword and mButtonGo, which are assigned further down. Like
                    // LoginFragment's watchers, this relies on edits happening only after
                    // onCreateView returns.
                    if (checkPhone(str) && checkPassword(mEditTextPassword.getText().toString())) {
                        mButtonGo.setEnabled(true);
                    } else {
                        mButtonGo.setEnabled(false);
                    }
                }
            });


            //输入密码
            mEditTextPassword = (EditText) view.findViewById(R.id.et_input_password);
            mEditTextPassword.addTextChangedListener(this);

            //密码眼睛
            mImageViewEye1 = (ImageView) view.findViewById(R.id.iv_eyes);

            rlEyes = (RelativeLayout) view.findViewById(R.id.rl_eyes);
            rlEyes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The visible state is TYPE_TEXT_VARIATION_VISIBLE_PASSWORD with
                    // TYPE_CLASS_TEXT, so that this equality matches on the next tap. The hidden
                    // state uses the password variation and never equals it. Any other starting input
                    // type from the layout counts as hidden, so the first tap reveals the
                    // password.
                    boolean isHide = (mEditTextPassword.getInputType() != (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT));
                    if (isHide) {
                        mEditTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        mImageViewEye1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.open_eyes));
                    } else {
                        mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mImageViewEye1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.close_eyes));
                    }
                }
            });

            mButtonGo = (Button)view.findViewById(R.id.go_next);
            if ( null != appTheme) {
                mButtonGo.setBackgroundColor(Color.parseColor(appTheme.getAppButtonColor()));
            }
            if (null != mButtonGo) {
                mButtonGo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!isNetworkConnected(PasswordLoginFragment.this.getActivity())) {
                            Toast.makeText(PasswordLoginFragment.this.getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
                        } else {
                            phone = mEditTextPhone.getText().toString();
                            if (!checkPhone(phone)) {
                                Toast.makeText(PasswordLoginFragment.this.getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                            } else {
                                password = mEditTextPassword.getText().toString();
                                // An empty password gets its own message before the length check,
                                // so the user sees 请输入密码 rather than 密码长度不足6位.
                                if (TextUtils.isEmpty(password) || password.length() == 0) {
                                    Toast.makeText(PasswordLoginFragment.this.getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
                                } else if (!checkPassword(password)) {
                                    Toast.makeText(PasswordLoginFragment.this.getActivity(), "密码长度不足6位", Toast.LENGTH_SHORT).show();
                                } else if (!mCheckBox.isChecked()) {
                                    Toast.makeText(PasswordLoginFragment.this.getActivity(), "未接受协议", Toast.LENGTH_SHORT).show();
                                } else if (System.currentTimeMillis() - timestamp < 20 * 1000) {
                                    Toast.makeText(PasswordLoginFragment.this.getActivity(), "请稍后再试", Toast.LENGTH_SHORT).show();
                                } else {
                                    timestamp = System.currentTimeMillis();
                                    dm.when(new Callable<String>() {
                                        @Override
                                        public String call() throws Exception {
                                            // Only username and password are sent. Unlike the code
                                            // login, there is no auth_type field and no checkUser
                                            // call.
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("username", phone);
                                            jsonObject.put("password", password);
                                            return API.getRestApi().login(jsonObject);
                                        }
                                    }).done(new DoneCallback<String>() {
                                        @Override
                                        public void onDone(final String result) {
                                            Log.i(TAG, "active result " + result);
                                            final LoginActivity activity = (LoginActivity) PasswordLoginFragment.this.getActivity();
                                            if (activity != null) {

                                                if (ObjectsUtils.objectEquals(result, "SUCCESS")) {

                                                    activity.onLoginSuccess();

                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Success path: tracker and push/log setup each sit
                                                            // in their own try block, and then the activity
                                                            // finishes with 10001, as in the code login.
                                                            mButtonGo.setEnabled(true);

                                                            try {
                                                                SharedPreferences sharedPreferences = MyRestApplication.getInstance().getSharedPreferences();
                                                                String userId = sharedPreferences.getString("userId", "");
                                                                Tracker.getInstance().setUserId(userId);
                                                            }catch (Exception e){
                                                                e.printStackTrace();
                                                                Log.e("密码登录埋点错误",e);
                                                            }
                                                            try {
                                                                LoginLogoutPush.login(PasswordLoginFragment.this.getActivity(),phone);
                                                                LoggerFactory.getLogContext().setUserId(phone);
                                                                LoggerFactory.getLogContext().notifyClientEvent("userLogin", phone);
                                                            } catch (Throwable t) {
                                                                t.printStackTrace();
                                                            }
                                                            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
                                                            activity.setResult(10001);
                                                            activity.finish();
                                                        }
                                                    });
                                                } else {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mButtonGo.setEnabled(true);
                                                            Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            } else {
                                                Log.w(TAG, "getActivity is null ");
                                            }
                                            timestamp = 0;
                                        }
                                    }).fail(new FailCallback<Throwable>() {
                                        @Override
                                        public void onFail(Throwable result) {
                                            Log.w(TAG, "onFail  ", result);
                                            timestamp = 0;
                                            final LoginActivity activity = (LoginActivity) PasswordLoginFragment.this.getActivity();
                                            if (activity != null) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(activity, "登录失败！", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    });

                                    // Runs on the click thread immediately after the request is
                                    // queued, independent of its outcome.
                                    if (goNext != null) {
                                        goNext.run();
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // This link and the rlToLogin row both return to the code fragment through
            // authCodeLogin.
            View codeLogin = view.findViewById(R.id.tv_code_login);
            if (codeLogin != null) {
                codeLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (authCodeLogin != null) {
                            authCodeLogin.run();
                        }
                    }
                });
            }
            TextView protocol = (TextView) view.findViewById(R.id.tv_tip3);
            if (protocol != null) {
                protocol.setText(Html.fromHtml("我已阅读并同意<font color=\"#509fff\">《用户协议》</font>"));
                protocol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        H5Api.startPage(API.getContactUrl());
                    }
                });
            }

            if (rlToLogin != null) {

            }

            // Click handling goes through PerfectClickListener's onNoDoubleClick, as with the
            // other auth rows.
            rlToLogin.setOnClickListener(new PerfectClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    if (authCodeLogin != null) {
                        authCodeLogin.run();
                    }
                }
            });

            // Same id as LoginFragment's auth row. It starts the activity's third-party
            // authorization through authRun.
            rlToAlipayLogin = (RelativeLayout) view.findViewById(R.id.ll_mima_login);
            if (rlToAlipayLogin != null) {
                rlToAlipayLogin.setOnClickListener(new PerfectClickListener() {
                    @Override
                    protected void onNoDoubleClick(View v) {
                        if (authRun != null) {
                            authRun.run();
                        }
                    }
                });
            }

            View forgetView = view.findViewById(R.id.layout_forget_password);
            if (forgetView != null) {
                forgetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(PasswordLoginFragment.this.getActivity(), ForgetPasswordActivity.class));
                    }
                });
            }

            return view;
        }

        private boolean checkPassword(String password) {
            return !TextUtils.isEmpty(password) && password.length() >= 6;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * First sets the Go button from the full text, then deletes the newest character if it is
         * not an ASCII letter or digit. The delete changes the Editable and triggers this method
         * again with the shorter text, which recomputes the button. Example: "abcde!" is 6
         * characters and enables Go, then '!' (33) is removed, and the re-entry with "abcde"
         * disables it.
         */
        @Override
        public void afterTextChanged(Editable edt) {
            try {
                String temp = edt.toString();
                if (!TextUtils.isEmpty(temp)) {
                    // Only the final character is tested, so input is filtered one keystroke at a
                    // time as it is typed.
                    String tem = temp.substring(temp.length() - 1, temp.length());
                    char[] temp2 = tem.toCharArray();
                    int mid = temp2[0];
                    if (checkPassword(temp) && checkPhone(mEditTextPhone.getText().toString())) {
                        mButtonGo.setEnabled(true);
                    } else {
                        mButtonGo.setEnabled(false);
                    }
                    // 只保留字母和数字，删除其他刚输入的字符
                    if ((mid < 48 || mid > 57) && (mid < 65 || mid > 90) && (mid < 97 || mid > 122)) {
                        edt.delete(temp.length() - 1, temp.length());
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "Exception", e);
            }
        }
    }

}
