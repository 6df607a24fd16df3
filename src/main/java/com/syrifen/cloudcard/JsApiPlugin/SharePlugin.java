/*
 * Handles the H5 bridge action "shareToChannel". It reads a channel name and a nested "param"
 * object from the page, builds a ShareContent from them and passes it to the framework
 * ShareService for one of four channels. Before sharing, a local broadcast receiver is registered
 * for "com.syrifen.SHARE". When a result broadcast arrives, the receiver turns it into a bridge
 * result for the page and then unregisters itself. The services and the listener are fetched again
 * on every event, so the share methods rely on handleEvent having called initService and
 * initListener first.
 */
package com.syrifen.cloudcard.JsApiPlugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.common.share.ShareContent;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.service.ShareService;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.util.H5Utils;
import com.syrifen.cloudcard.biz.rest.MyRestApplication;
import com.syrifen.cloudcard.ui.share.ShareListener;
import com.syrifen.cloudcard.ui.util.ToastUtil;

import java.util.HashMap;

public class SharePlugin extends H5SimplePlugin {

    /**
     * Icon bytes that setWechatDefaultIcon stores under "default_icon" when the content has no
     * byte[] icon of its own.
     */
    private byte[] mWechatDefaultIconBytes;
    public static final String TAG = " sharePlugin";
    public static final String SHARETOCHANNEL = "shareToChannel";

