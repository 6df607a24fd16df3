/*
 * Builds the "my card package" screen, which lists the user's transit QR card with its face image,
 * logo, number and balance. onCreate first runs reInit, which sets up the shared API singleton
 * from manifest meta-data only when MyRestApplication has no context yet. Only then does it run
 * initView, which relies on API.getRestApi() and the database that reInit may have set up.
 * initView calls loadConfig to fill the qrcodeType field and picks card art from the local
 * CityCardPicData table by city code. It then fills the list either in the background from
 * QrCodeService or directly from the QRSdk map after QrCodeSdk.install, and setAdapter is the one
 * place that switches between the list and the empty-state layout.
 */
package com.syrifen.cloudcard.ui.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.PerfectClickListener;
import com.syrifen.cloudcard.api.json.AppConfig;
import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.api.table.CityCardPicData;
import com.syrifen.cloudcard.biz.Install;
import com.syrifen.cloudcard.biz.ResourceImpl;
import com.syrifen.cloudcard.biz.RestImpl;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.adapter.CardListAdapter;
import com.syrifen.cloudcard.ui.base.CloudCardBaseActivity;
import com.syrifen.cloudcard.ui.bean.CardListEntity;
import com.syrifen.cloudcard.ui.xrecyclerview.XRecyclerView;
import com.syrifen.qrcode.api.CardDetail;
import com.syrifen.qrcode.api.QrCodeService;
import com.syrifen.qrcodesdk.LogUtil;
import com.syrifen.qrcodesdk.QrCodeSdk;
import com.syrifen.qrlib.QRSdk;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * 我的卡包
 */
public class CardPackageActivity extends CloudCardBaseActivity {

    private TextView tvTitle;
    private LinearLayout llEmptyOrder;
    private XRecyclerView recyclerViewCard;
    private CardListAdapter cardListAdapter;
    private DisplayMetrics metrics;
    /**
     * apiUrl, appid, evn and systemId, together with contactUrl and noticeDetailUrl, are filled
     * only by getMetaDataConfig from the manifest's meta-data, and they stay null if it never runs
     * or fails.
     */
    private String apiUrl;
    private String appid;
    private String evn;

    private String cityName;
    private String contactUrl;
    private String noticeDetailUrl;
    private String systemId;
    /**
     * Bus QR code type read from remote config by loadConfig; it is null until then, and initView
     * branches on it being "alipayinside", "tklc.v1" or null.
     */
    private String qrcodeType;

    /**
     * Reads the six meta-data strings into fields. A missing package is only printed and leaves
     * them null, while a null metaData bundle throws a NullPointerException that reaches reInit's
     * catch.
     */
    private void getMetaDataConfig(Context context){
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            apiUrl=appInfo.metaData.getString("com.syrifen.api.url");
            appid=appInfo.metaData.getString("com.syrifen.api.appid");
            evn=appInfo.metaData.getString("com.syrifen.api.evn");
            contactUrl=appInfo.metaData.getString("com.syrifen.contact");
            noticeDetailUrl=appInfo.metaData.getString("com.syrifen.notice.detail");
            systemId=appInfo.metaData.getString("com.syrifen.api.system_id");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_package);

        // reInit must run before initView, because initView reads API.getRestApi() and Install's
        // database helper, and reInit may be what sets them up.
        reInit();

        showContentView();

