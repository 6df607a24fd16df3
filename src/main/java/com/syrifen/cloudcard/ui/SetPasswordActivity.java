/*
 * Shows a screen for choosing a new password, taking the phone number and SMS code from the
 * launching intent. onCreate copies the "phone" and "code" extras into the NewPasswordFragment's
 * public fields, then puts that fragment into the frame layout. The fragment filters typed
 * characters and toggles password visibility for both fields. It checks that the two entries match
 * and, through its DeferredManager, sends the username, password and SMS code to the REST API. The
 * result comes back through done/fail callbacks, which re-enable the button, show a toast and, on
 * success, close the activity.
 */
package com.syrifen.cloudcard.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.util.MyDeferredManager;

import java.util.concurrent.Callable;

import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class SetPasswordActivity extends BaseActivity {
    public static String TAG = "SetPasswordActivity";
    public static final boolean DEBUG = true;

    private Fragment fragment1 = new NewPasswordFragment();

    /**
     * Static copies of the last launch's extras, overwritten by every onCreate; each is null when
     * the intent lacks that extra.
     */
    protected static String sPhone = null;
    protected static String sCode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        Intent intent = getIntent();
        sPhone = intent.getStringExtra("phone");
        sCode = intent.getStringExtra("code");
        Log.i(TAG, "getIntent " + sPhone);


        ((NewPasswordFragment) fragment1).phone = sPhone;
        ((NewPasswordFragment) fragment1).smsCode = sCode;


        View backBtn = findViewById(R.id.go_back);
        if (backBtn != null)
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }

            });


        // The fragment's phone and smsCode fields are assigned just above, before this commit, so
        // they are already set when its next button later builds the request.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.framelayout, fragment1);
        transaction.commit();
    }

    /**
     * Accepts any non-empty string of at least 11 characters without checking its content: a
     * 10-character string returns false, while an 11-character one, even with letters, returns
     * true.
     */
    protected static boolean checkPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return false;
        if (phone.length() < 11)
            return false;
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Holds the two password fields, their eye toggles and the next button, and acts as the
     * TextWatcher for both fields.
     */
    public static class NewPasswordFragment extends Fragment implements TextWatcher {
        private EditText mEditTextPassword1;
        private EditText mEditTextPassword2;
        private ImageView mImageViewEye1;
        private ImageView mImageViewEye2;
        private Button mNextButton;

        public String phone;
        public String smsCode;

        /**
         * Optional hook, null unless assigned from outside, that the next button runs after
         * handing off the request.
         */
        protected Runnable goNext = null;
        /**
         * Runs the password request passed to when() and reports the result through the done/fail
         * callbacks below.
         */
        private DeferredManager dm = MyDeferredManager.getInstance(1);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_set_password, container, false);
            mEditTextPassword1 = (EditText) view.findViewById(R.id.et_input_password1);
            mEditTextPassword2 = (EditText) view.findViewById(R.id.et_input_password2);
            // One watcher instance serves both fields, so afterTextChanged filters whichever field
            // was edited.
            mEditTextPassword1.addTextChangedListener(this);
            mEditTextPassword2.addTextChangedListener(this);

            // The tv_skip view finishes the host activity without sending any request.
            View backBtn = view.findViewById(R.id.tv_skip);
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    activity.finish();
                }
            });
            mImageViewEye1 = (ImageView) view.findViewById(R.id.iv_eys1);
            mImageViewEye2 = (ImageView) view.findViewById(R.id.iv_eys2);
            mImageViewEye1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field counts as hidden unless its input type is exactly the text class
                    // with the visible-password variation, which is the only value the show branch sets.
                    // The icon is swapped along with it.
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
                    // Same toggle as for the first field, applied to the second field and its own
                    // eye icon.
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
            if (mNextButton != null)
                mNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declared final because the Callable below captures it; password2 is only
                        // needed for the match check.
                        final String password1 = mEditTextPassword1.getText().toString();
                        String password2 = mEditTextPassword2.getText().toString();
                        // Empty input is rejected before the match check, so two empty fields get
                        // the empty-input toast rather than the mismatch toast.
                        if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
                            Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (!password1.equals(password2)) {
                            Toast.makeText(getActivity(), "两次密码输入不匹配", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Disabled so a second tap cannot start another request while one is
                        // pending; the success, failure and fail paths turn it back on.
                        mNextButton.setEnabled(false);

                        dm.when(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                // The request body carries three keys: username takes the phone
                                // passed in from the activity, sms_code the code, and password the
                                // first field's text.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("username", phone);
                                jsonObject.put("password", password1);
                                jsonObject.put("sms_code", smsCode);

                                String result = API.getRestApi().password(jsonObject);
                                return result;
                            }

                        }).done(new DoneCallback<String>() {
                            @Override
                            public void onDone(String result) {
                                // Only the exact string "SUCCESS" counts as success, and every
                                // other non-null string takes the failure branch. A null result
                                // runs neither branch, so no toast is shown and the button is not
                                // re-enabled here.
                                if (result != null) {
                                    if ("SUCCESS".equals(result)) {
                                        final Activity activity = getActivity();
                                        // When the fragment is detached or its activity is
                                        // finishing or destroyed, the callback returns without
                                        // touching the views or showing a toast.
                                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                            return;
                                        }
                                        // Posting the button, toast and finish calls through
                                        // runOnUiThread keeps them on the main thread, whichever
                                        // thread delivers the callback.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mNextButton.setEnabled(true);
                                                Toast.makeText(activity, "设置密码成功", Toast.LENGTH_SHORT).show();
                                                activity.finish();
                                            }
                                        });
                                    } else {
                                        final Activity activity = getActivity();
                                        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                            return;
                                        }
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mNextButton.setEnabled(true);
                                                Toast.makeText(activity, "设置密码失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }

                            }

                        }).fail(new FailCallback<Throwable>() {
                            @Override
                            public void onFail(Throwable result) {
                                // Only a missing activity stops the re-enable here; no message is
                                // shown for a failed request.
                                final Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNextButton.setEnabled(true);
                                    }
                                });

                            }
                        });
                        // goNext is called right after the request is handed to dm, not from the
                        // done callback, so it runs whatever the outcome.
                        if (goNext != null)
                            goNext.run();
                    }
                });

            return view;
        }

        /**
         * Left empty; TextWatcher requires it, and all filtering happens in afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable edt) {
            // Only the last character is checked: typing "ab#" removes the '#' (code 35) and
            // leaves "ab", but pasting "a#b" keeps the '#' because the final 'b' passes.
            try {
                String temp = edt.toString();
                // When the field becomes empty, this substring(-1, 0) throws, and the catch below
                // only logs it.
                String tem = temp.substring(temp.length() - 1, temp.length());
                char[] temC = tem.toCharArray();
                // The char's code is compared with the ASCII ranges 48–57 for digits, 65–90 for
                // uppercase letters and 97–122 for lowercase letters.
                int mid = temC[0];
                // only letters and digits are kept
                if ((mid < 48 || mid > 57) && (mid < 65 || mid > 90) && (mid < 97 || mid > 122)) {
                    // Changing the Editable here calls afterTextChanged again recursively. The
                    // loop ends once the new last character is allowed or the text is empty, where
                    // the substring throws and is caught.
                    edt.delete(temp.length()-1, temp.length());
                }
            } catch (Exception e) {
                // Any exception, including the one from an empty field, is logged as a warning,
                // and the text is left as it is.
                Log.w(TAG, "Exception", e);
            }
        }
    }
}
