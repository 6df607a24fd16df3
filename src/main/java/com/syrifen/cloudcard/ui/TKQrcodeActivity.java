/*
 * Shows a transit QR code screen. onCreate wires the buttons, loads the card images and the city
 * label, posts updateQrCodeRunnable and raises the window to full brightness. updateQrCode fetches
 * the code on a worker through dm.when, then applies the bitmap on the main thread via mHandler
 * and schedules updateQrViewRun three seconds later to swap the "refreshed" strip for a
 * tap-to-refresh prompt. mGenErrCode, written by genQrCode and the busAuth callback, decides
 * whether the status button re-authorizes, claims a card or just reloads. genQrCodeUpdateTime
 * throttles taps on the code, and onDestroy removes both pending runnables.
 */
package com.syrifen.cloudcard.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.json.App;
import com.syrifen.cloudcard.api.json.AppConfig;
import com.syrifen.cloudcard.api.mpaas.H5Api;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.util.CommonUtils;
import com.syrifen.cloudcard.ui.widget.statusbar.StatusBarUtil;
import com.syrifen.qrcode.api.QrCodeService;
import com.syrifen.qrcodesdk.QrCodeSdk;
import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class TKQrcodeActivity extends BaseActivity {
    private String TAG = "QrcodeActivity";


    private View mQrLayoutView;
    private ImageView mQrStateImageView;
    private TextView mQrStateTextView;
    private Button mQrButton;
    private Bitmap mQrBitmap;
    private View mQrView;
    private ImageView mCardLogo;
    private ImageView mCardInfo;
    private TextView mCardCityName;
    private ImageView mQrImageView;
    private View mQrTextGroupView;
    private TextView mQrUpdateTextView;
    private ImageView mQrUpdateImageView;
    /**
     * Window brightness captured in onCreate before it is overridden, so resetAppBrightness can
     * put it back; it is -1 (BRIGHTNESS_OVERRIDE_NONE) when the window had no override.
     */
    private float screenBrightness = 0;
    /**
     * Holds the "ret" of QrCodeSdk.getQRCode, written inside the worker call.
     */
    private int mCardStatus = -1; // 0 正常 -1 未知

    /**
     * Created in a field initializer while the activity is built on the main thread, so every
     * runnable posted here runs on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler();

    // 二维码更新相关状态
    private static final int HIDE = 0;
    /**
     * Statuses for updateQrView; REFRESHING has no branch there, so passing it leaves the status
     * strip as it was.
     */
    private static final int REFRESHING = 1;
    private static final int REFRESHED = 2;
    private static final int COMPLETE = 3;
    /**
     * Written on worker threads and in callbacks, read by the button handler and onResume;
     * volatile makes each write visible across those threads. null means no pending error, which
     * sends button taps to a plain reload.
     */
    private volatile String mGenErrCode;
    /**
     * Start time of the last genQrCode call or QR reload; taps on the code within 3000 ms after it
     * are ignored.
     */
    private long genQrCodeUpdateTime;

    /**
     * Kept as one instance so removeCallbacks can cancel a pending reload before a new one is
     * posted, collapsing repeated requests into a single fetch.
     */
    private Runnable updateQrCodeRunnable = new Runnable() {
        @Override
        public void run() {
            updateQrCode();
        }
    };

    /**
     * Same single-instance reason: updateQrCode cancels it so an old prompt timer cannot overwrite
     * the status of a newer refresh.
     */
    private Runnable updateQrViewRun = new Runnable() {
        @Override
        public void run() {
            // COMPLETE shows the "tap to refresh" prompt.
            updateQrView(COMPLETE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_oneself_qrcode);


        StatusBarUtil.setColor(this, CommonUtils.getColor(this,R.color.background_blue), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // 记录原始界面亮度
        screenBrightness = getAppBrightness(this);

        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.layout_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both REST calls run off the main thread; the detail page opens only for a
                // non-null URL, and a failure is only logged.
                dm.when(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return API.getRestApi().busCardDetailUrl(
                                API.getRestApi().getAlipayUuid(false));
                    }
                }).done(new DoneCallback<String>() {
                    @Override
                    public void onDone(String result) {
                        if (result != null) {
                            Log.i(TAG, "busCardDetailUrl " + result);
                            H5Api.startPage(result);
                        }
                    }
                }).fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                        Log.e(TAG, result);
                    }
                });

            }
        });


        mCardCityName = (TextView) findViewById(R.id.tv_card_city);
        mCardLogo = (ImageView) findViewById(R.id.tv_card_logo);
        mCardInfo = (ImageView) findViewById(R.id.tv_card_info);


        mQrTextGroupView = findViewById(R.id.rl_qr_code);
        mQrUpdateTextView = (TextView) findViewById(R.id.tv_qr_code_update);
        mQrUpdateImageView = (ImageView) findViewById(R.id.iv_qr_code_update);

        mQrView = findViewById(R.id.rv_qr_code);
        mQrImageView = (ImageView) findViewById(R.id.iv_qr_code);

        mQrLayoutView = findViewById(R.id.ly_qr_status);
        mQrStateImageView = (ImageView) findViewById(R.id.iv_qr_status);
        mQrStateTextView = (TextView) findViewById(R.id.tv_qr_status);
        mQrButton = (Button) findViewById(R.id.bt_qr_status);
        mQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five authorization codes route to busAuth, bus_gen_code_7001 routes to claiming
                // a card, and any other value, including null, reloads the code at once.
                if ("bus_gen_code_7000".equals(mGenErrCode)
                        || "bus_auth_fail1".equals(mGenErrCode)
                        || "bus_auth_fail2".equals(mGenErrCode)
                        || "bus_auth_system_fail".equals(mGenErrCode)
                        || "bus_auth_connect_fail".equals(mGenErrCode)) {

                    dm.when(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            QrCodeService qrCodeService = LauncherApplicationAgent.getInstance()
                                    .getMicroApplicationContext()
                                    .findServiceByInterface(QrCodeService.class.getName());
                            return qrCodeService != null ?
                                    qrCodeService.busAuth()
                                    : QrCodeService.CODE_FAIL;
                        }
                    }).done(new DoneCallback<Integer>() {
                        // A field of the callback, not a local, so the Runnable posted below can
                        // read the message that onDone sets.
                        String errMsg = "";

                        @Override
                        public void onDone(Integer result) {
                            Log.i(TAG, "busAuth result " + result);

                            boolean updateTextMsg = false;

                            // Unboxes result; for example 21 sets mGenErrCode to
                            // bus_auth_system_fail, shows "系统异常，请重试" and relabels the button "重试",
                            // so the next tap lands in the busAuth branch again. Values other than
                            // 0, 1, 2, 20 and 21 change neither the code nor the view.
                            if (result == 0) {

                                mGenErrCode = "bus_auth_success";
                                // 重新加载二维码
                                mHandler.removeCallbacks(updateQrCodeRunnable);
                                // Clearing first keeps a single reload pending; it runs 500 ms
                                // after the success result.
                                mHandler.postDelayed(updateQrCodeRunnable, 500);

                            } else if (result == 1) {
                                // App账号已经绑定其他支付宝账号
                                mGenErrCode = "bus_auth_fail1";
                                updateTextMsg = true;
                                errMsg = "App账号已经绑定其他支付宝账号,\n请切换支付宝账号重试";

                            } else if (result == 2) {
                                // 支付宝账号已经被其他App账号绑定
                                mGenErrCode = "bus_auth_fail2";
                                updateTextMsg = true;
                                errMsg = "支付宝账号已经被其他App账号绑定,\n请切换支付宝账号重试";

                            } else if (result == 21) {
                                // 系统异常
                                mGenErrCode = "bus_auth_system_fail";
                                updateTextMsg = true;
                                errMsg = "系统异常，请重试";

                            } else if (result == 20) {
                                // 网络异常
                                mGenErrCode = "bus_auth_connect_fail";
                                errMsg = "网络异常，请重试";
                                updateTextMsg = true;

                            }

                            if (updateTextMsg) {
                                // Posted through mHandler so the view changes run on the main
                                // thread whichever thread delivers onDone.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mQrStateImageView.setImageResource(R.mipmap.shouquan);
                                        mQrStateTextView.setText(errMsg);
                                        mQrLayoutView.setVisibility(View.VISIBLE);
                                        mQrButton.setText("重试");
                                    }
                                });
                            }
                        }
                    }).fail(new FailCallback<Throwable>() {
                        @Override
                        public void onFail(Throwable result) {
                            Log.w(TAG, "busAuth onFail ", result);
                        }
                    });


                } else if ("bus_gen_code_7001".equals(mGenErrCode)) {
                    // 领卡处理
                    dm.when(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            QrCodeService qrCodeService = LauncherApplicationAgent.getInstance()
                                    .getMicroApplicationContext()
                                    .findServiceByInterface(QrCodeService.class.getName());
                            // With no service the call yields null; onDone still logs it and
                            // schedules the reload.
                            return qrCodeService != null ?
                                    qrCodeService.busReceiveCard()
                                    : null;
                        }
                    }).done(new DoneCallback<Integer>() {
                        @Override
                        public void onDone(Integer result) {
                            Log.i(TAG, "busReceiveCard result " + result);
                            // Whatever the claim result, the code is reloaded after 500 ms; if
                            // mGenErrCode is still bus_gen_code_7001, onResume also reloads on
                            // each return to the screen.
                            mHandler.removeCallbacks(updateQrCodeRunnable);
                            mHandler.postDelayed(updateQrCodeRunnable, 500);

                        }
                    }).fail(new FailCallback<Throwable>() {
                        @Override
                        public void onFail(Throwable result) {
                            Log.w(TAG, "busAuth onFail ", result);
                        }
                    });

                } else {
                    // 重新加载二维码
                    mHandler.removeCallbacks(updateQrCodeRunnable);
                    mHandler.postDelayed(updateQrCodeRunnable, 0);
                }
            }
        });

        // Defaults to true when no config exists, so the card images below are then not loaded;
        // because of the short-circuit &&, appConfig is read below only after it was found
        // non-null.
        boolean isLocationCity = true;
        AppConfig appConfig = API.getInstance().getAppConfig(getApplication());
        if (appConfig != null) {
            isLocationCity = appConfig.isLocationCity();
        }

        if (!isLocationCity &&
                !TextUtils.isEmpty(appConfig.getCardLogo()) &&
                !TextUtils.isEmpty(appConfig.getCardPic())) {
            // Logo and card picture come from the app's assets under app/, with a placeholder
            // shown until each image loads.
            Glide.with(getContext())
                    .load("file:///android_asset/app/" + appConfig.getCardLogo())
                    .placeholder(R.drawable.no_image_bg)
                    .crossFade()
                    .into(mCardLogo);

            Glide.with(getContext())
                    .load("file:///android_asset/app/" + appConfig.getCardPic())
                    .placeholder(R.drawable.no_image_bg)
                    .crossFade()
                    .into(mCardInfo);
        }

        // Stays null when there is no REST API or no city, and the label then reads "众城通-" with
        // nothing after the dash.
        cityName = null;
        if (API.getRestApi() != null)
            cityName = API.getRestApi().getCityName();
        mCardCityName.setText(String.format("众城通-%s", cityName != null ? cityName : ""));

        mQrTextGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttle: with an update stamped at t=10000 ms, a tap at 12500 gives 2500, not
                // over 3000, and is ignored; a tap at 13100 posts a reload.
                if (System.currentTimeMillis() - genQrCodeUpdateTime > 3 * 1000) {
                    mHandler.removeCallbacks(updateQrCodeRunnable);
                    mHandler.postDelayed(updateQrCodeRunnable, 0);
                }
            }
        });

        mQrImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - genQrCodeUpdateTime > 3 * 1000) {
                    mHandler.removeCallbacks(updateQrCodeRunnable);
                    mHandler.postDelayed(updateQrCodeRunnable, 0);
                }
            }
        });

        // Posted rather than called, so the first fetch starts after onCreate returns and the
        // views are in place.
        mHandler.post(updateQrCodeRunnable);

        // 255 maps to 1.0f, full brightness, for as long as this window is shown.
        changeAppBrightness(this, 255);
    }

    @Override
    public void onDestroy() {
        // Both pending runnables are removed so no delayed reload or prompt runs against a
        // destroyed activity.
        mHandler.removeCallbacks(updateQrViewRun);
        mHandler.removeCallbacks(updateQrCodeRunnable);
        super.onDestroy();
    }


    /**
     * 更新当前应用的亮度Activity
     *
     * @param brightness -1 跟随系统, 非-1 普通更新
     */
    public void changeAppBrightness(Activity activity, int brightness) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // Keeps the screen on, turns it on if off, and marks the window secure, which blocks
        // screenshots and non-secure displays of the code.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SECURE
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // -1 hands brightness back to the system; other values are scaled by 255, and zero or
            // negatives are raised to 1 first, giving 1/255 ≈ 0.0039 instead of a dark screen.
            lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
    }

    /**
     * 获得当前应用的亮度, 只判断不调用系统api.
     */
    public float getAppBrightness(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // This is only the window's override value, -1 when none is set, not the real system
        // level.
        return lp.screenBrightness;
    }

    /**
     * Undoes changeAppBrightness: restores the brightness saved in onCreate and clears the same
     * three window flags.
     */
    public void resetAppBrightness(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = screenBrightness;
        window.setAttributes(lp);
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SECURE
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    }

    /**
     * Stamps genQrCodeUpdateTime, then asks QrCodeService for a code. With ret 0 and a non-null
     * "result" it clears mGenErrCode and returns the "bitmap" entry. Any other ret stores
     * "errCode" (or null) in mGenErrCode and returns null. With no service it starts a native app
     * through ActivityRouter and returns null.
     */
    private Bitmap genQrCode() {
        genQrCodeUpdateTime = System.currentTimeMillis();
        QrCodeService qrCodeService = LauncherApplicationAgent.getInstance()
                .getMicroApplicationContext()
                .findServiceByInterface(QrCodeService.class.getName());

        if (qrCodeService != null) {

            Map<String, Object> map = qrCodeService.getQRCode(getContext(), 1, false);

            // 通过 ret 判断是否成功, 0 成功, 其余都是错误
            if (map == null || map.get("ret") == null) {

                return null;
            }

            // Unboxes the Object entry; a value that is not an Integer throws ClassCastException.
            int ret = (int) map.get("ret");

            if (ret == 0 && map.get("result") != null) {

                mGenErrCode = null;
                Bitmap bitmap = (Bitmap) map.get("bitmap");


                return bitmap;
            } else {
                if (map.get("errCode") != null) {
                    mGenErrCode = (String) map.get("errCode");
                } else {

                    mGenErrCode = null;
                }
                return null;
            }

        } else {
            ActivityRouter.startNativeApp(getContext(), new App("10000001", "native"));
        }
        return null;
    }


    // 统一使用这个context
    private Context getContext() {
        // Returns the activity itself, so all service and SDK calls get the same Context.
        return TKQrcodeActivity.this;
    }


    /**
     * Stamps the throttle time, cancels pending runnables, and fetches a code from QrCodeSdk on a
     * worker, keeping ret in mCardStatus. On success the main thread shows the new bitmap and
     * "已刷新"; for any ret the prompt is scheduled three seconds later. A non-zero ret leaves the
     * previous image on screen, and a failure is only logged.
     */
    private void updateQrCode() {

        // 更新二维码相关
        updateQrView(REFRESHING);
        genQrCodeUpdateTime = System.currentTimeMillis();

        // Cancelling here stops an older prompt timer from replacing this round's status and drops
        // a reload queued twice.
        mHandler.removeCallbacks(updateQrViewRun);
        mHandler.removeCallbacks(updateQrCodeRunnable);


        dm.when(new Callable<Map<String, Object>>() {
            @Override
            public Map<String, Object> call() throws Exception {

                Map<String, Object> map = QrCodeSdk.getQRCode(TKQrcodeActivity.this,2);
                // A null map or a missing "ret" throws here, which ends in the fail callback below
                // and only logs.
                int ret = (int) map.get("ret");
                mCardStatus = ret;
                if (ret == 0) {
                    Bitmap bitmap = (Bitmap) map.get("data");
                }


                return map;
            }
        }).done(new DoneCallback<Map<String, Object>>() {
            @Override
            public void onDone(Map<String, Object> result) {
                Log.i(TAG, "genQrCode onDone " + result);

                final Map<String, Object> map = result;
                // 只处理 ret 为 0 的情况
                final int ret = (int) map.get("ret");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ret == 0) {
                            Bitmap bitmap = (Bitmap) map.get("data");
                            mQrImageView.setImageBitmap(bitmap);
                        }

                        switch (ret){
                            case 0:
                                Bitmap bitmap = (Bitmap) map.get("data");
                                mQrImageView.setImageBitmap(bitmap);
                                updateQrView(REFRESHED);
                                break;
                            default:
                                break;
                        }

                        // Reset before posting so one timer is pending: refreshed at t, the tap
                        // prompt shows at t+3000 ms, the same moment the tap throttle lets a new
                        // reload through.
                        mHandler.removeCallbacks(updateQrViewRun);
                        mHandler.postDelayed(updateQrViewRun, 3 * 1000);

                    }
                });

            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable result) {
                Log.e(TAG, result);
            }
        });
    }

    /**
     * HIDE makes the strip INVISIBLE, keeping its layout space; REFRESHED and COMPLETE make it
     * visible and set the text and icon. Any other status changes nothing. Must run on the main
     * thread.
     */
    private void updateQrView(int status) {

        if (status == HIDE) {
            if (mQrTextGroupView.getVisibility() == View.VISIBLE) {
                mQrTextGroupView.setVisibility(View.INVISIBLE);
            }

        } else if (status == REFRESHED) {
            if (mQrTextGroupView.getVisibility() != View.VISIBLE) {
                mQrTextGroupView.setVisibility(View.VISIBLE);
            }
            mQrUpdateTextView.setText("已刷新");
            mQrUpdateImageView.setImageResource(R.drawable.do_complete);

        } else if (status == COMPLETE) {

            if (mQrTextGroupView.getVisibility() != View.VISIBLE) {
                mQrTextGroupView.setVisibility(View.VISIBLE);
            }
            mQrUpdateTextView.setText("请点击二维码刷新");
            mQrUpdateImageView.setImageResource(R.mipmap.refresh);
        }

    }

    /**
     * Set once in onCreate for the city label.
     */
    private String cityName;

    @Override
    public void onResume() {
        super.onResume();

        // While the last error is bus_gen_code_7001, each return to the screen fetches the code
        // again, so a card claimed in the meantime is picked up.
        if (mGenErrCode != null && "bus_gen_code_7001".equals(mGenErrCode)) {
            // 重新加载二维码
            mHandler.removeCallbacks(updateQrCodeRunnable);
            mHandler.post(updateQrCodeRunnable);
        }
    }

}