        initView();
        initListener();
    }

    private void reInit() {
        // Setup runs only when the shared MyRestApplication has no application context, so a
        // process where it is already set keeps its existing API configuration.
        if (MyRestApplication.getInstance().getApplicationContext() == null) {
            try{
                // Install.init runs first, and the meta-data is read before RestImpl is built
                // because its constructor receives appid and apiUrl. If any step throws, the
                // remaining setters are skipped and API.setOK(true) is never reached.
                Install.init(getApplicationContext());
                getMetaDataConfig(getApplicationContext());
                MyRestApplication.getInstance().setContext(getApplicationContext());
                API.setApplicationContext(getApplication());
                Log.i("appid=======",appid+"====apiUrl==="+apiUrl);
                API.setRestApi(new RestImpl(getApplicationContext(),appid,apiUrl));
                API.setContactUrl(contactUrl);
                API.setNoticeDetailUrl(noticeDetailUrl);
                API.setSystemId(systemId);
                API.setEvn(evn);
                API.setResourceApi(new ResourceImpl());
                API.setOK(true);
            }catch (Exception e){
                e.printStackTrace();
                Log.e("e=======",e.toString());
            }
        }
    }

    private void initListener() {
        // The back button inside the included title bar finishes this activity through
        // onNoDoubleClick.
        getView(R.id.include).findViewById(R.id.rl_back).setOnClickListener(new PerfectClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                CardPackageActivity.this.finish();
            }
        });
    }

    private void initView() {
        tvTitle = (TextView) getView(R.id.include).findViewById(R.id.tv_title);
        tvTitle.setText("我的卡包");
        llEmptyOrder = (LinearLayout) getView(R.id.ll_empty_card);
        recyclerViewCard = (XRecyclerView) getView(R.id.recyclerView_card);
        // Pull-to-refresh, load-more and the header are turned off, since initView fills the list
        // once per onCreate and nothing here reloads it.
        recyclerViewCard.setPullRefreshEnabled(false);
        recyclerViewCard.setLoadingMoreEnabled(false);
        recyclerViewCard.clearHeader();
        recyclerViewCard.setNestedScrollingEnabled(false);
        recyclerViewCard.setHasFixedSize(false);
        recyclerViewCard.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCard.setLayoutManager(new LinearLayoutManager(this));
        cardListAdapter = new CardListAdapter();
        recyclerViewCard.setAdapter(cardListAdapter);


        // Under the one special-cased package name, loadConfig runs only while qrcodeType is null,
        // and because the field starts null on a new activity the first initView still loads it.
        // Every other package loads config unconditionally.
        if (getAppPackageName().equals("com.syrifen.baoji")) {
            if(qrcodeType == null){
                loadConfig(true);
            }
        } else {
            loadConfig(true); //阻塞获取配置
        }

        //设置卡面、logo默认值
        String cardLogo = "";
        String cardPic = "";
        String cardName = "";
        AppConfig appConfig = API.getInstance().getAppConfig(this);
        boolean isLocationCity = true;
        if (appConfig != null) {
            isLocationCity = appConfig.isLocationCity();
        }
        // Bundled asset paths are used only when the config says the app is not location-city
        // based and both names are set. The database lookup below replaces all three values
        // whenever its query succeeds, so these asset paths remain only if that lookup throws
        // SQLException.
        if (!isLocationCity && !TextUtils.isEmpty(appConfig.getCardLogo()) && !TextUtils.isEmpty(appConfig.getCardPic())) {
            cardLogo = "file:///android_asset/app/" + appConfig.getCardLogo();
            cardPic = "file:///android_asset/app/" + appConfig.getCardPic();
        }
        // Both branches select CityCardPicData rows whose city_code matches the REST API's current
        // city, ordered by ascending id, and use the first row.
        if (!getAppPackageName().equals("com.syrifen.baoji")) {
            try {
                QueryBuilder<CityCardPicData, Integer> queryBuilder = Install.getDatabaseHelper().getDao(CityCardPicData.class).queryBuilder();
                String city_code = API.getRestApi().getCityCode();
                List<CityCardPicData> cityCardPicDataList = queryBuilder.orderBy("id", true).where().eq("city_code", city_code).query();
                // No matching row blanks the logo, picture and name: a city code with no stored
                // card art yields an empty image and, for the special package, an empty title.
                if (cityCardPicDataList.isEmpty()) {
                    cardLogo = "";
                    cardPic = "";
                    cardName = "";
                } else {
                    cardLogo = cityCardPicDataList.get(0).getCity_logo();
                    cardPic = cityCardPicDataList.get(0).getCard_pic();
                    cardName = cityCardPicDataList.get(0).getCard_name();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                QueryBuilder<CityCardPicData, Integer> queryBuilder = Install.getDatabaseHelper().getDao(CityCardPicData.class).queryBuilder();
                String city_code = API.getRestApi().getCityCode();
                List<CityCardPicData> cityCardPicDataList = queryBuilder.orderBy("id", true).where().eq("city_code", city_code).query();
                if (cityCardPicDataList.isEmpty()) {
                    cardLogo = "";
                    cardPic = "";
                    cardName = "";
                } else {
                    cardLogo = cityCardPicDataList.get(0).getCity_logo();
                    cardPic = cityCardPicDataList.get(0).getCard_pic();
                    cardName = cityCardPicDataList.get(0).getCard_name();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // cityName stays null when no REST API is registered, and a null cityName later leaves the
        // card title unset.
        cityName = null;
        if (API.getRestApi() != null) {
            cityName = API.getRestApi().getCityName();
        }
        // There are three outcomes. "alipayinside" loads the card asynchronously, while "tklc.v1"
        // and a null type read the local QR SDK synchronously. Any other value never calls
        // setAdapter, so the layout keeps its initial visibility.
        if(qrcodeType != null){
            if(qrcodeType.equals("alipayinside")){
                // The Callable builds at most one entry from the service's card detail, taking
                // number and balance from the first card model. A missing service yields an empty
                // list, and any exception yields null.
                dm.when(new Callable<List<CardListEntity>>() {
                    @Override
                    public List<CardListEntity> call() throws Exception {
                        List<CardListEntity> list = null;
                        try{
                            list = new ArrayList<CardListEntity>();
                            QrCodeService qrCodeService = (QrCodeService) LauncherApplicationAgent
                                    .getInstance().getMicroApplicationContext()
                                    .findServiceByInterface(QrCodeService.class.getName());
                            if(qrCodeService != null){
                                CardDetail cardDetail = qrCodeService.getCardDetail();
                                CardListEntity cardListEntity = new CardListEntity();
                                cardListEntity.setImageUrl(cardDetail.getCardDetail().getStyleConfig().getImageUrl());
                                cardListEntity.setCardTitle(cardDetail.getCardDetail().getCardTitle());
                                cardListEntity.setLogoUrl(cardDetail.getCardDetail().getStyleConfig().getLogoUrl());
                                cardListEntity.setCardNo(cardDetail.getCardDetail().getCardModels().get(0).getCardNo());
                                cardListEntity.setCardBalance(cardDetail.getCardDetail().getCardModels().get(0).getCardBalance());
                                // The detail URL is produced by busCardDetailUrl from the uuid
                                // that the REST API returns for the argument false.
                                cardListEntity.setCardDetailUrl(API.getRestApi().busCardDetailUrl(API.getRestApi().getAlipayUuid(false)));
                                list.add(cardListEntity);
                            }
                        }catch (Exception e){
                            Log.e(TAG, e);
                            list = null;
                        }
                        return list;
                    }
                }).done(new DoneCallback<List<CardListEntity>>() {
                    @Override
                    public void onDone(final List<CardListEntity> result) {
                        // Both callbacks post the adapter update through runOnUiThread, so view
                        // changes run on the main thread whichever thread delivers the result. A
                        // null result and a failure both end in the empty-state view.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    setAdapter(result);
                                } else {
                                    setAdapter(new ArrayList<CardListEntity>());
                                }
                            }
                        });
                    }
                }).fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable result) {
                        Log.e(TAG, result);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setAdapter(new ArrayList<CardListEntity>());
                            }
                        });
                    }
                });
            }else if(qrcodeType.equals("tklc.v1")){
                //QrCodeSdk
                LogUtil.setEnable(true);
                // TextUtils.equals tolerates a null environment. "test" passes 91 to
                // QrCodeSdk.install, while "production", any other value and null all pass 92,
                // along with the system id, current city code and package name.
                if(TextUtils.equals(API.getEvn(), "test")){
                    String app_package_name = "";
                    if(API.getRestApi().getCityCode().equals("610300")){
                        app_package_name = getAppPackageName();
                    } else {
                        app_package_name = getAppPackageName();
                    }
                    QrCodeSdk.install(this, 91,API.SYSTEM_ID, API.getRestApi().getCityCode(), app_package_name);
                }else if(TextUtils.equals(API.getEvn(), "production")){
                    QrCodeSdk.install(this, 92,API.SYSTEM_ID, API.getRestApi().getCityCode(), getAppPackageName());
                }else{
                    QrCodeSdk.install(this, 92,API.SYSTEM_ID, API.getRestApi().getCityCode(), getAppPackageName());
                }
                // The SDK map is read right after install, and "cardId" or "balance" may be
                // absent. Balance becomes text through String.valueOf, so for example an Integer
                // 1250 becomes "1250", and a missing balance becomes "".
                Map<String, Object> map = QRSdk.getMap();
                Object cardNo = map.get("cardId"); //自己家card no.
                Object balance = map.get("balance");
                List<CardListEntity> cardListEntityList = new ArrayList<>();
                CardListEntity cardListEntity = new CardListEntity();
                cardListEntity.setImageUrl(cardPic);
                // The special package titles the card with the database card name and others with
                // a formatted city name, so for example cityName "X" gives "众城通-X".
                if (cityName != null) {
                    if (getAppPackageName().equals("com.syrifen.baoji")) {
                        cardListEntity.setCardTitle(cardName);
                    } else {
                        cardListEntity.setCardTitle(String.format("众城通-%s", cityName));
                    }
                }
                cardListEntity.setLogoUrl(cardLogo);
                if(balance != null) {
                    cardListEntity.setCardBalance(String.valueOf(balance));
                } else {
                    cardListEntity.setCardBalance("");
                }
                // The entry is added only when it has a non-empty card number. With no card bound,
                // the list stays empty and setAdapter shows the empty-state layout.
                if (cardNo != null && !cardNo.equals("")) {
                    cardListEntity.setCardNo((String)cardNo);
                    cardListEntity.setCardDetailUrl("bjUrl");
                    cardListEntityList.add(cardListEntity);
                } else {
                    cardListEntity.setCardNo("");
                }
                setAdapter(cardListEntityList);
            }
        } else {
            //QrCodeSdk
            LogUtil.setEnable(true);
            // This is the same install-and-read sequence as the "tklc.v1" branch, used when no QR
            // code type was loaded from config.
            if(TextUtils.equals(API.getEvn(), "test")){
                String app_package_name = "";
                if(API.getRestApi().getCityCode().equals("610300")){
                    app_package_name = getAppPackageName();
                } else {
                    app_package_name = getAppPackageName();
                }
                QrCodeSdk.install(this, 91,API.SYSTEM_ID, API.getRestApi().getCityCode(), app_package_name);
            }else if(TextUtils.equals(API.getEvn(), "production")){
                QrCodeSdk.install(this, 92,API.SYSTEM_ID, API.getRestApi().getCityCode(), getAppPackageName());
            }else{
                QrCodeSdk.install(this, 92,API.SYSTEM_ID, API.getRestApi().getCityCode(), getAppPackageName());
            }
            Map<String, Object> map = QRSdk.getMap();
            Object cardNo = map.get("cardId"); //自己家card no.
            Object balance = map.get("balance");
            List<CardListEntity> cardListEntityList = new ArrayList<>();
            CardListEntity cardListEntity = new CardListEntity();
            cardListEntity.setImageUrl(cardPic);
            if (cityName != null) {
                if (getAppPackageName().equals("com.syrifen.baoji")) {
                    cardListEntity.setCardTitle(cardName);
                } else {
                    cardListEntity.setCardTitle(String.format("众城通-%s", cityName));
                }
            }
            cardListEntity.setLogoUrl(cardLogo);
            if(balance != null) {
                cardListEntity.setCardBalance(String.valueOf(balance));
            } else {
                cardListEntity.setCardBalance("");
            }
            if (cardNo != null && !cardNo.equals("")) {
                cardListEntity.setCardNo((String)cardNo);
                cardListEntity.setCardDetailUrl("bjUrl");
                cardListEntityList.add(cardListEntity);
            } else {
                cardListEntity.setCardNo("");
            }
            setAdapter(cardListEntityList);

        }

    }

    /**
     * Gets the package name through getPackageInfo using the MyRestApplication context. Any
     * exception, such as one from a null context or a null PackageInfo, is swallowed and yields
     * "".
     */
    private static String getAppPackageName() {
        String pkgName = "";
        try {
            Context context = MyRestApplication.getInstance().getApplicationContext();
            context.getPackageName();
            PackageInfo info = getPackageInfo(context);
            pkgName = info.packageName;
        } catch (Exception e) {
        }
        return pkgName;
    }

    /**
     * Returns null when the package manager lookup throws, which getAppPackageName then turns into
     * an empty name through its own catch.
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
     * The Immediate flag chooses loadConfigImmediately(0) over loadConfig, and every caller in
     * this class passes true.
     */
    private void loadConfig(boolean Immediate) {
        ConfigService configService = (ConfigService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
        if (Immediate) {
            configService
                    .loadConfigImmediately(0);
        } else {
            configService.loadConfig();
        }

        API.setApplicationContext(getApplication());

        String city_code = "";
        try{
            // If getCityCode throws, for example because no REST API is registered, the code falls
            // back to the fixed code "610300". A null return is not caught and yields the key
            // "null_bus_qrcode_type".
            city_code = API.getRestApi().getCityCode();
        }catch (Exception e){
            e.printStackTrace();
            city_code = "610300";
        }
        // The key joins the city code and a suffix, so for example city code "610300" reads
        // "610300_bus_qrcode_type".
        qrcodeType = configService.getConfig(city_code + "_" + "bus_qrcode_type");
        Log.i(TAG, "configService.getConfig qrcodeType = " + qrcodeType);
    }

    /**
     * Replaces the adapter's contents and sets visibility from the adapter's data size after
     * adding, so an empty list hides the RecyclerView and shows the empty-card layout.
     */
    private void setAdapter(List<CardListEntity> list) {
        cardListAdapter.clear();
        cardListAdapter.addAll(this, list);
        if (cardListAdapter.getData().size() != 0) {
            recyclerViewCard.setVisibility(View.VISIBLE);
            llEmptyOrder.setVisibility(View.GONE);
        } else {
            recyclerViewCard.setVisibility(View.GONE);
            llEmptyOrder.setVisibility(View.VISIBLE);
        }
        cardListAdapter.notifyDataSetChanged();
    }
}
