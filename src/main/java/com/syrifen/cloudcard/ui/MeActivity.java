/*
 * Shows the signed-in user's phone, name and ID card number, and offers a logout button. On
 * creation it fetches the user profile in a background task through the inherited deferred manager
 * dm. It then writes the fields on the UI thread, or shows a failure toast. The button runs the
 * logout steps in a second background task and, once every step returns, opens the login screen
 * and closes this one. Either task's failure is reported only by a toast and leaves the screen as
 * it was.
 */
package com.syrifen.cloudcard.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.LoginLogoutPush;
import com.syrifen.cloudcard.biz.mpaas.SyncService;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.util.ToastUtil;
import com.syrifen.qrcode.api.QrCodeService;

import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class MeActivity extends BaseActivity {

    /**
     * Filled from the profile's mobile, name and idCard keys once the load succeeds; until then
     * they keep the layout's text.
     */
    private TextView phoneTextView;
    private TextView nameTextView;
    private TextView idCardTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        phoneTextView = (TextView) findViewById(R.id.tv_phone);
        nameTextView = (TextView) findViewById(R.id.tv_name);
        idCardTextView = (TextView) findViewById(R.id.tv_idcard);

        dm.when(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // The user code is only logged; the value that reaches onDone is the profile
                // returned by getuserinfo1.
                String code = API.getRestApi().getUserCodeRel(null);
                if(code != null) {
                    Log.i(TAG,"code = " + code);
                }
                return API.getRestApi().getuserinfo1(null);
            }
        }).done(new DoneCallback<JSONObject>() {
            @Override
            public void onDone(final JSONObject result) {
                // A null profile shows nothing and no toast, unlike a thrown error, which goes to
                // onFail.
                if(result != null) {
                    // View updates are posted to the UI thread, since Android views may only be
                    // touched there.
                    MeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                phoneTextView.setText(result.getString("mobile"));
                                nameTextView.setText(result.getString("name"));
                                idCardTextView.setText(result.getString("idCard"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.getInstance(MeActivity.this, "获取用户信息失败！").showToast();
                            }
                        }
                    });
                }
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable result) {
                MeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance(MeActivity.this, "获取用户信息失败！").showToast();
                    }
                });
            }
        });

        Button button = (Button) findViewById(R.id.go_next);

        View goBack = findViewById(R.id.go_back);
        // The back control is optional in the layout; without it no back handler is set here.
        if (goBack != null) {
            goBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Without a theme the button keeps its layout background; with one, the color string must
        // be a form Color.parseColor accepts, such as "#RRGGBB", or it throws.
        if (appTheme != null) {
            button.setBackgroundColor(Color.parseColor(appTheme.getAppButtonColor()));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dm.when(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // The logout steps run in order inside one callable. If any step throws,
                        // the later ones are skipped, the fail callback shows a toast, and the user
                        // stays on this screen.
                        LoginLogoutPush.logout(getApplicationContext());
                        SyncService.updateUserInfo(null, null);
                        API.getRestApi().logout(null);
                        API.getRestApi().setLogout();

                        QrCodeService service = (QrCodeService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().
                                findServiceByInterface(QrCodeService.class.getName());
                        // The QR code service is looked up by interface name; when none is
                        // registered the clearing step is skipped and logout still succeeds.
                        if (service != null) {
                            service.clearData();
                        }
                        return null;
                    }
                }).done(new DoneCallback<String>() {
                    @Override
                    public void onDone(String result) {
                        // Reached only after every logout step returned; finishing this screen
                        // keeps back navigation from returning to the signed-out profile.
                        ActivityRouter.startLogin(MeActivity.this);
                        MeActivity.this.finish();
                    }
                }).fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                        // The cause is only logged; the user sees a generic toast.
                        Log.i(TAG, "logout failed: " + result);
                        MeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.getInstance(MeActivity.this, "退出登录失败！").showToast();
                            }
                        });
                    }
                });
            }
        });
    }
}
