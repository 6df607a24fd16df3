/*
 * Runs a two-step password reset: the first fragment requests and checks an SMS code for a phone
 * number, and the second submits a new password together with that code. The activity creates both
 * fragments, shows the first in the framelayout container, and swaps in the second through the
 * goNext callback once the server answers "SUCCESS" to the code check. Before that swap, the first
 * fragment passes phone and code to the second through setSmsCode. Each network call runs through
 * a DeferredManager, and its result is posted back with runOnUiThread before any view is touched.
 */
package com.syrifen.cloudcard.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.base.BaseFragment;
import com.syrifen.cloudcard.ui.util.MyDeferredManager;
import com.syrifen.cloudcard.ui.util.ObjectsUtils;

import java.util.concurrent.Callable;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * 找回密码
 */
public class ChangePasswordActivity extends BaseActivity {
    /**
     * Log tag also used by the nested InputAuthCodeFragment, which is static and reaches it by
     * name.
     */
    public static final String TAG = "ForgetPasswordActivity";

    /**
     * Both fragments are built in the constructor so onCreate can wire them before any transaction
     * runs; onCreate may replace one of them with a restored instance.
     */
    private Fragment fragment1;
    private Fragment fragment2;

    public ChangePasswordActivity() {
        fragment1 = new InputAuthCodeFragment();
        fragment2 = new NewPasswordFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // On recreation the FragmentManager has already re-added the fragment that was in the
        // container, so adopting it keeps the fields pointing at the visible instance instead of a
        // detached fresh one.
        if (savedInstanceState != null) {
            Fragment restored = getFragmentManager().findFragmentById(R.id.framelayout);
            if (restored instanceof InputAuthCodeFragment) {
                fragment1 = restored;
            } else if (restored instanceof NewPasswordFragment) {
                fragment2 = restored;
            }
        }

        // The phone from the launching intent is pushed into the first fragment before its view
        // exists, so onCreateView can prefill the phone field and lock it.
        mPhone = getIntent().getStringExtra("phone");
        ((InputAuthCodeFragment)fragment1).mPhone = mPhone;

        View view = findViewById(R.id.go_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        ((InputAuthCodeFragment)fragment1).goNext = new Runnable() {
            @Override
            public void run() {
                // Runs after the code check succeeds. It uses replace rather than add so the first
                // step leaves the container, and since nothing is added to the back stack, Back
                // from the second step closes the activity.
                mPhone = ((InputAuthCodeFragment)fragment1).mPhone;
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.framelayout, fragment2);
                fragmentTransaction.commit();
            }
        };

        // Only on a fresh start; after recreation the restored fragment is already showing and
        // replacing it would discard its state.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.framelayout, fragment1);
            fragmentTransaction.commit();
        }

    }

    /**
     * Static, so the value is shared by every instance of the activity; it is written in onCreate
     * and again in goNext.
     */
    private static String mPhone = null;

    /**
     * Passes only non-empty strings of at least 11 characters, with no digit check. For example,
     * "12345678901" passes and a 10-character string fails.
     */
    protected static  boolean checkPhone(String phone) {
        return !TextUtils.isEmpty(phone) && phone.length() >= 11;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Called on the UI thread from the first fragment's success path just before goNext runs, so
     * the second fragment already holds the phone and code when its submit handler reads them.
     */
    private void setSmsCode(String phone, String smsCode) {
        if (fragment2 != null) {
            ((NewPasswordFragment)fragment2).smsCode = smsCode;
            ((NewPasswordFragment)fragment2).phone = phone;
        }
    }


    /**
     * 接收验证码
     */
    public static class InputAuthCodeFragment extends BaseFragment implements TextWatcher {
        /**
         * The first step, which shows the phone, requests an SMS code with a 60-second cooldown
         * and asks the server to check the typed code.
         */
        private TextView mEditTextPhone;
        private EditText mEditTextCode;
        private TextView mTextViewGetCode;
        private Button mNextButton;
        /**
         * Set by the activity before the view is created; onCreateView copies it into phone.
         */
        public String mPhone;
        /**
         * The number actually sent to the server; getAuthCode overwrites it with the text of the
         * phone field.
         */
        private String phone;

        protected Runnable goNext = null;

        /**
         * tip1 also marks state: the get-code click handler only fires while the label equals
         * tip1, which is while no countdown number is showing.
         */
        private String tip1 = "获取验证码";
        private String tip2 = "(%d)";
        /**
         * Seconds left in the cooldown; any value above 0 blocks a new code request.
         */
        private int cutDownTime = 0;
        private Handler mHandler = new Handler();

        private DeferredManager dm = MyDeferredManager.getInstance(1);

        /**
         * When true, onCreateView requests a code as soon as the views are bound.
         */
        public boolean mAutoCodeSend = false;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_input_phone, container, false);
            phone = mPhone;
            mEditTextPhone = (TextView) view.findViewById(R.id.et_input_phone);
            mEditTextPhone.setText(phone);
            // A provided phone number cannot be edited; with no number the field stays open for
            // input.
            if (!TextUtils.isEmpty(phone)) {
                mEditTextPhone.setEnabled(false);
            }

            mEditTextCode = (EditText) view.findViewById(R.id.et_input_auth_code);
            mEditTextCode.requestFocus();
            mTextViewGetCode = (TextView) view.findViewById(R.id.tv_get_code);
            mTextViewGetCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tip1.equals(mTextViewGetCode.getText())) {
                        getAuthCode();
                    }
                }
            });

            // 自动发送验证码
            if (mAutoCodeSend) {
                // This must come after mEditTextPhone and mTextViewGetCode are bound, because
                // getAuthCode reads and writes both.
                getAuthCode();
            }

            mNextButton = (Button) view.findViewById(R.id.go_next);
            if (mNextButton != null) {
                // appTheme comes from BaseFragment; without it the button keeps its layout color.
                if (appTheme != null) {
                    mNextButton.setBackgroundColor(Color.parseColor(appTheme.getAppButtonColor()));
                }

                mNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String smsCode = mEditTextCode.getText().toString();
                        if (!checkCode(smsCode)) {
                            Toast.makeText(getActivity(), "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                        } else {
                            // 确认验证码输入是否正确
                            mNextButton.setEnabled(false);
                            // The check request sends type as the integer 2, while sendSMS sends
                            // the string "2". The button stays disabled until a callback
                            // re-enables it, which stops duplicate submissions.
                            dm.when(new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("mobile", phone);
                                    jsonObject.put("sms_code", mEditTextCode.getText().toString());
                                    jsonObject.put("type", 2);

                                    return API.getRestApi().checkSmsCode(jsonObject);
                                }
                            }).done(new DoneCallback<String>() {
                                @Override
                                public void onDone(String result) {
                                    if (result != null) {
                                        final Activity activity = getActivity();
                                        // Only the exact string "SUCCESS" advances; any other
                                        // reply just re-enables the button.
                                        if (ObjectsUtils.objectEquals(result, "SUCCESS")) {
                                            if (activity != null) {
                                                // The deferred callbacks are not assumed to be on
                                                // the main thread, so view work is posted to it.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((ChangePasswordActivity)getActivity()).setSmsCode(phone, mEditTextCode.getText().toString());
                                                        mNextButton.setEnabled(true);
                                                        // setSmsCode runs before goNext, so the second
                                                        // fragment has its data before it is shown.
                                                        goNext.run();
                                                    }
                                                });
                                            }
                                        } else {
                                            if (activity != null) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mNextButton.setEnabled(true);
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }).fail(new FailCallback<Throwable>() {
                                @Override
                                public void onFail(Throwable result) {
                                    final Activity activity = getActivity();
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mNextButton.setEnabled(true);
                                            }
                                        });
                                    }
                                }
                            });

                        }
                    }
                });
            }

            return view;
        }


        private boolean checkPassword(String pass) {
            return !TextUtils.isEmpty(pass) && pass.length() >= 6;
        }

        /**
         * Requires at least 6 characters of any kind. For example, "12345" fails and "123456"
         * passes.
         */
        private boolean checkCode(String code) {
            return !TextUtils.isEmpty(code) && code.length() >= 6;
        }

        private void getAuthCode() {
            // This guard covers both manual taps and the automatic send while a cooldown is
            // running.
            if (cutDownTime > 0) {
                Toast.makeText(getActivity(), String.format("请%d秒后再试", cutDownTime), Toast.LENGTH_SHORT).show();
                return;
            }

            // The phone is re-read from the field so a number typed by the user is used when none
            // was passed in.
            phone = mEditTextPhone.getText().toString();
            if (!checkPhone(phone)) {
                Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            } else {
                // The cooldown starts before the request is sent, so taps during the request are
                // already blocked. Trace: the label shows "(60)", then one second later the value
                // is 59 and it shows "(59)", and so on until the value reaches 0 and the label
                // returns to tip1.
                cutDownTime = 60;
                mTextViewGetCode.setText(String.format(tip2, cutDownTime));
                // The Handler was created without a looper, so it runs on the thread that built
                // the fragment; each tick touches the label directly.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cutDownTime--;
                        if (cutDownTime > 0) {
                            mTextViewGetCode.setText(String.format(tip2, cutDownTime));
                            // The runnable reposts itself once a second until the count is no
                            // longer positive.
                            mHandler.postDelayed(this, 1000);
                        } else {
                            // Restoring tip1 is what lets the get-code click handler fire again.
                            mTextViewGetCode.setText(tip1);
                        }
                    }
                }, 1000);

                dm.when(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("mobile", phone);
                        jsonObject.put("type", "2");

                        return API.getRestApi().sendSMS(jsonObject);
                    }
                }).done(new DoneCallback<String>() {
                    @Override
                    public void onDone(String result) {
                        if (result != null) {
                            final Activity activity = getActivity();

                            if (ObjectsUtils.objectEquals(result, "SUCCESS")) {
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, "短信发送成功", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Resetting to 0 allows an immediate retry. The
                                            // running countdown keeps ticking: on its next tick
                                            // the value drops to -1, the label goes back to tip1,
                                            // and the chain stops.
                                            cutDownTime = 0;
                                            // Any non-"SUCCESS" reply is shown to the user
                                            // verbatim as the message.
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
                        Log.w(TAG, "onFail  " + "", result);

                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "请求失败！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
            }
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable edt) {
            // Only the last character of the text is inspected. Deleting a character triggers this
            // callback again for the shorter text. Empty text makes substring(-1, 0) throw, and
            // the catch below absorbs it.
            try {
                String temp = edt.toString();
                String tem = temp.substring(temp.length() - 1, temp.length());
                char[] temC = tem.toCharArray();
                // The UTF-16 code unit value is compared against the ASCII ranges for digits,
                // uppercase letters and lowercase letters. For example, typing "ab#" ends in 35,
                // so the "#" is removed and "ab" remains.
                int mid = temC[0];
                // 只保留数字和英文字母
                if (!((mid >= 48 && mid <= 57) || (mid >= 65 && mid <= 90) || (mid >= 97 && mid <= 122))) {
                    Log.i(TAG, "delete " + mid);
                    edt.delete(temp.length() - 1, temp.length());
                }
            } catch (Exception e) {
                Log.w(TAG, "Exception", e);
            }
        }
    }

    /**
     * The second step, which takes two matching passwords and sends them with the phone and SMS
     * code; it extends Fragment directly, so no appTheme coloring applies here.
     */
    public static class NewPasswordFragment extends Fragment implements TextWatcher {

        private EditText mEditTextPassword1;
        private EditText mEditTextPassword2;
        private ImageView mImageViewEye1;
        private ImageView mImageViewEye2;
        private Button mNextButton;

        private DeferredManager dm = MyDeferredManager.getInstance(1);

        /**
         * These are filled by setSmsCode before the fragment is shown, or restored from saved
         * state after recreation.
         */
        public String smsCode;
        public String phone;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restoring here, before onCreateView, keeps phone and code after a process or
            // configuration restart, since setSmsCode is not called again then.
            if (savedInstanceState != null) {
                phone = savedInstanceState.getString("phone");
                smsCode = savedInstanceState.getString("sms_code");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("phone", phone);
            outState.putString("sms_code", smsCode);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_input_auth, container, false);
            mEditTextPassword1 = (EditText) view.findViewById(R.id.et_input_password1);
            mEditTextPassword2 = (EditText) view.findViewById(R.id.et_input_password2);
            // Both fields share this fragment as their watcher, so the same character filter
            // applies to each.
            mEditTextPassword1.addTextChangedListener(this);
            mEditTextPassword2.addTextChangedListener(this);

            mImageViewEye1 = (ImageView) view.findViewById(R.id.iv_eys1);
            mImageViewEye2 = (ImageView) view.findViewById(R.id.iv_eys2);

            mImageViewEye1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any input type other than visible-password text counts as hidden, so the
                    // first tap always reveals the password whatever the layout set.
                    boolean isHide = mEditTextPassword1.getInputType() != (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    if (isHide) {
                        mEditTextPassword1.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        mImageViewEye1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.open_eyes));

                    } else {
                        mEditTextPassword1.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        mImageViewEye1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.close_eyes));
                    }
                }
            });

            mImageViewEye2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isHide = mEditTextPassword2.getInputType() != (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    if (isHide) {
                        mEditTextPassword2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        mImageViewEye2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.open_eyes));

                    } else {
                        mEditTextPassword2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        mImageViewEye2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.close_eyes));
                    }
                }
            });

            mNextButton = (Button) view.findViewById(R.id.go_next);
            if (mNextButton != null) {

                mNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String password1 = mEditTextPassword1.getText().toString();
                        String password2 = mEditTextPassword2.getText().toString();

                        // Empty fields are rejected before the match check, so two empty fields
                        // never reach the server.
                        if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)){
                            Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!password1.equals(password2)) {
                            Toast.makeText(getActivity(), "两次密码输入不匹配", Toast.LENGTH_SHORT).show();
                        } else {
                            mNextButton.setEnabled(false);
                            // The request sends the phone as username together with the code that
                            // was verified in the first step.
                            dm.when(new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    final JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("username", phone);
                                    jsonObject.put("password", password1);
                                    jsonObject.put("sms_code", smsCode);

                                    return API.getRestApi().password(jsonObject);
                                }
                            }).done(new DoneCallback<String>() {
                                @Override
                                public void onDone(String result) {
                                    if (result != null) {
                                        if ("SUCCESS".equals(result)) {
                                            final Activity activity = getActivity();
                                            // UI work is skipped when the activity is finishing or
                                            // destroyed, so no toast or finish is attempted on a
                                            // dead activity.
                                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mNextButton.setEnabled(true);
                                                        Toast.makeText(activity, "密码修改成功", Toast.LENGTH_SHORT).show();
                                                        // Finishing the activity ends the whole reset flow
                                                        // after a successful change.
                                                        activity.finish();
                                                    }
                                                });
                                            }
                                        } else {
                                            final Activity activity = getActivity();
                                            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mNextButton.setEnabled(true);
                                                        // The server's reply string is shown as the error
                                                        // message, and the button is enabled for another
                                                        // try.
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
                                    final Activity activity = getActivity();
                                    // A transport failure only re-enables the button; no message
                                    // is shown.
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mNextButton.setEnabled(true);
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                });
            }

            return view;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable edt) {
            // This is the same last-character filter as the first fragment, so only the final
            // typed character of each password field is checked.
            try {
                String temp = edt.toString();
                String tem = temp.substring(temp.length() - 1, temp.length());
                char[] temC = tem.toCharArray();
                int mid = temC[0];
                // 只保留数字和英文字母
                if (!((mid >= 48 && mid <= 57) || (mid >= 65 && mid <= 90) || (mid >= 97 && mid <= 122))) {
                    edt.delete(temp.length() - 1, temp.length());
                }
            } catch (Exception e) {
                // The literal matches the activity's TAG, so both fragments log under one tag.
                Log.w("ForgetPasswordActivity", "Exception", e);
            }
        }
    }

}
