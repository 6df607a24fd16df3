/*
 * Shows a QR code bitmap from a QrCodeService found through the micro-application context,
 * refreshes it on a timer or when tapped, and turns service error codes into a status message with
 * an action button. updateQrCode runs genQrCode inside a Callable, stores the error code and card
 * status in fields, then posts a runnable to mHandler that either draws the bitmap or shows the
 * status layout. The status button reads mGenErrCode to choose between an authorization call, a
 * card-receive call or a plain retry, and each path ends by posting updateQrCodeRunnable again.
 * While the screen is open its window is set to full brightness and kept on.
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
import com.syrifen.cloudcard.api.mpaas.TrackApi;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.util.CommonUtils;
import com.syrifen.cloudcard.ui.widget.statusbar.StatusBarUtil;
import com.syrifen.qrcode.api.QrCodeService;
import com.bumptech.glide.Glide;

import java.util.Map;
import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class QrcodeActivity extends BaseActivity {

    private String TAG = "QrcodeActivity";

    /**
     * Handler created on the constructing thread; every refresh, hint timer and view update in
     * this activity is scheduled through it, and onDestroy removes the two shared runnables from
     * it.
     */
    private Handler mHandler = new Handler();

    /**
     * Last bitmap handed to the done callback; it may be null, and a null here selects the error
     * display even when mGenErrCode is null.
     */
    private Bitmap mQrBitmap;
    /**
     * Last error code from generation or from the auth and card calls. It is written inside the
     * Callable and read in posted runnables and click handlers, hence volatile. Null means the
     * last generation reported no error code.
     */
    private volatile String mGenErrCode;
    /**
     * Window brightness read at creation, before the window is forced to 255. Zero is the fallback
     * only when no activity is passed to getAppBrightness.
     */
    private float screenBrightness = 0;

    private View mQrView;
    private ImageView mQrImageView;
    private ImageView mQrStateImageView;
    private TextView mQrStateTextView;
    private Button mQrButton;
    private View mQrLayoutView;
    private View mQrTextGroupView;
    private TextView mQrUpdateTextView;
    private ImageView mQrUpdateImageView;
    private TextView mCardCityName;
    /**
     * Read once in onCreate and reused for the title and for every TrackApi event; null is shown
     * as an empty suffix in the title.
     */
    private String cityName;
    private ImageView mCardLogo;
    private ImageView mCardInfo;
    /**
     * Card status from the REST API, fetched only when generation yields no bitmap; -1 marks a
     * successful generation and matches no status message (2 to 6).
     */
    private int mCardStatus = -1;
    /**
     * Set in onDestroy so runnables already posted by the done callback return without touching
     * views.
     */
    private boolean mDestroyed;

    /**
     * Values for updateQrView. REFRESHING falls to the default case and changes nothing.
     */
    private final static int HIDE = 0;
    private final static int REFRESHING = 1;
    private final static int REFRESHED = 2;
    private final static int COMPLETE = 3;
    /**
     * Time genQrCode last started, in epoch milliseconds; tap handlers ignore taps within 3000 ms
     * of it.
     */
    private long genQrCodeUpdateTime;

    /**
     * Sets up the layout and listeners, loads optional card images, posts the first refresh and
     * raises brightness. The brightness read must come before changeAppBrightness(this, 255) so
     * the saved value is the original one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        // set statusBarColor
        StatusBarUtil.setColor(this, CommonUtils.getColor(this, R.color.background_blue), 0);
        // SYSTEM_UI_FLAG_LAYOUT_STABLE is applied only from API 23 (M) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // Store brightness info
        screenBrightness = getAppBrightness(this);

        findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QrcodeActivity.this.onBackPressed();
            }
        });

        // Fetches a detail URL in a Callable and opens it as an H5 page; a null URL does nothing
        // and a failure is only logged.
        findViewById(R.id.layout_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dm.when(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return API.getRestApi().busCardDetailUrl(API.getRestApi().getAlipayUuid(false));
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
        // Action button whose behaviour depends on the current mGenErrCode, so its text and
        // meaning always follow the last status shown.
        mQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Codes that ask for authorization: the first-time code 7000 plus every failure
                // code this handler itself sets, so pressing retry after a failed auth calls
                // busAuth again.
                if ("bus_gen_code_7000".equals(mGenErrCode) || "bus_auth_fail1".equals(mGenErrCode)
                        || "bus_auth_fail2".equals(mGenErrCode) || "bus_auth_system_fail".equals(mGenErrCode) || "bus_auth_connect_fail".equals(mGenErrCode) ) {
                    dm.when(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            /**
                             * 0：busAuth成功
                             * 1：authing，App账号已经绑定其他支付宝账号
                             * 2: authing，支付宝账号已经被其他App账号绑定
                             */
                            QrCodeService service = (QrCodeService) LauncherApplicationAgent.getInstance().
                                    getMicroApplicationContext().
                                    findServiceByInterface(QrCodeService.class.getName());
                            // If the service cannot be found, QrCodeService.CODE_FAIL is returned
                            // instead, and it reaches the result mapping below like any other
                            // result.
                            if (service != null) {
                                return service.busAuth();
                            }
                            return QrCodeService.CODE_FAIL;
                        }
                    }).done(new DoneCallback<Integer>() {

                        @Override
                        public void onDone(Integer result) {
                            Log.i(TAG, "busAuth result " + result);

                            boolean updateTextMsg = false;
                            String errMsg = "";
                            // Only results 0, 1, 2, 21 and 20 are mapped. Any other value leaves
                            // mGenErrCode and the status layout unchanged, so the button keeps the
                            // same behaviour.
                            if(result == 0) {
                                mGenErrCode = "bus_auth_success";

                                // On success the next refresh is scheduled 500 ms later; removing
                                // the pending runnable first stops a queued poll from running
                                // twice.
                                mHandler.removeCallbacks(updateQrCodeRunnable);
                                mHandler.postDelayed(updateQrCodeRunnable, 500);
                            } else if (result == 1) {
                                mGenErrCode = "bus_auth_fail1";
                                updateTextMsg = true;
                                errMsg = "App账号已经绑定其他支付宝账号,\n请切换支付宝账号重试";
                            } else if (result == 2) {
                                mGenErrCode = "bus_auth_fail2";
                                updateTextMsg = true;
                                errMsg = "支付宝账号已经被其他App账号绑定,\n请切换支付宝账号重试";
                            } else if (result == 21) {
                                mGenErrCode = "bus_auth_system_fail";
                                updateTextMsg = true;
                                errMsg = "系统异常，请重试";
                            } else if (result == 20) {
                                mGenErrCode = "bus_auth_connect_fail";
                                errMsg = "网络异常，请重试";
                                updateTextMsg = true;
                            }

                            // Updates views through mHandler.post, reusing the auth icon and
                            // turning the button into a retry that goes back through busAuth.
                            if(updateTextMsg) {
                                final String finalErrMsg = errMsg;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mQrStateImageView.setImageResource(R.mipmap.shouquan);
                                        mQrStateTextView.setText(finalErrMsg);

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
                }
                else if("bus_gen_code_7001".equals(mGenErrCode)) {
                    dm.when(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            QrCodeService service = (QrCodeService) LauncherApplicationAgent.getInstance().
                                    getMicroApplicationContext().
                                    findServiceByInterface(QrCodeService.class.getName());

                            if (service != null) {
                                return service.busReceiveCard();
                            }
                            // A missing service yields null, which is only logged; the refresh
                            // below is still scheduled either way.
                            return null;
                        }
                    }).done(new DoneCallback<Integer>() {

                        @Override
                        public void onDone(Integer result) {
                            Log.i(TAG, "busReceiveCard result " + result);

                            // Refreshes 500 ms later whatever the result, so the new card state is
                            // picked up by the next generation.
                            mHandler.removeCallbacks(updateQrCodeRunnable);
                            mHandler.postDelayed(updateQrCodeRunnable, 500);

                        }
                    }).fail(new FailCallback<Throwable>() {
                        @Override
                        public void onFail(Throwable result) {
                            Log.w(TAG, "busAuth onFail ", result);
                        }
                    });
                }
                else {
                    // Any other state, including a null code after a failed bitmap, simply retries
                    // generation at once.
                    mHandler.removeCallbacks(updateQrCodeRunnable);
                    mHandler.postDelayed(updateQrCodeRunnable, 0);
                }
            }
        });


        // When appConfig is null, isLocationCity stays true and the || short-circuits, so
        // getCardLogo is never called on null. Images load only when the city is not the located
        // one and both file names are non-empty; otherwise the layout's own images stay.
        AppConfig appConfig = API.getInstance().getAppConfig(this);
        boolean isLocationCity = true;
        if (appConfig != null) {
            isLocationCity = appConfig.isLocationCity();
        }
        if (isLocationCity || TextUtils.isEmpty(appConfig.getCardLogo()) || TextUtils.isEmpty(appConfig.getCardPic())) {


        } else {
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

        cityName = null;
        if (API.getRestApi() != null) {
            cityName = API.getRestApi().getCityName();
        }

        // With a null city name the format's %s receives "" and the title ends at the dash.
        mCardCityName.setText(String.format("众城通-%s", cityName == null ? "" : cityName));

        mQrTextGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Throttles manual refresh: a tap 2500 ms after the last generation started is
                // ignored, one at 3001 ms restarts generation at once.
                if (System.currentTimeMillis() - genQrCodeUpdateTime > 3000) {
                    mHandler.removeCallbacks(updateQrCodeRunnable);
                    mHandler.postDelayed(updateQrCodeRunnable, 0);
                }

            }
        });

        mQrImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (System.currentTimeMillis() - genQrCodeUpdateTime > 3000) {
                    mHandler.removeCallbacks(updateQrCodeRunnable);
                    mHandler.postDelayed(updateQrCodeRunnable, 0);
                }

            }
        });

        // first show
        mHandler.post(updateQrCodeRunnable);

        // turn on maximum brightness
        changeAppBrightness(this, 255);
    }

    /**
     * Stops the polling and hint runnables before the activity goes away; the done callback's own
     * posted runnable is not removable here, so mDestroyed guards it instead.
     */
    @Override
    public void onDestroy() {
        mDestroyed = true;
        mHandler.removeCallbacks(updateQrViewRun);
        mHandler.removeCallbacks(updateQrCodeRunnable);

        super.onDestroy();
    }

    //restore the saved brightness of the application page
    public void resetAppBrightness(Activity activity) {
        // Restores the brightness saved in onCreate and clears the three flags that
        // changeAppBrightness adds.
        if (activity != null) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();

            //Change the brightness to saved brightness
            lp.screenBrightness = screenBrightness;
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SECURE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Maps a 0 to 255 level onto the window's 0.0 to 1.0 screenBrightness and adds the turn-on,
     * secure and keep-on flags. -1 hands control back to the system setting.
     */
    public void changeAppBrightness(Activity activity, int brightness) {
        if (activity != null) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SECURE |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (brightness == -1) {
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            } else {
                // Values at or below zero are raised to 1 so the window never goes fully dark: 255
                // gives 1.0, 128 gives about 0.502, 0 gives 1/255 (about 0.0039).
                lp.screenBrightness = (brightness <= 0 ? 1 : brightness) / 255f;
            }
            window.setAttributes(lp);
        }
    }

    /**
     * Returns the window's current override, which may be BRIGHTNESS_OVERRIDE_NONE (a negative
     * value) when no override is set.
     */
    public float getAppBrightness(Activity activity) {
        if (activity == null) {
            return 0f;
        } else {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            return lp.screenBrightness;
        }
    }

    /**
     * Calls the service for a code and records the outcome in mGenErrCode; returns the bitmap only
     * on success and null in every other case.
     */
    private Bitmap genQrCode() {
        // Stamped before the service call, so the 3000 ms tap throttle counts from the start of
        // generation, not its end.
        genQrCodeUpdateTime = System.currentTimeMillis();
        QrCodeService qrCodeService = (QrCodeService)LauncherApplicationAgent.getInstance().
                getMicroApplicationContext().
                findServiceByInterface(QrCodeService.class.getName());
        if (qrCodeService != null) {
            // The result is a map: "ret" holds an Integer status, "result" must be non-null on
            // success, "bitmap" holds the image and "errCode" a String code on failure.
            Map<String, Object> genQrCodeMap = qrCodeService.getQRCode(getContext(),1, false);

            // A null map or a missing "ret" leaves mGenErrCode as it was from the previous
            // attempt.
            if (genQrCodeMap != null && genQrCodeMap.get("ret") != null) {
                int code = (Integer) genQrCodeMap.get("ret");
                // Success needs ret 0 and a non-null "result"; the "bitmap" value itself is not
                // checked and may still be null.
                if (code == 0 && genQrCodeMap.get("result") != null) {
                    mGenErrCode = null;
                    return (Bitmap) genQrCodeMap.get("bitmap");
                } else if (genQrCodeMap.get("errCode") != null) {
                    mGenErrCode = (String) genQrCodeMap.get("errCode");
                } else {
                    mGenErrCode = null;
                }
            }
        }
        else {
            // Without the service, a native app is launched instead of generating a code.
            ActivityRouter.startNativeApp(getContext(), new App("10000001", "native"));
        }

        return null;
    }



    private Context getContext() {
        return this;
    }

    /**
     * Starts one generation cycle: clears pending timers, builds the bitmap inside a Callable,
     * then posts the view update. A success schedules the next cycle 60000 ms later, while a
     * failure schedules nothing, leaving the button, a tap or onResume to retry.
     */
    private void updateQrCode() {

        updateQrView(REFRESHING);

        // Drops queued hint and refresh runs so a manual refresh does not leave an older poll
        // pending alongside the new one.
        mHandler.removeCallbacks(updateQrViewRun);
        mHandler.removeCallbacks(updateQrCodeRunnable);

        dm.when(new Callable<Bitmap>(){
            @Override
            public Bitmap call() throws Exception {
                Bitmap bitmap = genQrCode();

                // Card status is fetched only when no bitmap came back, so it can explain the
                // failure in the error message.
                if(bitmap == null) {
                    int cardStatus = API.getRestApi().getCardStatus();
                    mCardStatus = cardStatus;
                    Log.i(TAG, "CardStatus = " + cardStatus);
                }
                else {
                    mCardStatus = -1;
                }

                return  bitmap;
            }
        }).done(new DoneCallback<Bitmap>() {

            @Override
            public void onDone(Bitmap result) {
                Log.i(TAG, "genQrCode onDone " + result);

                // Stored before posting, so the runnable reads the field rather than the callback
                // argument.
                mQrBitmap = result;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (mDestroyed) {
                            return;
                        }

                        // Either an error code or a missing bitmap leads to the status layout; a
                        // null code with a null bitmap goes to the generic branch.
                        if (mGenErrCode != null || mQrBitmap == null) {
                            // Code 7000 asks for authorization and 7001 asks the user to get a
                            // card; both set the button text that the click handler's code checks
                            // match.
                            if ("bus_gen_code_7000".equals(mGenErrCode)) {

                                mQrStateImageView.setImageResource(R.mipmap.shouquan);
                                mQrStateTextView.setText("打开支付宝授权");

                                mQrLayoutView.setVisibility(View.VISIBLE);
                                mQrButton.setText("去授权");
                            }
                            else if("bus_gen_code_7001".equals(mGenErrCode)) {
                                mQrStateImageView.setImageResource(R.mipmap.notsufficientfunds);
                                mQrStateTextView.setText("您还没有卡片，请先去领卡");

                                mQrLayoutView.setVisibility(View.VISIBLE);
                                mQrButton.setText("去领卡");
                            }
                            else {

                                // Order sets priority: the 900x status codes are checked first,
                                // then card statuses 2 to 6, and anything else, e.g. mGenErrCode
                                // null with mCardStatus -1, gets the unknown-error text.
                                String errMsg = null;
                                if ("alipay_status_9001".equals(mGenErrCode)) {
                                    errMsg = "支付宝非登录状态";
                                } else if ("alipay_status_9002".equals(mGenErrCode)) {
                                    errMsg = "支付宝内部异常";
                                } else if ("alipay_status_9003".equals(mGenErrCode)) {
                                    errMsg = "参数异常";
                                } else if ("alipay_status_9004".equals(mGenErrCode)) {
                                    errMsg = "支付宝未安装";
                                } else if ("alipay_status_9005".equals(mGenErrCode)) {
                                    errMsg = "支付宝签名异常";
                                } else if ("alipay_status_9006".equals(mGenErrCode)) {
                                    errMsg = "支付宝版本太低";
                                } else if (mCardStatus == 2) {
                                    errMsg = "退卡中";
                                } else if (mCardStatus == 3) {
                                    errMsg = "已退卡";
                                } else if (mCardStatus == 4) {
                                    errMsg = "冻结";
                                } else if (mCardStatus == 5) {
                                    errMsg = "退款中";
                                } else if (mCardStatus == 6) {
                                    errMsg = "退卡失败";
                                } else {
                                    errMsg = "未知错误";
                                }

                                mQrStateImageView.setImageResource(R.mipmap.shouquan);
                                mQrStateTextView.setText(errMsg);
                                mQrLayoutView.setVisibility(View.VISIBLE);
                                mQrButton.setText("重试");
                            }


                            // Clears the old code so a stale bitmap is never shown next to an
                            // error.
                            mQrImageView.setImageBitmap(null);

                            // Hides the refresh hint group, which also leaves nothing for the 3000
                            // ms tap throttle to act on.
                            updateQrView(HIDE);

                            // Reports the failing code to tracking; it may be null when only the
                            // bitmap was missing.
                            TrackApi.notifyUpdateQrCodeEvent(cityName, mGenErrCode);

                        } else {

                            // hide the status layout
                            if (mQrLayoutView.getVisibility() == View.VISIBLE) {
                                mQrLayoutView.setVisibility(View.INVISIBLE);
                            }

                            mQrImageView.setImageBitmap(mQrBitmap);

                            // Shows the refreshed hint now; three seconds later updateQrViewRun
                            // switches it to the tap-to-refresh prompt.
                            updateQrView(REFRESHED);

                            // show the refresh hint after 3s
                            mHandler.removeCallbacks(updateQrViewRun);
                            mHandler.postDelayed(updateQrViewRun, 3000);

                            //Start polling
                            mHandler.postDelayed(updateQrCodeRunnable, 60000);

                            // Success is tracked with the literal "Success" in place of an error
                            // code.
                            TrackApi.notifyUpdateQrCodeEvent(cityName, "Success");
                        }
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
     * Only changes hint group views; HIDE hides the group, while REFRESHED and COMPLETE show it
     * with their own text and icon.
     */
    private void updateQrView(int status) {

        switch (status) {
            case HIDE:
                if(mQrTextGroupView.getVisibility() == View.VISIBLE) {
                    mQrTextGroupView.setVisibility(View.INVISIBLE);
                }
                break;
            case REFRESHED:
                if(mQrTextGroupView.getVisibility() != View.VISIBLE) {
                    mQrTextGroupView.setVisibility(View.VISIBLE);
                }
                mQrUpdateTextView.setText("已刷新");
                mQrUpdateImageView.setImageResource(R.drawable.do_complete);

                break;
            case COMPLETE:
                if(mQrTextGroupView.getVisibility() != View.VISIBLE) {
                    mQrTextGroupView.setVisibility(View.VISIBLE);
                }
                mQrUpdateTextView.setText("请点击二维码刷新");
                mQrUpdateImageView.setImageResource(R.mipmap.refresh);
                break;
            case REFRESHING:
            default:
                break;
        }
    }

    /**
     * Posted 3000 ms after each successful refresh to switch the hint to the tap prompt.
     */
    private Runnable updateQrViewRun = new Runnable() {
        @Override
        public void run() {
            updateQrView(COMPLETE);
        }
    };

    /**
     * Single shared instance, so removeCallbacks with it cancels any pending refresh from any
     * caller.
     */
    private Runnable updateQrCodeRunnable = new Runnable() {
        @Override
        public void run() {
            updateQrCode();
        }
    };

    /**
     * Coming back while the last code is 7001 forces a fresh generation so a card received outside
     * this screen is picked up.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mGenErrCode != null && "bus_gen_code_7001".equals(mGenErrCode)) {
            mHandler.removeCallbacks(updateQrCodeRunnable);
            mHandler.post(updateQrCodeRunnable);
        }
    }
}