    private LocalBroadcastManager manager;//action本地通讯广播管理器
    /**
     * At most one receiver is registered at a time: handleEvent drops the previous one before
     * creating a new one, and the receiver clears this field after sending its single result.
     */
    private BroadcastReceiver shareReceiver;
    private ShareListener mShareListener;
    private H5Service mH5Service;
    /**
     * Set by initService on each event; every shareTo method calls into it, so none of them may
     * run before initService.
     */
    private ShareService service;


    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction(SHARETOCHANNEL);
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        event.getAction();
        return super.interceptEvent(event, context);
    }

    @Override
    public void onRelease() {
        // Both fields are checked because a plugin released before any share event never assigned
        // the manager.
        if (shareReceiver != null && manager != null) {
            manager.unregisterReceiver(shareReceiver);
            shareReceiver = null;
        }
        super.onRelease();
    }

    @Override
    public boolean handleEvent(final H5Event event, final H5BridgeContext context) {
        try {
            if (SHARETOCHANNEL.equals(event.getAction())) {
                // A missing "name" leaves this null, so the equals calls below throw and the catch
                // shows the parse-error toast instead of answering the page.
                String shareChannel = H5Utils.getString(event.getParam(), "name");
                //获取LocalBroadcastManager
                manager = LocalBroadcastManager
                        .getInstance(LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext());
                // A receiver left from an earlier share that never got its broadcast is removed
                // here, so only the newest call's bridge context receives a result.
                if (shareReceiver != null) {
                    manager.unregisterReceiver(shareReceiver);
                    shareReceiver = null;
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.syrifen.SHARE");
                Log.i(TAG, "===" + shareChannel);

                JSONObject jsonObject = H5Utils.getJSONObject(event.getParam(), "param", null);
                // The nested object is converted to its string form and parsed again, giving the
                // fastjson JSONObject that the H5Utils reads below take.
                com.alibaba.fastjson.JSONObject param = JSON.parseObject(String.valueOf(jsonObject));
                String contentType = H5Utils.getString(param, "contentType");
                String title = H5Utils.getString(param, "title");
                String content = H5Utils.getString(param, "content");
                String iconUrl = H5Utils.getString(param, "iconUrl");
                String imageUrl = H5Utils.getString(param, "imageUrl");
                H5Utils.getString(param, "captureScreen");
                String url = H5Utils.getString(param, "url");

                // Services and listener are fetched before dispatch because every share method
                // uses both.
                initService();
                initListener(event.getActivity());

                shareReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context mContext, Intent intent) {
                        //接收分享结果广播，回传给H5后注销本接收器
                        JSONObject param = new JSONObject();
                        // Missing extras fall back to statusCode 0, isSuccess true and shareType
                        // 8.
                        param.put("statusCode", intent.getIntExtra("statusCode", 0));
                        param.put("isSuccess", intent.getBooleanExtra("isSuccess", true));
                        param.put("shareType", intent.getIntExtra("shareType", 8));
                        context.sendBridgeResult(param);
                        // Unregistering here makes each receiver answer exactly one broadcast; the
                        // null reset lets onRelease and the next event skip it.
                        manager.unregisterReceiver(shareReceiver);
                        shareReceiver = null;
                    }
                };
                //注册本地广播
                manager.registerReceiver(shareReceiver, filter);

                // Names are compared case-sensitively. Any other name still registers the receiver
                // but starts no share, so the page gets no reply until some later broadcast
                // arrives.
                if (shareChannel.equals("Weixin")) {
                    shareToWechat(content, url, title, imageUrl,iconUrl,contentType);
                } else if (shareChannel.equals("QQ")) {
                    shareToQQ(content, url, title, imageUrl,iconUrl,contentType);
                } else if (shareChannel.equals("QQZone")) {
                    shareToQZone(content, url, title, imageUrl,iconUrl,contentType);
                } else if (shareChannel.equals("WeixinTimeLine")) {
                    shareToWechatTimeline(content, url, title, imageUrl,iconUrl,contentType);
                }

            }
        } catch (Exception e) {
            Log.i(TAG, "Exception===" + e.getMessage());
            ToastUtil.getInstance(event.getActivity(), "参数解析错误！").showToast();
        }
        // True is returned for every event, whether the action matched or not, and even after an
        // exception.
        return true;
    }

    private void initService() {
        // Both services are looked up by interface name in the micro-application context,
        // replacing the references kept from the previous event.
        mH5Service = (H5Service) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service.class.getName());
        service = (ShareService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ShareService.class.getName());
    }

    private void initListener(Context context) {
        mShareListener = new ShareListener(context);
    }

    private void initWechatDefaultIcon() {
    }

    /**
     * Each shareTo method follows the same order: set up channel credentials where needed, build
     * the content, attach the listener, then call silentShare with that channel's numeric code.
     */
    private void shareToAlipay(String shareContent, String url, String title, String imgUrl, String iconUrl,String contentType) {
        service.initAlipayContact("YOUR_ALIPAY_APP_ID");
        ShareContent content = createShareContent(shareContent, url, title, imgUrl,iconUrl,contentType);
        service.setShareActionListener(mShareListener);

        service.silentShare(content, 16384, "test");
    }

    private void shareToWechat(String shareContent, String url, String title, String imgUrl, String iconUrl, String contentType) {
        // Package "com.syrifen.baoji" selects the second credential set. Any other package uses
        // the first, including the empty name returned when the lookup fails.
        if (getAppPackageName().equals("com.syrifen.baoji")) {
            service.initWeixin("YOUR_WEIXIN_APP_ID_2", "YOUR_WEIXIN_APP_SECRET_2");
        }else {
            service.initWeixin("YOUR_WEIXIN_APP_ID_1", "YOUR_WEIXIN_APP_SECRET_1");
        }
        ShareContent content = createShareContent(shareContent, url, title, imgUrl, iconUrl,contentType);
        // Only the two Wechat paths add the default icon, and they do so after the content is
        // built.
        setWechatDefaultIcon(content);

        service.setShareActionListener(mShareListener);

        service.silentShare(content, 8, "test");
    }

    private void shareToWechatTimeline(String shareContent, String url, String title, String imgUrl,String iconUrl,String contentType) {
        if (getAppPackageName().equals("com.syrifen.baoji")) {
            service.initWeixin("YOUR_WEIXIN_APP_ID_2", "YOUR_WEIXIN_APP_SECRET_2");
        }else {
            service.initWeixin("YOUR_WEIXIN_APP_ID_1", "YOUR_WEIXIN_APP_SECRET_1");
        }
        ShareContent content = createShareContent(shareContent, url, title, imgUrl,iconUrl,contentType);
        setWechatDefaultIcon(content);
        service.setShareActionListener(mShareListener);

        service.silentShare(content, 16, "test");
    }

    private void shareToWeibo(String shareContent, String url, String title, String imgUrl, String iconUrl,String contentType) {
        service.initWeiBo("YOUR_WEIBO_APP_ID", "YOUR_WEIBO_APP_SECRET", "http://alipay.com");
        ShareContent content = createShareContent(shareContent, url, title, imgUrl, iconUrl, contentType);
        service.setShareActionListener(mShareListener);

        service.silentShare(content, 4, "test");
    }

    private void shareToQQ(String shareContent, String url, String title, String imgUrl,String iconUrl,String contentType) {
        if (getAppPackageName().equals("com.syrifen.baoji")) {
            service.initQQ("YOUR_QQ_APP_ID_2");
        }else {
            service.initQQ("YOUR_QQ_APP_ID_1");
        }
        ShareContent content = createShareContent(shareContent, url, title, imgUrl, iconUrl, contentType);
        service.setShareActionListener(mShareListener);
        service.silentShare(content, 512, "test");
    }

    private void shareToQZone(String shareContent, String url, String title, String imgUrl,String iconUrl,String contentType) {
        if (getAppPackageName().equals("com.syrifen.baoji")) {
            service.initQZone("YOUR_QQ_APP_ID_2");
        }else {
            service.initQZone("YOUR_QQ_APP_ID_1");
        }
        ShareContent content = createShareContent(shareContent, url, title, imgUrl, iconUrl, contentType);
        service.setShareActionListener(mShareListener);
        service.silentShare(content, 256, "test");
    }

    private void shareToDingDing(String shareContent, String url, String title, String imgUrl,String iconUrl,String contentType) {
        service.initDingDing("YOUR_DINGDING_APP_ID");
        ShareContent content = createShareContent(shareContent, url, title, imgUrl, iconUrl,contentType);
        service.setShareActionListener(mShareListener);

        service.silentShare(content, 4096, "test");
    }

    private void shareToSms(String shareContent, String url, String title, String imgUrl,String iconUrl,String contentType) {
        ShareContent content = createShareContent(shareContent, url, title, imgUrl, iconUrl,contentType);
        service.setShareActionListener(mShareListener);

        service.silentShare(content, 2, "test");
    }

    private ShareContent createShareContent(String shareContent, String url, String title, String imgUrl,String iconUrl,String contentType) {
        ShareContent content = new ShareContent();
        content.setContent(shareContent);
        content.setContentType(contentType);
        content.setTitle(title);
        content.setImgUrl(imgUrl);
        content.setIconUrl(iconUrl);
        content.setUrl(url);
        return content;
    }

    private void setWechatDefaultIcon(ShareContent content) {
        // A missing map is created, and the map is written back at the end, so the content always
        // leaves with a "default_icon" entry.
        HashMap<String, Object> extraInfo = content.getExtraInfo();
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        // An existing byte[] icon is kept; a missing value or a value of any other type is
        // replaced with mWechatDefaultIconBytes.
        if (extraInfo.get("default_icon") == null || !(extraInfo.get("default_icon") instanceof byte[]
        )) {
            extraInfo.put("default_icon", mWechatDefaultIconBytes
            );
        }

        content.setExtraInfo(extraInfo);
    }

    /**
     * Resolves the name through getPackageInfo. A null PackageInfo makes the field access throw,
     * and the catch absorbs that, so the initial value is returned.
     */
    private static String getAppPackageName() {
        Context context;
        String appPackageName = "";
        try {
            context = MyRestApplication.getInstance().getApplicationContext();
            context.getPackageName();
            PackageInfo packageInfo = getPackageInfo(context);
            appPackageName = packageInfo.packageName;
        } catch (Exception e) {
        }
        return appPackageName;

    }

    /**
     * Asks the PackageManager for this app's own package, including activity and signature data;
     * returns null if the lookup throws.
     */
    private static PackageInfo getPackageInfo(Context context) {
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
}
