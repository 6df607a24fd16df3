/*
 * Builds the settings screen with change-password, cache-clearing, about and logout entries. When
 * MyRestApplication has no application context yet, onCreate first reads manifest meta-data into
 * the private fields and sets up API with a RestImpl built from them, along with the other URLs,
 * ids and the resource implementation. Then it wires the row clicks to onClick and shows the
 * current cache size. Logout runs the account and service teardown in a Callable handed to dm. The
 * screen clears the QR SDK data, opens login and finishes without waiting on that Callable.
 */
package com.syrifen.cloudcard.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.LoginLogoutPush;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.ResourceImpl;
import com.syrifen.cloudcard.biz.RestImpl;
import com.syrifen.cloudcard.biz.mpaas.SyncService;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.util.DataCleanManager;
import com.syrifen.qrcode.api.QrCodeService;
import com.syrifen.qrcodesdk.QrCodeSdk;

import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvCacheCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The setup runs only while MyRestApplication has no context, so a process that has
        // already set it up skips straight to wiring the views.
        if (MyRestApplication.getInstance().getApplicationContext() == null) {
            try {


                Install.init(getApplicationContext());
                // Must run before RestImpl is built below, since appid and apiUrl are read from
                // the fields this call fills; without it they would be null.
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
                // Reached only when every earlier step succeeds. An exception anywhere in the
                // block, including a missing meta-data bundle, jumps to the catch and leaves setOK
                // uncalled.
                API.setOK(true);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("e=======", e.toString());
            }
        }

        // Any exception while wiring the views is logged, and the steps after it are skipped.
        try {


            View backBtn = findViewById(R.id.go_back);
            if (backBtn != null)
                backBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }

                });
            findViewById(R.id.layout_item_password).setOnClickListener(this);
            findViewById(R.id.layout_item_feedback).setOnClickListener(this);
            findViewById(R.id.layout_item_about).setOnClickListener(this);
            tvCacheCount = (TextView) findViewById(R.id.tv_cache_count);
            String cacheSize = "";
            try {
                // If measuring the cache throws, the label shows an empty string, and the cache
                // row's click then does nothing.
                cacheSize = DataCleanManager.getTotalCacheSize(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvCacheCount.setText(cacheSize);
            Button logoutBtn = (Button) findViewById(R.id.btn_logout);
            // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
            logoutBtn.setVisibility(API.getRestApi().isLogin() ? View.VISIBLE : View.INVISIBLE);
            logoutBtn.setOnClickListener(this);
            initListener();
        } catch (Exception e) {
            Log.e("=========", e.toString());
            e.printStackTrace();
        }


    }

    private void initListener() {

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Changing the password needs a logged-in user; otherwise the login screen opens instead,
        // and the mobile number from the REST API is passed as the "phone" extra.
        if (i == R.id.layout_item_password) {
            if (!API.getRestApi().isLogin()) {
                ActivityRouter.startLogin(this);
                return;
            }
            String phone = API.getRestApi().getMobile();
            Intent intent = new Intent(SettingActivity.this, ChangePasswordActivity.class);
            intent.putExtra("phone", phone);
            startActivity(intent);


        } else if (i == R.id.layout_item_feedback) {
            // The layout_item_feedback row opens the cache-clear dialog, but only when the label
            // holds a non-empty size.
            if (!tvCacheCount.getText().toString().equals(""))
                ActivityHelper.getInstance().showAlertDialog(this, "清除缓存", "您的缓存大小为" + tvCacheCount.getText().toString() + ",是否确认清除", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DataCleanManager.clearAllCache(SettingActivity.this);
                        String cacheSize = "";
                        try {
                            // The size is measured again after clearing; if that throws, the label
                            // keeps the old value.
                            cacheSize = DataCleanManager.getTotalCacheSize(SettingActivity.this);
                            tvCacheCount.setText(cacheSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

        } else if (i == R.id.layout_item_about) {
            startActivity(new Intent(SettingActivity.this, AboutActivity.class));
        } else if (i == R.id.btn_logout) {
            ActivityHelper.getInstance().showAlertDialog(this, "确认要退出吗？", "", "确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Teardown order inside the Callable: push logout, clearing the synced user
                    // info, the REST logout, a one-second pause, setLogout, and finally the QR
                    // service's data when that service is found.
                    dm.when(new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            LoginLogoutPush.logout(getApplicationContext());
                            SyncService.updateUserInfo(null, null);
                            API.getRestApi().logout(null);
                            SystemClock.sleep(1000);
                            API.getRestApi().setLogout();
                            QrCodeService qrCodeService = (QrCodeService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(QrCodeService.class.getName());

                            if (qrCodeService != null)
                                qrCodeService.clearData();
                            return null;
                        }
                    }).done(new DoneCallback<String>() {
                        @Override
                        public void onDone(String result) {

                        }
                    }).fail(new FailCallback<Throwable>() {
                        @Override
                        public void onFail(Throwable result) {

                        }
                    });

                    // Runs on the click thread right after the Callable is handed off. Navigation
                    // to login and finish() follow regardless of how the Callable ends.
                    try {
                        QrCodeSdk.clearData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ActivityRouter.startLogin(SettingActivity.this);
                    finish();

                }
            });

        }

    }

    /**
     * Fills the six config fields from the application's meta-data by key. A missing key yields
     * null, and only NameNotFoundException is caught here.
     */
    private void getMetaDataConfig(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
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

    /**
     * These six fields are set only by getMetaDataConfig and stay null on the path that skips
     * setup.
     */
    private String apiUrl;
    private String appid;
    private String evn;
    private String contactUrl;
    private String noticeDetailUrl;
    private String systemId;

}
