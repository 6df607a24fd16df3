/*
 * Drives the home screen fragment: it inflates the main layout, fills the function grid, the
 * rotating notice and the banner list from resource API data, shows card artwork for the current
 * city, and generates and displays a QR code that refreshes itself. Each section is rebuilt only
 * when its version string differs from the one cached in the m*Version fields. invalidate() clears
 * those fields on every resume, so updateView() redraws everything and the later network round
 * redraws only what changed. QR work flows from updateQrCodeRunnable to updateQrCode to genQrCode,
 * and mGenErrCode and mCardStatus then choose the error text and what the status button does. The
 * scan button goes through qrClick and goQrcodeActivity, which reload the per-city QR type from
 * ConfigService and then open QrcodeActivity or install and start the QR SDK with an auth code.
 */
package com.syrifen.cloudcard.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidrotateanim.Rotate3dAnimation;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.json.App;
import com.syrifen.cloudcard.api.json.AppConfig;
import com.syrifen.cloudcard.api.json.Banner;
import com.syrifen.cloudcard.api.json.HotItem;
import com.syrifen.cloudcard.api.json.Message;
import com.syrifen.cloudcard.api.mpaas.H5Api;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.mpaas.LoginLogoutPush;
import com.syrifen.cloudcard.api.mpaas.TrackApi;
import com.syrifen.cloudcard.api.table.City;
import com.syrifen.cloudcard.api.table.CityCardPicData;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.mpaas.SyncService;
import com.syrifen.cloudcard.ui.ActivityHelper;
import com.syrifen.cloudcard.ui.ActivityRouter;
import com.syrifen.cloudcard.ui.CityListActivity;
import com.syrifen.cloudcard.ui.QrcodeActivity;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.base.BaseFragment;
import com.syrifen.cloudcard.ui.util.ToastUtil;
import com.syrifen.jsbridge.CallBackAuthCode;
import com.syrifen.qrcode.api.QrCodeService;
import com.syrifen.qrcodesdk.CallBackAuthCodeUtil;
import com.syrifen.qrcodesdk.LogUtil;
import com.syrifen.qrcodesdk.QrCodeSdk;
import com.syrifen.trackerlib.Tracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    /**
     * Status values for updateQrView. HIDE, REFRESHED and COMPLETE each have a branch there;
     * REFRESHING matches none and leaves the refresh label as it is.
     */
    private static final int HIDE = 0;
    private static final int REFRESHING = 1;
    private static final int REFRESHED = 2;
    private static final int COMPLETE = 3;
    /**
     * Card artwork URLs and card name for the current city, taken from the first matching
     * CityCardPicData row of the local table. goQrcodeActivity prefers these values over the asset
     * paths from AppConfig.
     */
    private String cityLogo;
    private String cityCardPic;
    private String cardName = "";

    /**
     * Stacked card faces animated by flipCard. mCardView1 and mCardView11 form the front flip and
     * mCardView2 is revealed below; flipCard shows or hides each face by setting its alpha.
     */
    private View mCardView1;
    private View mCardView11;
    private View mCardView2;
    private View mAppLayout;
    private ImageView mCardLogo;
    private ImageView mCardInfo;
    private View mQrTextGroupView;
    private TextView mQrUpdateTextView;
    private ImageView mQrUpdateImageView;

    private ImageView mHomebackground;
    private TextView mCityView;
    private View mLayoutGonggao;
    private TextView mGongGaoTextView;
    private ViewGroup mAppView;

    private EditText mSearchView;
    private LinearLayout mListBanner;

    /**
     * Version of each section as last drawn. Null means not drawn yet, which makes the matching
     * update method rebuild on its next call.
     */
    private String mGonggaoVersion;
    private String mAppViewVersion;
    private String mHotVersion;
    private String mBannerVersion;

    private LayoutInflater mInflater;

    /**
     * Notice messages rotated by updateGongGaoRunnable; updateNotice replaces the whole list.
     */
    List<Message> listGongGaoMsg;
    /**
     * Animator sets loaded in setAnimators. The first four move the app layout and the globe view
     * around the QR panel; the last four come in pairs, so one set can chain into its copy on a
     * second card view.
     */
    private AnimatorSet mPullDownSet;
    private AnimatorSet mPullUpSet;
    private AnimatorSet mFallDownSet;
    private AnimatorSet mGoUpSet;
    private AnimatorSet mDownSet;
    private AnimatorSet mDownSet2;
    private AnimatorSet mUpSet;
    private AnimatorSet mUpSet2;

    private ImageView mLogoGonggao;
    private List<Banner> bannerList;
    private TextView mCardCityName;
    private String cityName;
    private View mGlobeView;
    /**
     * Start time of the last resource download round launched from onResume. It limits downloads
     * to one round per ten seconds.
     */
    private long updateTimestamp = 0L;

    /**
     * Builds the home view. It captures the current brightness, loads config, binds the views and
     * their click handlers, applies the theme, then loads the animators and draws the cached
     * content with the QR panel hidden.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Reads the window brightness before anything changes it, so resetAppBrightness can
        // restore it later. A window that never overrode brightness reports -1, which means the
        // system setting applies.
        screenBrightness = getAppBrightness(getActivity());
        // Loads remote config without waiting for it and sets qrcodeType. For apps without city
        // location this also sets the default city before the city label below reads it.
        loadConfig(false);

        mInflater = inflater;
        // Clears state left from any earlier view of this fragment, so an old error code does not
        // steer the status button.
        downDir = true;
        mGenErrCode = null;

        mCardView1 = view.findViewById(R.id.iv_card1);
        mCardView11 = view.findViewById(R.id.iv_card11);
        mCardView2 = view.findViewById(R.id.iv_card2);
        mAppLayout = view.findViewById(R.id.layout_rl_app);
        mCardLogo = (ImageView) view.findViewById(R.id.tv_card_logo);
        mCardInfo = (ImageView) view.findViewById(R.id.tv_card_info);
        mQrTextGroupView = view.findViewById(R.id.rl_qr_code);
        mQrUpdateTextView = (TextView) view.findViewById(R.id.tv_qr_code_update);
        mQrUpdateImageView = (ImageView) view.findViewById(R.id.iv_qr_code_update);

        mHomebackground = (ImageView) view.findViewById(R.id.homebackground);
        mLayoutGonggao = view.findViewById(R.id.layout_gonggao);
        mLogoGonggao = (ImageView) view.findViewById(R.id.logo_gonggao);
        mGongGaoTextView = (TextView) view.findViewById(R.id.tv_gonggao);
        mAppView = (ViewGroup) view.findViewById(R.id.layout_app);
        mCardCityName = (TextView) view.findViewById(R.id.tv_card_city);
        // The API singleton gets the application context here, before getAppConfig and the rest
        // API are used below.
        API.setApplicationContext(getActivity().getApplication());
        AppConfig appConfig = API.getInstance().getAppConfig(getActivity());
        boolean isLocationCity = false;
        if (appConfig != null){
            isLocationCity = appConfig.isLocationCity();
            try {
                // Loads the notice icon from the APK assets folder, using the file name in
                // AppConfig. The catch keeps a Glide failure from aborting view creation.
                Glide.with(getActivity()).load("file:///android_asset/app/" + appConfig.getGongGaoLogo()).crossFade().into(mLogoGonggao);
            }catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        mCityView = (TextView) view.findViewById(R.id.tv_city);
        if (API.getRestApi() != null){
            String name = API.getRestApi().getCityName();
            // If the rest API gives an empty city name and a theme exists, the theme's default
            // name is shown. Otherwise the name is shown as is, even when empty.
            if (appTheme!=null && TextUtils.isEmpty(name)){
                mCityView.setText(appTheme.getDefaultCityName());
            }else {
                mCityView.setText(name);
            }

        }
            // Apps with location let the user pick a city. Single-city apps hide the picker and
            // show the card logo and picture bundled in assets, but only when both file names are
            // configured.
            if (isLocationCity) {
                mCityView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), CityListActivity.class);
                        startActivity(intent);
                    }
                });
            }else {
                //展示单个城市卡信息
                mCityView.setVisibility(View.GONE);
                try {
                    if (!TextUtils.isEmpty(appConfig.getCardLogo())&&!TextUtils.isEmpty(appConfig.getCardPic())){
                        Glide.with(getContext()).load("file:///android_asset/app/"+appConfig.getCardLogo()).placeholder(R.drawable.no_image_bg).crossFade().into(mCardLogo);
                        Glide.with(getContext()).load("file:///android_asset/app/"+appConfig.getCardPic()).placeholder(R.drawable.no_image_bg).crossFade().into(mCardInfo);
                    }
                }catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        mQrView = view.findViewById(R.id.rv_qr_code);
        mQrImageView = (ImageView) view.findViewById(R.id.iv_qr_code);
        mQrTextGroupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual refresh is rate-limited. genQrCode stamps genQrCodeUpdateTime when it
                // starts, so taps are ignored until more than 3000 ms after the last attempt; for
                // example, an attempt at t=10000 ms blocks taps through t=13000 ms. Removing the
                // pending runnable first keeps only one refresh queued.
                if ((System.currentTimeMillis() - genQrCodeUpdateTime) > 3000) { //3秒限制
                    mHandler.removeCallbacks(updateQrCodeRunnable);
                    mHandler.postDelayed(updateQrCodeRunnable, 0);
                }
            }
        });
        // Same rate-limited refresh as the text group above, for taps on the code image itself.
        mQrImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((System.currentTimeMillis() - genQrCodeUpdateTime) > 3000) { //3秒限制
                    mHandler.removeCallbacks(updateQrCodeRunnable);
                    mHandler.postDelayed(updateQrCodeRunnable, 0);
                }
            }
        });

        mQrLayoutView = view.findViewById(R.id.ly_qr_status);
        mQrStateImageView = (ImageView) view.findViewById(R.id.iv_qr_status);
        mQrStateTextView = (TextView) view.findViewById(R.id.tv_qr_status);
        mQrButton = (Button) view.findViewById(R.id.bt_qr_status);
        // The button's action depends on the error code left by the last genQrCode or busAuth run.
        // The five authorization-related codes start busAuth, the no-card code starts
        // busReceiveCard, and any other code simply retries code generation.
        mQrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("bus_gen_code_7000".equals(mGenErrCode) //未授权
                        || "bus_auth_fail1".equals(mGenErrCode)   // App账号已经绑定其他支付宝账号
                        || "bus_auth_fail2".equals(mGenErrCode)   // 支付宝账号已经被其他App账号绑定
                        || "bus_auth_system_fail".equals(mGenErrCode) //系统异常
                        || "bus_auth_connect_fail".equals(mGenErrCode) //网络异常
                    ) {
                    dm.when(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            // Finds the QR service through the launcher's micro-application
                            // context. If the service is missing, the result is
                            // QrCodeService.CODE_FAIL and busAuth is not called.
                            QrCodeService qrService = (QrCodeService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(QrCodeService.class.getName());
                            return qrService != null ? qrService.busAuth() : QrCodeService.CODE_FAIL;
                        }
                    }).done(new DoneCallback<Integer>() {
                        @Override
                        public void onDone(Integer result) {
                            Log.i(TAG, "busAuth result " + result);
                            boolean showErr = false;
                            String errMsg = "";
                            // Result 0 stores a success code and retries generation after 500 ms.
                            // Results 1, 2, 21 and 20 store codes that the button recognizes on
                            // its next tap, plus a message. Any other value changes nothing on
                            // screen and leaves mGenErrCode as it was.
                            if (result == 0) {
                                mGenErrCode = "bus_auth_success"; //授权成功
                                mHandler.removeCallbacks(updateQrCodeRunnable);
                                mHandler.postDelayed(updateQrCodeRunnable, 500);
                            } else if( result == 1){
                                mGenErrCode = "bus_auth_fail1"; // App账号已经绑定其他支付宝账号
                                errMsg ="App账号已经绑定其他支付宝账号,\n请切换支付宝账号重试";
                                showErr = true;
                            } else if( result == 2){
                                mGenErrCode = "bus_auth_fail2"; // 支付宝账号已经被其他App账号绑定
                                errMsg ="支付宝账号已经被其他App账号绑定,\n请切换支付宝账号重试";
                                showErr = true;
                            } else if( result == 21  ){
                                mGenErrCode = "bus_auth_system_fail"; //系统异常
                                errMsg ="系统异常，请重试";
                                showErr = true;
                            } else if( result == 20 ){
                                mGenErrCode = "bus_auth_connect_fail";//网络异常
                                errMsg ="网络异常，请重试";
                                showErr = true;
                            }
                            if( showErr ) {
                                // The message is copied into a final local so the Runnable posted
                                // to mHandler can use it; the error panel is updated only through
                                // that Runnable.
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
                } else if ("bus_gen_code_7001".equals(mGenErrCode)) { //未领卡
                    dm.when(new Callable<Integer>() {
                        @Override
                        public Integer call() throws Exception {
                            QrCodeService qrService = (QrCodeService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(QrCodeService.class.getName());
                            // Unlike the busAuth path, a missing service gives null here rather
                            // than a failure code.
                            return qrService != null ? qrService.busReceiveCard() : null;
                        }
                    }).done(new DoneCallback<Integer>() {
                        @Override
                        public void onDone(Integer result) {
                            // The receive-card result is only logged. Whatever its value,
                            // generation is retried after 500 ms, and the next genQrCode result
                            // decides what is shown.
                            Log.i(TAG, "busReceiveCard result " + result);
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
                    // Codes outside the two groups above, null included, retry generation at once.
                    mHandler.removeCallbacks(updateQrCodeRunnable);
                    mHandler.postDelayed(updateQrCodeRunnable, 0);
                }
            }
        });

        mSearchView = (EditText) view.findViewById(R.id.et_search);
        if (appTheme != null){
            // Color.parseColor throws IllegalArgumentException on a malformed theme colour string,
            // and that would abort view creation.
            mSearchView.setBackgroundColor(Color.parseColor(appTheme.getAppSearchBarColor()));
        }
        mSearchView.clearFocus();
        // The search box never keeps focus: gaining focus opens the search screen and focus is
        // cleared again, so the field acts as a button.
        mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    //跳转到页面搜索
                    ActivityRouter.startAppSearch(getContext());
                    mSearchView.clearFocus();
                }
            }
        });

        mListBanner = (LinearLayout) view.findViewById(R.id.list_banner);

        mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        View gonggaoView = view.findViewById(R.id.layout_gonggao);
        if(gonggaoView != null){
            // A tap on the notice bar records a click event, swallowing any tracking failure, and
            // then opens the notice screen. The message currently shown is not passed on.
            gonggaoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Map<String, String> properties = new HashMap<>();
                        properties.put("mtr-group", "公告");
                        Tracker.getInstance().click("首页公告点击", properties);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    ActivityRouter.startAppNotice(getContext());
                }
            });
        }


        View btnQr = view.findViewById(R.id.qr_button);
        mGlobeView = btnQr;
        if( mGlobeView != null )  {
            // The scan button records a click event and then enters the QR flow through qrClick
            // with the current downDir.
            mGlobeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Map<String, String > map = new HashMap<>();
                        map.put("mtr-group", "扫码乘车icon");
                        Tracker.getInstance().click("扫码乘车icon点击", map);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    qrClick(downDir);
                }
            });

        }

        View imgMsg = view.findViewById(R.id.iv_msg);
        if( imgMsg != null ){
            imgMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the message screen as a micro app by its fixed app id and reports the
                    // launch to TrackApi.
                    String appId = "10000003";
                    LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, appId, null);
                    TrackApi.notifyStartAppEvent(appId, null);
                }
            });
        }

        // 注册回调
        CallBackAuthCodeUtil.getInstance().setCallBack(new CallBackAuthCode(){
            @Override
            public String onCallBack(String s) {
                String authCode = API.getRestApi().getUserCodeRel(null);
                return authCode;
            }
        });

        // When a theme is set, its images replace the layout's home background and notice icon.
        if (appTheme!=null){
            setImageViewSrc(mHomebackground, appTheme.getHomebackground());
        }

        if (appTheme!=null){
            setImageViewSrc(mLogoGonggao, appTheme.getGonggao());
        }

        //渲染卡片
        if (getAppPackageName().equals("com.syrifen.baoji")) {
            updateCardInfo();
        }

        // Animators are loaded here because fallDown, flipCard and isAiming use the sets directly.
        setAnimators();
        updateView();
        // The QR panel starts hidden, and its refresh label is hidden too.
        mQrView.setVisibility(View.GONE);
        updateQrView(HIDE);
        return view;
    }


    /**
     * Asks the server for card data for the current city code. On either outcome it reads the
     * first matching CityCardPicData row and shows its images and card name. The int returned by
     * cityCardInfo is not examined, so the local table alone decides what is drawn.
     */
    private void updateCardInfo(){

        getDm(1).when(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int ret = API.getRestApi().cityCardInfo(API.getRestApi().getCityCode());
                return ret;
            }
        }).done(new DoneCallback<Integer>() {
            @Override
            public void onDone(Integer result) {
                try {
                    QueryBuilder<CityCardPicData, Integer> queryBuilder = Install.getDatabaseHelper().getDao(CityCardPicData.class).queryBuilder();
                    //查询当前城市的卡片数据
                    String city_code = API.getRestApi().getCityCode();
                    // Selects rows whose city_code equals the current code, smallest id first, and
                    // uses only the first. For example, rows with ids 7 and 3 for the same city
                    // give the id-3 row.
                    List<CityCardPicData> cityCardPicDataList = queryBuilder.orderBy("id", true).where().eq("city_code", city_code).query();
                    if (cityCardPicDataList.isEmpty()) {
                        cityLogo = "";
                        cityCardPic = "";
                        cardName = "";
                    } else {
                        cityLogo = cityCardPicDataList.get(0).getCity_logo();
                        cityCardPic = cityCardPicDataList.get(0).getCard_pic();
                        cardName = cityCardPicDataList.get(0).getCard_name();
                    }
                } catch (SQLException e) {
                    // A database error is handled like an empty result. All three values become
                    // empty strings, so later checks fall back to the asset images.
                    cityLogo = "";
                    cityCardPic = "";
                    cardName = "";
                    e.printStackTrace();
                }
                // By the time this callback runs the fragment may be detached; getActivity then
                // returns null and nothing is drawn.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Images load only when a logo URL exists, with the bundled drawables
                            // as placeholder and error image. The card name label is set even when
                            // the name is empty.
                            if (cityLogo != null && !cityLogo.isEmpty()) {
                                Glide.with(getContext()).load(cityLogo)
                                        .placeholder(R.drawable.card_logo)
                                        .error(R.drawable.card_logo)
                                        .crossFade()
                                        .into(mCardLogo);
                                Glide.with(getContext()).load(cityCardPic)
                                        .placeholder(R.drawable.card)
                                        .error(R.drawable.card)
                                        .crossFade()
                                        .into(mCardInfo);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        mCardCityName.setText(cardName);
                    }
                });
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable result) {
                try {
                    // The failure path repeats the database read of the success path. The outer
                    // catch swallows any non-SQL exception and leaves the fields as they were.
                    try {
                        QueryBuilder<CityCardPicData, Integer> queryBuilder = Install.getDatabaseHelper().getDao(CityCardPicData.class).queryBuilder();
                        //查询当前城市的卡片数据
                        String city_code;
                        // If reading the city code throws, the query uses the fixed code 610300
                        // instead, so stored data can still be shown.
                        try {
                            city_code = API.getRestApi().getCityCode();
                        } catch (Exception e) {
                            city_code = "610300";
                            e.printStackTrace();
                        }
                        List<CityCardPicData> cityCardPicDataList = queryBuilder.orderBy("id", true).where().eq("city_code", city_code).query();
                        if (cityCardPicDataList.isEmpty()) {
                            cityLogo = "";
                            cityCardPic = "";
                            cardName = "";
                        } else {
                            cityLogo = cityCardPicDataList.get(0).getCity_logo();
                            cityCardPic = cityCardPicDataList.get(0).getCard_pic();
                            cardName = cityCardPicDataList.get(0).getCard_name();
                        }
                    } catch (SQLException e) {
                        cityLogo = "";
                        cityCardPic = "";
                        cardName = "";
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (cityLogo != null && !cityLogo.isEmpty()) {
                                Glide.with(getContext()).load(cityLogo)
                                        .placeholder(R.drawable.card_logo)
                                        .error(R.drawable.card_logo)
                                        .crossFade()
                                        .into(mCardLogo);
                                Glide.with(getContext()).load(cityCardPic)
                                        .placeholder(R.drawable.card)
                                        .error(R.drawable.card)
                                        .crossFade()
                                        .into(mCardInfo);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        mCardCityName.setText(cardName);
                    }
                });

            }
        });

    }
    /**
     * Entry point from the scan button. If the API is not ready it only logs; if the user is
     * signed out it opens the login screen; otherwise it starts the QR flow.
     */
    public void qrClick(boolean down) {
        if (!API.isOK()) {
            Log.w(TAG, "api not  ok");
        } else if (!API.getRestApi().isLogin()) {
            ActivityRouter.startLogin(getActivity());
        } else {
            goQrcodeActivity();
        }
    }

    /**
     * 获得当前应用的PackageInfo对象
     */
    private static PackageInfo getPackageInfo(Context context) {
        // Returns the PackageInfo of this app's own package, or null if the lookup throws. The
        // GET_ACTIVITIES and GET_SIGNATURES flags ask the system to fill in those sections too.
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Starts the code display for a signed-in user. It reloads config at once so qrcodeType
     * matches the current city, fetches an auth code, then on the UI thread picks QrcodeActivity
     * or the QR SDK based on qrcodeType.
     */
    private void goQrcodeActivity() {

        loadConfig(true);
        // Fallback card images are the asset paths from AppConfig. They are set only for
        // single-city apps that configure both names, and are used only when the database values
        // are empty.
        String cardLogo = "";
        String cardPic = "";
        AppConfig appConfig = API.getInstance().getAppConfig(getActivity());
        boolean isLocationCity = true;
        if (appConfig != null){
            isLocationCity = appConfig.isLocationCity();
        }else {
            isLocationCity =  true;
        }
        if (!isLocationCity) {
            if (!TextUtils.isEmpty(appConfig.getCardLogo())&&!TextUtils.isEmpty(appConfig.getCardPic())){
                cardLogo = "file:///android_asset/app/"+appConfig.getCardLogo();
                cardPic = "file:///android_asset/app/"+appConfig.getCardPic();
            }
        }


        //获取城市名称
        cityName = null;
        if (API.getRestApi() != null) {
            cityName = API.getRestApi().getCityName();
        }
        final String finalCardPic = cardPic;
        final String finalCardLogo = cardLogo;
        // When the session is not logged in at this point, push, user info, the REST session and
        // stored QR data are all cleared, and no screen is opened.
        if (!API.getRestApi().isLogin()) {
            LoginLogoutPush.logout(getActivity().getApplicationContext());
            SyncService.updateUserInfo(null, null);
            API.getRestApi().logout(null);
            API.getRestApi().setLogout();
            QrCodeService qrService = (QrCodeService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(QrCodeService.class.getName());
            if (qrService != null) {
                qrService.clearData();
            }
        } else {

            dm.when(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // The auth code is fetched inside the Callable. If it throws, the fail
                    // callback below shows a retry toast.
                    String authCode = API.getRestApi().getUserCodeRel(null);
                    return authCode;
                }
            }).done(new DoneCallback<String>() {
                @Override
                public void onDone(String result) {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A null auth code skips everything below, including the
                                // transition animation, and shows no message.
                                if (result != null){
                                    if (qrcodeType != null) {
                                        // 'alipayinside' opens QrcodeActivity and 'tklc.v1'
                                        // installs and starts the QR SDK. Any other non-null value
                                        // opens nothing, though the transition override below
                                        // still runs.
                                        if (qrcodeType.equals("alipayinside")){
                                            startActivity(new Intent(getContext(), QrcodeActivity.class));
                                        }else if (qrcodeType.equals("tklc.v1")){
                                            LogUtil.setEnable(true);
                                            // The SDK is started only when a city code is set.
                                            // install receives 91 when API.getEvn() is 'test' and
                                            // 92 for 'production' or any other value; in every
                                            // branch the app id is the package name.
                                            if (API.getRestApi().getCityCode() != null){
                                                String appId;
                                                if (TextUtils.equals(API.getEvn(), "test")) {
                                                    if (API.getRestApi().getCityCode().equals("610300")) {
                                                        //宝鸡
                                                        appId = getAppPackageName();
                                                    } else {
                                                        //其它城市用
                                                        appId = getAppPackageName();
                                                    }
                                                    //测试账号
                                                    QrCodeSdk.install(getActivity().getApplicationContext(), 91, API.SYSTEM_ID, API.getRestApi().getCityCode(), appId);
                                                } else if (TextUtils.equals(API.getEvn(), "production")) {
                                                    appId = getAppPackageName();
                                                    QrCodeSdk.install(getActivity().getApplicationContext(), 92, API.SYSTEM_ID, API.getRestApi().getCityCode(), appId);
                                                } else {
                                                    appId = getAppPackageName();
                                                    //生产账号
                                                    QrCodeSdk.install(getActivity().getApplicationContext(), 92, API.SYSTEM_ID, API.getRestApi().getCityCode(), appId);
                                                }
                                                // The Bundle passed to QrCodeSdk.startQrCode carries
                                                // auth_code, card_city, card_icon and card_logo_url,
                                                // with database values winning over asset fallbacks.
                                                // For example, an empty cityLogo with finalCardLogo
                                                // set sends the asset path as card_icon.
                                                Bundle bundle = new Bundle();
                                                if (result != null) {
                                                    bundle.putString("auth_code", result);
                                                } else {
                                                    bundle.putString("auth_code", "");
                                                }
                                                // The package named here labels the card with
                                                // cardName from the database; other packages use the
                                                // city name from the rest API.
                                                if (getAppPackageName().equals("com.syrifen.baoji")){
                                                    bundle.putString("card_city", cardName);
                                                    if (cityLogo!= null && !cityLogo.equals("")){
                                                        bundle.putString("card_icon",cityLogo);
                                                    }else {
                                                        bundle.putString("card_icon",finalCardLogo);
                                                    }
                                                    if (cityCardPic!= null && !cityCardPic.equals("")){
                                                        bundle.putString("card_logo_url",cityCardPic);
                                                    }else {
                                                        bundle.putString("card_logo_url",finalCardPic);
                                                    }
                                                }else {
                                                    bundle.putString("card_city", cityName);
                                                    if (cityLogo!= null && !cityLogo.equals("")){
                                                        bundle.putString("card_icon",cityLogo);
                                                    }else {
                                                        bundle.putString("card_icon",finalCardLogo);
                                                    }
                                                    if (cityCardPic!= null && !cityCardPic.equals("")){
                                                        bundle.putString("card_logo_url",cityCardPic);
                                                    }else {
                                                        bundle.putString("card_logo_url",finalCardPic);
                                                    }
                                                }
                                                QrCodeSdk.startQrCode(getContext(), bundle);
                                            }
                                        }


                                    } else {
                                        // With no qrcodeType configured, only the package named
                                        // here falls back to the SDK flow. Other packages get a
                                        // toast saying the card type is unavailable.
                                        if (getAppPackageName().equals("com.syrifen.baoji")){
                                            LogUtil.setEnable(true);
                                            if (API.getRestApi().getCityCode() != null){
                                                String appId;
                                                if (TextUtils.equals(API.getEvn(), "test")) {
                                                    if (API.getRestApi().getCityCode().equals("610300")) {
                                                        //宝鸡
                                                        appId = getAppPackageName();
                                                    } else {
                                                        //其它城市用
                                                        appId = getAppPackageName();
                                                    }
                                                    //测试账号
                                                    QrCodeSdk.install(getActivity().getApplicationContext(), 91, API.SYSTEM_ID, API.getRestApi().getCityCode(), appId);
                                                } else if (TextUtils.equals(API.getEvn(), "production")) {
                                                    appId = getAppPackageName();
                                                    QrCodeSdk.install(getActivity().getApplicationContext(), 92, API.SYSTEM_ID, API.getRestApi().getCityCode(), appId);
                                                } else {
                                                    appId = getAppPackageName();
                                                    //生产账号
                                                    QrCodeSdk.install(getActivity().getApplicationContext(), 92, API.SYSTEM_ID, API.getRestApi().getCityCode(), appId);
                                                }
                                                Bundle bundle = new Bundle();
                                                if (result != null) {
                                                    bundle.putString("auth_code", result);
                                                } else {
                                                    bundle.putString("auth_code", "");
                                                }
                                                if (getAppPackageName().equals("com.syrifen.baoji")){
                                                    bundle.putString("card_city", cardName);
                                                    if (cityLogo!= null && !cityLogo.equals("")){
                                                        bundle.putString("card_icon",cityLogo);
                                                    }else {
                                                        bundle.putString("card_icon",finalCardLogo);
                                                    }
                                                    if (cityCardPic!= null && !cityCardPic.equals("")){
                                                        bundle.putString("card_logo_url",cityCardPic);
                                                    }else {
                                                        bundle.putString("card_logo_url",finalCardPic);
                                                    }
                                                }else {
                                                    bundle.putString("card_city", cityName);
                                                }
                                                QrCodeSdk.startQrCode(getContext(), bundle);
                                            }
                                        }else {
                                            ToastUtil.getInstance(getContext(),"暂时无法获得卡类型！").showToast();
                                        }
                                    }
                                    try {
                                        // Transition animations are looked up by resource name in
                                        // this app's package. getIdentifier returns 0 for a
                                        // missing name, and any exception, such as a null
                                        // PackageInfo, is only logged.
                                        int id = getResources().getIdentifier("open_in", "anim", getPackageInfo(getContext()).packageName);
                                        int ouId = getResources().getIdentifier("open_out", "anim", getPackageInfo(getContext()).packageName);
                                        getActivity().overridePendingTransition(id, ouId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Log.e(TAG, "=====" + e.toString());
                            }
                        }
                    });

                }
            }).fail(new FailCallback<Throwable>() {
                @Override
                public void onFail(Throwable result) {
                    JSONObject param = new JSONObject();
                    param.put("success", false);
                    Log.w(TAG, "getUserCodeRel onFail ", result);
                    // The toast is posted through mHandler and skipped if the fragment no longer
                    // has a context.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Context context = getContext();
                            if (context != null) {
                                ToastUtil.getInstance(context, "暂时无法获取授权码，请重试").showToast();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns this app's package name via getPackageInfo. Any exception, such as a null context
     * after detach or a null PackageInfo, gives an empty string, so package comparisons elsewhere
     * take their non-matching branch.
     */
    private String getAppPackageName() {
        String packageName;
        try {
            Context mContext = getContext();

            mContext.getPackageName();
            PackageInfo packageInfo = getPackageInfo(mContext);
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            Log.e("getAppPackageName======", e.toString());
            packageName = "";
        }
        return packageName;
    }

    private ScrollView mScrollView;

    private ImageView mQrImageView;
    private ImageView mQrStateImageView;
    private TextView mQrStateTextView;
    private View mQrLayoutView;
    private Button mQrButton;

    private View mQrView; // 二维码界面
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment. All the delayed QR, label and notice runnables go through it.
     */
    private Handler mHandler = new Handler();



    /**
     * Rotates the notice text every 3000 ms while more than one message exists, and tags the text
     * view with the Message shown. index persists across lists and wraps to 0 at the end; with
     * three messages, the sequence after the first is 1, 2, 0, 1. With one message or none it
     * stops rescheduling itself.
     */
    private Runnable updateGongGaoRunnable = new Runnable() {
        int index = 0;

        @Override
        public void run() {
            if (listGongGaoMsg != null && listGongGaoMsg.size() > 1) {
                index++;
                if (index >= listGongGaoMsg.size()) {
                    index = 0;
                }
                mGongGaoTextView.setText(listGongGaoMsg.get(index).getMsg());
                mGongGaoTextView.setTag(listGongGaoMsg.get(index));
                mHandler.postDelayed(this, 3000);
            }
        }
    };
    /**
     * Passed to qrClick and checked by isAllowScroll; set to true when the view is created.
     */
    private boolean downDir = true;

    /**
     * Loads remote config, immediately when Immediate is true, then reads qrcodeType under the key
     * '<cityCode>_bus_qrcode_type'. For example, city code 123456 gives '123456_bus_qrcode_type'.
     * With no city code, or when anything in the try throws, the key is built from the fixed code
     * 610300 instead.
     */
    private void loadConfig(boolean Immediate){
        String qrcodeTypeCityCode = "610300";
        ConfigService configService = null;
        try{
            configService = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
            //Immediate 为 true 时立即加载配置
            if (Immediate) {
                configService.loadConfigImmediately(0);
            }else {
                configService.loadConfig();
            }
            //不支持定位的app使用默认城市
            AppConfig appConfig = API.getInstance().getAppConfig(getActivity());
            boolean isLocationCity = true;
            if (appConfig != null){
                isLocationCity = appConfig.isLocationCity();
                if (!isLocationCity){
                    City city = new City();
                    city.setCityCode(appConfig.getDefaultCityCode());
                    city.setCityName(appConfig.getDefaultCityName());
                    API.getRestApi().setCity(city);
                }
            }else {

                isLocationCity =  true;

            }
            //取值
            if (API.getRestApi().getCityCode() != null){
                qrcodeTypeCityCode = API.getRestApi().getCityCode()+"_bus_qrcode_type";
            }else {
                // When no city is set, single-city apps get the fixed code and name as their
                // current city. Location apps keep no city but still read the fixed key.
                if (!isLocationCity ){
                    City city = new City();
                    city.setCityCode("610300");
                    city.setCityName("宝鸡");
                    API.getRestApi().setCity(city);
                }
                qrcodeTypeCityCode = "610300" + "_bus_qrcode_type";
            }
        }catch (Exception e){
            qrcodeTypeCityCode = "610300" + "_bus_qrcode_type";
            e.printStackTrace();
        }

        // configService is assigned only inside the try, so this read depends on the service
        // lookup above having returned a service.
        qrcodeType = configService.getConfig(qrcodeTypeCityCode);

        Log.i(TAG, "configService.getConfig qrcodeType = " + qrcodeType);
    }

    private String qrcodeType;

    /**
     * Wraps updateQrCode so one instance can be posted, delayed and removed through mHandler;
     * removeCallbacks matches on this same instance.
     */
    private Runnable updateQrCodeRunnable = new Runnable() {
        @Override
        public void run() {
            updateQrCode();
        }
    };

    /**
     * Brightness to restore when the QR panel closes. 0 marks it as not yet captured, which is
     * also what getAppBrightness returns for a null activity.
     */
    private float screenBrightness = 0.0f;

    /**
     * Last generated code image, written in the done callback and read in the Runnable it posts.
     */
    private Bitmap mQrBitmap;
    /**
     * Card status from getCardStatus when generation returns no bitmap, and -1 after a successful
     * code. Only the values 2 to 6 select specific messages.
     */
    private int mCardStatus = -1;
    /**
     * Last error code from genQrCode or the busAuth callback. It is volatile because Callables
     * write it and posted Runnables and click handlers read it.
     */
    private volatile String mGenErrCode;
    /**
     * Generates a new code and updates the panel. Pending refresh runnables are removed first, so
     * a manual refresh does not leave an earlier 60-second refresh queued as well.
     */
    private void updateQrCode(){
        updateQrView(REFRESHING);
        mHandler.removeCallbacks(updateQrViewRun);
        mHandler.removeCallbacks(updateQrCodeRunnable);
        dm.when(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // A null bitmap triggers an extra call for the card status, which picks the
                // message when the error code matches none of the known ones.
                Bitmap ret = genQrCode();
                if( ret == null ){
                    int status = API.getRestApi().getCardStatus();
                    mCardStatus = status;
                    Log.i(TAG, "CardStatus = " + status);
                }
                else {
                    mCardStatus = -1;
                }
                return ret;
            }
        }).done(new DoneCallback<Bitmap>() {
            @Override
            public void onDone(Bitmap result) {
                Log.i(TAG, "genQrCode onDone " + result);

                mQrBitmap = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any error code counts as failure, even when a bitmap came back. Codes
                        // 7000 and 7001 show prompts whose button starts authorization or card
                        // receipt, and alipay_status codes map to fixed texts. Otherwise
                        // mCardStatus picks the text: status 3 shows 已退卡 and -1 falls through to
                        // 未知错误.
                        if( mGenErrCode != null || mQrBitmap == null ){
                            String errMsg;
                            if( "bus_gen_code_7000".equals( mGenErrCode )){ //未授权
                                mQrStateImageView.setImageResource(R.mipmap.shouquan);
                                errMsg = "打开支付宝授权";
                                mQrStateTextView.setText(errMsg);
                                mQrLayoutView.setVisibility(View.VISIBLE);
                                mQrButton.setText("去授权");
                            }
                            else if( "bus_gen_code_7001".equals( mGenErrCode )){ //未领卡
                                mQrStateImageView.setImageResource(R.mipmap.notsufficientfunds);
                                errMsg = "您还没有卡片，请先去领卡";
                                mQrStateTextView.setText(errMsg);
                                mQrLayoutView.setVisibility(View.VISIBLE);
                                mQrButton.setText("去领卡");
                            }
                            else {
                                if( "alipay_status_9001".equals(mGenErrCode) ){
                                    errMsg = "支付宝非登录状态";
                                } else if( "alipay_status_9002".equals(mGenErrCode) ){
                                    errMsg = "支付宝内部异常";
                                } else if( "alipay_status_9003".equals(mGenErrCode) ){
                                    errMsg = "参数异常";
                                } else if( "alipay_status_9004".equals(mGenErrCode) ){
                                    errMsg = "支付宝未安装";
                                } else if( "alipay_status_9005".equals(mGenErrCode) ){
                                    errMsg = "支付宝签名异常";
                                } else if( "alipay_status_9006".equals(mGenErrCode) ){
                                    errMsg = "支付宝版本太低";
                                } else {
                                    if( mCardStatus == 2 ){
                                        errMsg = "退卡中";
                                    }
                                    else if( mCardStatus == 3 ){
                                        errMsg = "已退卡";
                                    }
                                    else if( mCardStatus == 4 ){
                                        errMsg = "冻结";
                                    }
                                    else if( mCardStatus == 5 ){
                                        errMsg = "退款中";
                                    }
                                    else if( mCardStatus == 6 ){
                                        errMsg = "退卡失败";
                                    }
                                    else {
                                        errMsg = "未知错误";
                                    }
                                }
                                mQrStateImageView.setImageResource(R.mipmap.shouquan);
                                mQrStateTextView.setText(errMsg);
                                mQrLayoutView.setVisibility(View.VISIBLE);
                                mQrButton.setText("重试");
                            }
                            // On failure the old image is cleared and no further refresh is
                            // scheduled; only the status button or a tap restarts generation.
                            mQrImageView.setImageBitmap(null);
                            updateQrView(HIDE);
                        } else {
                            if (mQrLayoutView.getVisibility() == View.VISIBLE) {
                                mQrLayoutView.setVisibility(View.INVISIBLE);
                            }
                            // On success the label shows it refreshed, turns into the tap prompt
                            // after 3 s, and the code regenerates after 60 s, so a successful code
                            // repeats this cycle every minute.
                            mQrImageView.setImageBitmap(mQrBitmap);
                            updateQrView(REFRESHED);

                            mHandler.removeCallbacks(updateQrViewRun);
                            mHandler.postDelayed(updateQrViewRun, 3000);
                            mHandler.postDelayed(updateQrCodeRunnable, 60000);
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
     * Looks up views in the fragment's root. getView() is null before onCreateView returns and
     * after the view is destroyed, and this method would then throw NullPointerException.
     */
    private View findViewById(int viewId) {
        return getView().findViewById(viewId);
    }

    private long genQrCodeUpdateTime;

    /**
     * Asks the QR service for a code and returns its bitmap, or returns null with mGenErrCode set
     * from the result map. The timestamp is taken before the call, so failed attempts also count
     * toward the 3-second tap limit.
     */
    private Bitmap genQrCode() {

        genQrCodeUpdateTime = System.currentTimeMillis();

        QrCodeService qrService = (QrCodeService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(QrCodeService.class.getName());
        if (qrService != null) {
            Map<String, Object> ret = qrService.getQRCode(getContext(), 1, false);
            // A code counts as obtained only when 'ret' is 0 and 'result' is present; the image
            // itself comes from 'bitmap'. If the map is null or has no 'ret', mGenErrCode keeps
            // its previous value.
            if( ret != null && ret.get("ret") != null){
                int errCode = (int) ret.get("ret"); //错误码
                if( errCode == 0 && ret.get("result") != null) { //0 表示取到码, 并且 result 不为 null.
                    mGenErrCode = null;
                    return (Bitmap) ret.get("bitmap");
                }
                if( ret.get("errCode") != null) {
                    mGenErrCode = (String) ret.get("errCode");
                }
                else {
                    mGenErrCode = null;
                }
            }
        } else{
            // Without the QR service, the native app registered under this fixed id is started and
            // null is returned.
            ActivityRouter.startNativeApp(getContext(),
                    new App("10000001", "native"));
        }
        return null;
    }

    /**
     * Reloads card images for packages other than the one named in code and redraws all sections
     * from cached data. Then, when online, it downloads resource types 3, 10 and 6 in turn,
     * redrawing the app grid, the notices and the banners after each one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getAppPackageName().equals("com.syrifen.baoji")){
            // An SQLException leaves cityLogo and cityCardPic at their previous values; an empty
            // result sets both to empty strings.
            try {
                QueryBuilder<CityCardPicData, Integer> queryBuilder = Install.getDatabaseHelper().getDao(CityCardPicData.class).queryBuilder();
                //查询当前城市的卡片数据
                String city_code = API.getRestApi().getCityCode();
                List<CityCardPicData> cityCardPicDataList = queryBuilder.orderBy("id", true).where().eq("city_code", city_code).query();
                if (cityCardPicDataList.isEmpty()) {
                    cityLogo = "";
                    cityCardPic = "";
                } else {
                    cityLogo = cityCardPicDataList.get(0).getCity_logo();
                    cityCardPic = cityCardPicDataList.get(0).getCard_pic();
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                // The bundled drawables serve as placeholder and error image for both card views.
                Glide.with(getContext()).load(cityLogo)
                        .placeholder(R.drawable.card_logo)
                        .error(R.drawable.card_logo)
                        .crossFade()
                        .into(mCardLogo);
                Glide.with(getContext()).load(cityCardPic)
                        .placeholder(R.drawable.card)
                        .error(R.drawable.card)
                        .crossFade()
                        .into(mCardInfo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Clearing the cached versions before updateView forces every section to rebuild, even
        // when its data has not changed since the last draw.
        invalidate();
        updateView();

        Context context = getContext();
        if( isNetworkConnected(context) ) {
            getDm(1).when(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean ret = false;
                    // Allows at most one download round per 10000 ms. The timestamp is set before
                    // downloading, so a resume 4 s after the last one returns false without
                    // downloading, while one 12 s later proceeds.
                    if (System.currentTimeMillis() - updateTimestamp > 10000) {
                        updateTimestamp = System.currentTimeMillis();
                        API.getResourceApi().update(new int[]{3});
                        // After each download the fragment must still be attached and visible.
                        // Otherwise the round stops, returns false and skips the remaining types.
                        if (getActivity() == null || !isVisible()) {
                            return false;
                        }
                        // Redraws run on the UI thread, and exceptions inside them are logged
                        // rather than thrown from the posted Runnable.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    updateHome();
                                } catch (Exception e) {
                                    Log.e(TAG, e);
                                }
                            }
                        });
                        API.getResourceApi().update(new int[]{10});
                        if (getActivity() == null || !isVisible()) {
                            return false;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    updateNotice();
                                } catch (Exception e) {
                                    Log.e(TAG, e);
                                }
                            }
                        });
                        API.getResourceApi().update(new int[]{6});

                        if (getActivity() == null || !isVisible()) {
                            return false;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    updateAD();
                                } catch (Exception e) {
                                    Log.e(TAG, e);
                                }
                            }
                        });

                        ret = true;
                    }
                    return ret;
                }
            }).then(new DoneCallback<Boolean>() {
                @Override
                public void onDone(Boolean result) {
                    Log.i(TAG, "update Resource onDone " + result);
                }
            }).fail(new FailCallback<Throwable>() {
                @Override
                public void onFail(Throwable result) {
                    Log.e(TAG, "update Resource Throwable", result);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending QR, label and notice runnables so none runs against this fragment's
        // views after it is destroyed.
        mHandler.removeCallbacks(updateQrViewRun);
        mHandler.removeCallbacks(updateQrCodeRunnable);
        mHandler.removeCallbacks(updateGongGaoRunnable);
        super.onDestroy();
    }

    /**
     * Null versions make the next updateHome, updateNotice and updateAD calls rebuild, because
     * each one skips a rebuild only when its cached version is non-null and equal.
     */
    private void invalidate() {
        mGonggaoVersion = null;
        mAppViewVersion = null;
        mHotVersion = null;
        mBannerVersion = null;
    }

    /**
     * Rebuilds the notice bar when the version changes or nothing has been drawn yet. The new list
     * replaces the rotation list: the first message shows at once and rotation starts 3 s later,
     * or the bar is hidden when the list is empty. The version is stored in both cases.
     */
    private void updateNotice() {
        String gonggaoVersion = API.getResourceApi().getGonggaoVersion();
        boolean sameGonggao = mGonggaoVersion != null && ObjectsEquals(gonggaoVersion, mGonggaoVersion);
        if (sameGonggao) {
            Log.i(TAG, "same gonggaoVersion");
        } else {
            List<Message> list = API.getResourceApi().getGongGaoMsg(1, 1);
            listGongGaoMsg = list;
            // Any rotation already queued is removed first, so only one rotation loop runs.
            mHandler.removeCallbacks(updateGongGaoRunnable);
            if( list == null || list.isEmpty() ){
                mGongGaoTextView.setText("");
                mGongGaoTextView.setTag(null);
                mLayoutGonggao.setVisibility(View.GONE);
            }else{
                mGongGaoTextView.setText(list.get(0).getMsg());
                mGongGaoTextView.setTag(list.get(0));
                mLayoutGonggao.setVisibility(View.VISIBLE);
                mHandler.postDelayed(updateGongGaoRunnable, 3000);
            }

            mGonggaoVersion = gonggaoVersion;
        }
    }

    /**
     * Rebuilds the banner list when its version changes. Each banner becomes an inflated row
     * tagged with the Banner, its module 'banner' and its position, and sends taps to onClick. The
     * version is stored only when the list has items, so an empty list is fetched again on every
     * call.
     */
    private void updateAD() {
        String bannerVersion = API.getResourceApi().getBannerVersion();
        boolean sameBanner = mBannerVersion != null && ObjectsEquals(bannerVersion, mBannerVersion);
        if (sameBanner) {
            Log.i(TAG, "same bannerVersion");
        } else {
            bannerList = API.getResourceApi().getBannerList();
            // Old rows are removed even when the new list is empty or null, which leaves the
            // banner area empty.
            mListBanner.removeAllViews();

            if (bannerList != null && bannerList.size() > 0) {
                int i = 0;
                for (Banner banner : bannerList) {

                    View convertView = View.inflate(getContext(), R.layout.banner_list_item, null);
                    ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);

                    try {

                        // Rows with an empty image URL keep the layout's default image. Banner
                        // images load at LOW priority, below the HIGH priority used for grid icons
                        // in AppView.
                        if (!TextUtils.isEmpty(banner.getImageUrl())) {
                            Glide.with(getContext()).
                                    load(banner.getImageUrl()).
                                    placeholder(R.drawable.no_image_bg).
                                    crossFade().
                                    priority(Priority.LOW).
                                    into(icon);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    banner.setModule("banner");
                    banner.setIndex(i);
                    convertView.setTag(banner);
                    convertView.setOnClickListener(this);
                    mListBanner.addView(convertView);
                    ++i;

                }

                mBannerVersion = bannerVersion;
            }
        }
    }

    /**
     * Rebuilds the function grid when the app-view version changes. It shows up to eight apps in
     * four columns, padded with blank App entries so the last row is full, or hides the grid when
     * there are no apps.
     */
    private void updateHome() {
        String appViewVersion = API.getResourceApi().getAppViewVersion();
        boolean sameAppView = mAppViewVersion != null && ObjectsEquals(appViewVersion, mAppViewVersion);
        if (sameAppView) {
            Log.i(TAG, "same appViewVersion");
        } else {
            List<App> listApp = API.getResourceApi().getAppList(1);

            if (listApp != null && !listApp.isEmpty()) {
                if(mAppView.getVisibility() != View.VISIBLE){
                    mAppView.setVisibility(View.VISIBLE);
                }
                if (mAppView.getChildCount() > 0) {
                    mAppView.removeAllViews();
                }
                // This cast requires layout_app to be a GridLayout in the layout.
                GridLayout functionGrid = (GridLayout) mAppView;
                int scr_w = 0;
                DisplayMetrics displayMetrics = ActivityHelper.getDisplayMetrics(getActivity());
                // Cell width comes from the screen width only on API 22 and below. On newer
                // versions scr_w stays 0, so each cell gets width 0 and the 1f column weight set
                // below (API 21 and up) spreads the columns.
                if( Build.VERSION.SDK_INT <= 22) {
                    scr_w = displayMetrics.widthPixels;
                }
                // Cell height is the grid dimension minus the divider spacing, split below over
                // two rows.
                int scr_h = getResources().getDimensionPixelSize(R.dimen.home_app_grid_h)-getResources().getDimensionPixelSize(R.dimen.dp_7);
                Log.d(TAG, "functionGrid w= " + scr_w + " h=" + scr_h);
                // 补齐为4的整数倍
                int c = listApp.size() % 4;
                if (c != 0) {
                    for (int n = 0; n < 4 - c; n++) {
                        listApp.add(new App());
                    }
                }
                int i = 0;

                for (App item : listApp) {

                    View functionView = new AppView(mInflater, item).view;

                    GridLayout.LayoutParams layoutParams;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Position i maps to row i/4 and column i%4; for example, i=5 is row 1,
                        // column 1.
                        GridLayout.Spec rowSpec = GridLayout.spec(i / 4, 1f);
                        GridLayout.Spec columnSpec = GridLayout.spec(i % 4, 1f);
                        layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);

                    } else {
                        GridLayout.Spec rowSpec = GridLayout.spec(i / 4);
                        GridLayout.Spec columnSpec = GridLayout.spec(i % 4);
                        layoutParams = new GridLayout.LayoutParams(rowSpec, columnSpec);

                    }

                    layoutParams.height = scr_h/2;
                    layoutParams.width = scr_w/4;
                    // Only cells after the first row get a top margin, which draws the spacing
                    // between rows.
                    if (i / 4 == 0) layoutParams.bottomMargin = 0;
                    else layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_7); // 上下分割线

                    // The tag carries the App with its grid position and module name; onClick uses
                    // it for routing and click tracking.
                    item.setIndex(i);
                    item.setModule("展台icon");
                    functionView.setTag(item);
                    functionView.setOnClickListener(this);
                    functionGrid.addView(functionView, layoutParams);


                    // Stops after eight cells, so apps past the second row are not shown.
                    if (++i == 8) break;
                }

            } else {
                if (mAppView.getChildCount() > 0) {
                    mAppView.removeAllViews();
                }
                if(mAppView.getVisibility() != View.GONE){
                    mAppView.setVisibility(View.GONE);
                }
            }

            mAppViewVersion = appViewVersion;
        }
    }

    /**
     * Redraws the city labels and then the sections whose versions changed. It does nothing while
     * the API is not ready.
     */
    @Override
    public void updateView() {
        super.updateView();
        if (API.isOK()) {
            if (API.getRestApi() != null){
                cityName = API.getRestApi().getCityName();
            }
            if (appTheme!=null && TextUtils.isEmpty(cityName)){
                mCityView.setText(appTheme.getDefaultCityName());
            }else {
                mCityView.setText(cityName);
            }
            if (getAppPackageName().equals("com.syrifen.baoji")){
                mCardCityName.setText(cardName);
            }else {
                // Packages other than the one named above label the card with the fixed prefix and
                // the city name, using an empty name when none is set.
                mCardCityName.setText(String.format("众城通-%s", cityName == null ? "" : cityName));
            }

            updateHome();
            updateNotice();
            updateAD();
        }
    }

    /**
     * Routes taps by the type of the view's tag. App cells launch by their type, Banner rows open
     * their URL as an H5 page, Message tags open the message URL, and any other tag is only
     * logged.
     */
    @Override
    public void onClick(View v) {
        final Object obj = v.getTag();
        if (obj instanceof App) {

            App app = (App)obj;
            if (obj != null) {
                Log.i("app====", app.toString());

                try {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("mtr-index", String.valueOf(app.getIndex()));
                    properties.put("mtr-group", app.getModule());
                    Tracker.getInstance().click(app.getName(), properties);
                }catch (Exception e){
                    e.printStackTrace();
                }
    }
            // H5 entries need a URL starting with 'http', which also covers https; any other URL
            // is only logged.
            if( "h5".equalsIgnoreCase(app.getType()) ){
                String url = app.getUrl();
                if (url != null && url.startsWith("http") ) {
                    H5Api.startPage(url);
                } else {
                    Log.w(TAG, "url not match http " + url);
                }
            } else if( "native".equalsIgnoreCase(app.getType()) ) {
                // For native apps, APP_MORE opens the full app list. The fixed-id case starts
                // another micro app with the entry's URL passed as nfcUrl, empty when absent.
                // Other ids go to ActivityRouter.startNativeApp, and a false return is logged.
                switch (app.getAppId()) {
                    case "APP_MORE":
                        ActivityRouter.startAppMore(getContext());
                        break;
                    case "17747724": {
                        Bundle bundle = new Bundle();
                        if (app.getUrl() != null) {
                            bundle.putString("nfcUrl", app.getUrl());
                        } else {
                            bundle.putString("nfcUrl", "");
                        }
                        String appId = "10000002";
                        LauncherApplicationAgent.getInstance().getMicroApplicationContext().startApp(null, appId, bundle);
                        TrackApi.notifyStartAppEvent(appId, null);
                        break;
                    }
                    default: {
                        boolean ret = ActivityRouter.startNativeApp(getContext(), app);
                        if( !ret ){
                            Log.w(TAG, "undefine native appId");
                        }
                        break;
                    }
                }
            }
            else if( "h5app".equalsIgnoreCase(app.getType()) ) {
                // h5app entries open through H5Api with their app id and URL.
                H5Api.openH5App(app.getAppId(), app.getUrl());
            }
            else {
                Log.w(TAG, "undefine type");
            }
        } else if( obj instanceof Banner){
            // Click tracking uses the banner URL as the event name. The page opens whether or not
            // tracking succeeds.
            if (v.getTag() != null) {

                Banner banner = (Banner) v.getTag();

                try {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("mtr-index", String.valueOf(banner.getIndex()));
                    properties.put("mtr-group", banner.getModule());
                    Tracker.getInstance().click(banner.getUrl(), properties);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            String url = ((Banner)obj).getUrl();
            H5Api.startPage(url);
        } else if( obj instanceof  Message){
            String url = ((Message)obj).getUrl();
            H5Api.startPage(url);
        }
        else {
            Log.w(TAG, "undefine type");
        }
    }

    /**
     * Inflates one grid cell and fills in its name and icon. The icon comes from an in-memory
     * bitmap, else a resource id above 0, else a URL loaded by Glide at high priority; if none is
     * set, the image is cleared.
     */
    public class AppView {
        final View view;

        public AppView(LayoutInflater inflater, App item) {
            view = inflater.inflate(R.layout.item_app, null, false);
            TextView textView = (TextView)view.findViewById(R.id.tv_name);
            textView.setText(item.getName());

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
            if( item.getImage() != null){
                imageView.setImageBitmap(item.getImage());
            }
            else if( item.getImageResId() > 0 ){
                imageView.setImageResource(item.getImageResId());
            }
            else if( !TextUtils.isEmpty(item.getImageUrl()) ) {
                try {
                    Glide.with(HomeFragment.this).load(item.getImageUrl()).placeholder(R.drawable.no_image_bg).crossFade().priority(Priority.HIGH).into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                imageView.setImageBitmap(null);
            }
        }
    }

    /**
     * Builds a cell from a HotItem using the same icon order as AppView. With no final branch, an
     * item without any source keeps whatever image the layout sets.
     */
    public class HotView {
        final View view;

        public HotView(LayoutInflater inflater, HotItem item) {
            view = inflater.inflate(R.layout.item_hot_view, null, false);
            TextView textView = (TextView)view.findViewById(R.id.tv_name);
            textView.setText(item.getName());

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_icon);
            if( item.getImage() != null){
                imageView.setImageBitmap(item.getImage());
            }
            else if( item.getImageResId() > 0 ){
                imageView.setImageResource(item.getImageResId());
            }
            else if( !TextUtils.isEmpty(item.getImageUrl()) ) {
                try {
                    Glide.with(HomeFragment.this).load(item.getImageUrl()).placeholder(R.drawable.no_image_bg).crossFade().into(imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Loads every animator set from XML and wires up their chaining. anim_down and anim_up are
     * each loaded twice, so the first instance can start its copy on a second card view when it
     * ends.
     */
    private void setAnimators() {
        //二维码界面动画
        mPullDownSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_pull_down);
        mPullUpSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_pull_up);
        mFallDownSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_fall_down);
        mGoUpSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_goback_up);
        //地球仪动画
        mDownSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_down);
        mDownSet2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_down);
        mUpSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_up);
        mUpSet2 = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.anim_up);

        mDownSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the first down set ends, its copy is pointed at mCardView2 and started; the
                // up pair below does the same on mCardView1.
                mDownSet2.setTarget(mCardView2);
                mDownSet2.start();
            }
        });
        mUpSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mUpSet2.setTarget(mCardView1);
                mUpSet2.start();
            }
        });
        mFallDownSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the fall-down animation ends, the QR panel appears and the window goes to
                // full brightness (255 maps to 1.0f). Brightness is captured first only if none
                // was saved, so repeated openings keep the original value.
                mQrView.setVisibility(View.VISIBLE);

                if( screenBrightness == 0f){
                    screenBrightness = getAppBrightness( getActivity() );
                }
                changeAppBrightness(getActivity(), 255);

            }
        });
        mGoUpSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // The panel is hidden as soon as the go-up animation starts, not at its end, and
                // brightness and window flags are restored at the same moment.
                mQrView.setVisibility(View.GONE);

                updateQrView(HIDE);

                resetAppBrightness( getActivity() );
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

    }

    /**
     * True while any of the fall, go-up or chained card animations run; the pull-down and pull-up
     * sets are not checked.
     */
    private boolean isAiming() {
        return mGoUpSet.isRunning()
                || mFallDownSet.isRunning()
                || mDownSet.isRunning()
                || mDownSet2.isRunning()
                || mUpSet.isRunning()
                || mUpSet2.isRunning();
    }

    //地球仪动画
    private void fallDown(boolean down) {
        // When down is true, the fall-down set plays on the globe view and ends with the QR panel
        // shown. Otherwise the go-up set plays and hides the panel.
        if (down) {
            mFallDownSet.setTarget(mGlobeView);
            mFallDownSet.start();
        } else {
            mGoUpSet.setTarget(mGlobeView);
            mGoUpSet.start();
        }
    }

    //卡片翻面处理
    public void flipCard(boolean down) {
        // Runs a three-step flip, each step 300 ms, about 900 ms in total. Going down, the app
        // layout pulls down, card 1 rotates in from 90 degrees, then out to -90 with pivot Y at
        // mCardView11's height, and then card 2 appears and rotates in. Going up reverses the
        // order: cards 2, 11 and 1 each rotate away and are set to alpha 0 at the end.
        Rotate3dAnimation rotate3dAnimationX;
        if (down) {
            mPullDownSet.setTarget(mAppLayout);
            mPullDownSet.start();
            // Pivot X is the card's horizontal centre and pivot Y is 0; for example, a 600 px wide
            // card turns around x=300.
            float centerXX = mCardView1.getWidth() / 2.0f;
            float centerYX = 0.0f;
            float depthZX = 0.0f;
            rotate3dAnimationX = new Rotate3dAnimation(90, 0, centerXX, centerYX, depthZX, Rotate3dAnimation.ROTATE_X_AXIS, true);
            rotate3dAnimationX.setDuration(300);
            rotate3dAnimationX.setFillAfter(false);
            mCardView1.startAnimation(rotate3dAnimationX);
            rotate3dAnimationX.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mCardView1.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //卡片1^卡片2(下滑)
                    float centerXY = mCardView11.getWidth() / 2.0f;
                    float centerYY = mCardView11.getHeight();
                    float depthZY = 0.0f;
                    Rotate3dAnimation rotate3dAnimationY = new Rotate3dAnimation(0, -90, centerXY, centerYY, depthZY, Rotate3dAnimation.ROTATE_X_AXIS, true);
                    rotate3dAnimationY.setDuration(300);
                    rotate3dAnimationY.setFillAfter(false);
                    mCardView1.startAnimation(rotate3dAnimationY);
                    rotate3dAnimationY.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            mCardView11.setAlpha(1f);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //卡片2闪现
                            mCardView2.setAlpha(1f);
                            //卡片2向下翻转
                            float centerXZ = mCardView2.getWidth() / 2.0f;
                            float centerYZ = 0.0f;
                            float depthZZ = 0.0f;
                            Rotate3dAnimation rotate3dAnimationZ2 = new Rotate3dAnimation(90, 0, centerXZ, centerYZ, depthZZ, Rotate3dAnimation.ROTATE_X_AXIS, true);
                            rotate3dAnimationZ2.setDuration(300);
                            rotate3dAnimationZ2.setFillAfter(false);
                            mCardView2.startAnimation(rotate3dAnimationZ2);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            mPullUpSet.setTarget(mAppLayout);
            mPullUpSet.start();
            //卡片2^
            float centerXZ = mCardView2.getWidth() / 2.0f;
            float centerYZ = 0.0f;
            float depthZZ = 0.0f;
            rotate3dAnimationX = new Rotate3dAnimation(0, 90, centerXZ, centerYZ, depthZZ, Rotate3dAnimation.ROTATE_X_AXIS, true);
            rotate3dAnimationX.setDuration(300);
            mCardView2.startAnimation(rotate3dAnimationX);
            // Card 2 is made opaque right after its animation starts, so it stays visible while it
            // rotates away.
            mCardView2.setAlpha(1f);
            rotate3dAnimationX.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //卡片2消失
                    mCardView2.setAlpha(0f);

                    //卡片1(上滑)
                    mCardView11.setAlpha(1f);
                    float centerXY = mCardView11.getWidth() / 2.0f;
                    float centerYY = mCardView11.getHeight();
                    float depthZY = 0.0f;
                    Rotate3dAnimation rotate3dAnimationY = new Rotate3dAnimation(-90, 0, centerXY, centerYY, depthZY, Rotate3dAnimation.ROTATE_X_AXIS, true);
                    rotate3dAnimationY.setDuration(300);
                    rotate3dAnimationY.setFillAfter(false);
                    mCardView11.startAnimation(rotate3dAnimationY);
                    rotate3dAnimationY.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //卡片11消失
                            mCardView11.setAlpha(0f);

                            //卡片1^
                            float centerXX = mCardView1.getWidth() / 2.0f;
                            float centerYX = 0.0f;
                            float depthZX = 0.0f;
                            Rotate3dAnimation rotate3dAnimationX = new Rotate3dAnimation(0, 90, centerXX, centerYX, depthZX, Rotate3dAnimation.ROTATE_X_AXIS, true);
                            mCardView1.setAlpha(1f);
                            rotate3dAnimationX.setDuration(300);
                            rotate3dAnimationX.setFillAfter(false);
                            mCardView1.startAnimation(rotate3dAnimationX);
                            rotate3dAnimationX.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mCardView1.setAlpha(0f);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    //获取app的屏幕亮度
    public float getAppBrightness(Activity activity) {
        // Returns the window's brightness override: -1 when the window follows the system setting,
        // or 0 for a null activity.
        if( activity == null){
            return 0.0f;
        }
        Window localWindow = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow
                .getAttributes();
        float f = localLayoutParams.screenBrightness;
        return f;
    }

    //恢复app屏幕亮度
    public void resetAppBrightness(Activity activity) {
        if( activity == null){
            return;
        }
        Window localWindow = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow
                .getAttributes();
        // Restores the saved value and drops the keep-on, secure and turn-on flags added by
        // changeAppBrightness. A saved -1 hands control back to the system setting.
        localLayoutParams.screenBrightness = screenBrightness;
        localWindow.setAttributes(localLayoutParams);
        localWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SECURE
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    //设置屏幕亮度,  0~255 ->-1
    public void changeAppBrightness(Activity activity, int brightness) {
        if( activity == null){
            return;
        }
        Window window = activity.getWindow();
        // While the QR panel is shown, the screen is also kept on and the window is marked secure,
        // which blocks screenshots and display on non-secure screens.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SECURE
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1)
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        else {
            // Values 0 to 255 are scaled to 0 to 1, and 0 or less is raised to 1 so the screen is
            // never set fully dark. For example, 255 gives 1.0, 128 about 0.50 and 0 about 0.0039;
            // -1 hands control back to the system.
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = (brightness / 255.0f);
        }
        window.setAttributes(lp);


    }

    public boolean isAllowScroll( float y ){
        boolean passFlag = true;
        // Scrolling is refused only while downDir is set and the scroll view is already scrolled;
        // for example, scrollY 40 returns false and scrollY 0 returns true.
        if( downDir ) {
            int sy = mScrollView.getScrollY();
            if (sy > 0) {
                passFlag = false;
            }
        }
        return  passFlag;
    }

    @Override
    public void onDetach() {
        // Brightness is restored before super.onDetach, while getActivity still returns the
        // activity.
        resetAppBrightness( getActivity() );
        super.onDetach();
    }

    /**
     * REFRESHED and COMPLETE show the refresh label. HIDE hides it with INVISIBLE, which keeps its
     * layout space. Any other status, such as REFRESHING, changes nothing.
     */
    private void updateQrView(int status){
        if( status == HIDE ){
            if (mQrTextGroupView.getVisibility() == View.VISIBLE) {
                mQrTextGroupView.setVisibility(View.INVISIBLE);
            }
        }
        else if( status == REFRESHED){
            if (mQrTextGroupView.getVisibility() != View.VISIBLE) {
                mQrTextGroupView.setVisibility(View.VISIBLE);
            }
            mQrUpdateTextView.setText("已刷新");
            mQrUpdateImageView.setImageResource(R.drawable.do_complete);
        } else if( status == COMPLETE ){
            if (mQrTextGroupView.getVisibility() != View.VISIBLE) {
                mQrTextGroupView.setVisibility(View.VISIBLE);
            }
            mQrUpdateTextView.setText("请点击二维码刷新");
            mQrUpdateImageView.setImageResource(R.mipmap.refresh);
        }
    }

    /**
     * Posted 3 s after a successful code, so the label changes from refreshed to the
     * tap-to-refresh prompt.
     */
    private Runnable updateQrViewRun = new Runnable() {
        @Override
        public void run() {
            updateQrView(COMPLETE);
        }
    };


}
