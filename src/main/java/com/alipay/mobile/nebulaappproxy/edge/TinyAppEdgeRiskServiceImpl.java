/*
 * Decides whether text or image content from a tiny-app page should get an edge risk check, and if
 * so packs the content with user, app id and app version into a JSON payload that is run in the
 * main process. The checkTextRisk, checkImageRisk and checkBinaryRisk entry points each call
 * shouldCheckRiskNow first. That gate needs the edge switch on, excludes inner apps and app ids of
 * 1 to 8 characters, and samples randomly by the app's rate. The check*Now methods skip sampling
 * but still check the switch and the input. Each payload carries a "ua" tag that
 * TinyAppEdgeRiskTask uses to pick the text or picture path, and the callback only logs whether
 * the handoff succeeded.
 */
package com.alipay.mobile.nebulaappproxy.edge;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.provider.H5TinyAppInnerProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.ipc.TinyAppIpcUtils;
import com.alipay.mobile.nebulaappproxy.utils.Callback;
import com.alipay.mobile.nebulaappproxy.utils.TinyappUtils;
import com.alipay.mobile.nebulacore.config.TinyAppConfig;
import com.alipay.mobile.nebulacore.util.TinyAppParamUtils;
import com.alipay.mobile.tinyappcommon.api.TinyAppEdgeRiskService;

/**
 * Edge Risk检测服务实现类
 */
public class TinyAppEdgeRiskServiceImpl implements TinyAppEdgeRiskService {
    /**
     * The only instance, since the constructor below is private; callers share it and it holds no
     * state of its own.
     */
    public static final TinyAppEdgeRiskService INSTANCE = new TinyAppEdgeRiskServiceImpl();

    private TinyAppEdgeRiskServiceImpl(){}

    @Override
    public void checkTextRisk(H5Page h5Page, String contentUrl, String contentText) {
        H5Log.d("TinyAppEdgeRiskService", "checkTextRisk");
        // Sampling is redrawn on every call, so the same page and content may be checked on one
        // call and skipped on the next.
        if (shouldCheckRiskNow(h5Page)) {
            checkTextRiskNow(h5Page, contentUrl, contentText);
        } else {
            H5Log.d("TinyAppEdgeRiskService", "checkTextRisk is not fired");
        }
    }

    @Override
    public void checkImageRisk(H5Page h5Page, String contentUrl, byte[] contentPictureData) {
        H5Log.d("TinyAppEdgeRiskService", "checkImageRisk");
        if (shouldCheckRiskNow(h5Page)) {
            checkImageRiskNow(h5Page, contentUrl, contentPictureData);
        } else {
            H5Log.d("TinyAppEdgeRiskService", "checkImageRisk is not fired");
        }
    }

    @Override
    public void checkBinaryRisk(H5Page h5Page, String scenesId, byte[] data, String url) {
        H5Log.d("TinyAppEdgeRiskService", "checkBinaryRisk");
        if (shouldCheckRiskNow(h5Page)) {
            checkBinaryRiskNow(h5Page, scenesId, data, url);
        } else {
            H5Log.d("TinyAppEdgeRiskService", "checkBinaryRisk is not fired");
        }
    }

    /**
     * Skips sampling but still returns early when the switch is off or the text is null or empty.
     * The whole body sits in a try, so encoding or IPC failures are logged and never thrown to the
     * caller.
     */
    @Override
    public void checkTextRiskNow(H5Page h5Page, String contentUrl, String contentText) {
        H5Log.d("TinyAppEdgeRiskService", "checkTextRiskNow");
        try {
            TinyAppConfig config = TinyAppConfig.getInstance();
            if (!config.isEdgeEnable()) {
                H5Log.d("TinyAppEdgeRiskService", "checkTextRiskNow is not enable");
                return;
            }

            if (TextUtils.isEmpty(contentText)) {
                H5Log.d("TinyAppEdgeRiskService", "content is empty");
                return;
            }

            H5Log.d("TinyAppEdgeRiskService", "really start checkTextRiskNow: " + contentUrl);

            JSONObject params = new JSONObject();
            params.put("scenesId", "tinyapp");
            params.put("uid", TinyappUtils.getUserId());
            params.put("appId", TinyAppParamUtils.getAppId(h5Page));
            params.put("appVersion", H5Utils.getString(h5Page.getParams(), "appVersion"));
            // The length and the limit count UTF-8 bytes, not characters: 100 Chinese characters
            // become 300 bytes. The limit 204800 is 200 × 1024, and exactly 204800 bytes is still
            // sent.
            byte[] tmp = contentText.getBytes("UTF-8");
            //这里要的是内容长度
            params.put("contentLength", "" + tmp.length);
            //阈值200KB
            if (tmp.length > 204800L) {
                // Over the limit the text is dropped but contentLength is kept, so the main
                // process gets the size without the content.
                H5Log.d("TinyAppEdgeRiskService", "overflow data size");
            } else {
                // NO_WRAP keeps the Base64 on one line with no inserted newlines.
                String contentTextBase64 = Base64.encodeToString(tmp, Base64.NO_WRAP);
                params.put("contentText", contentTextBase64);
            }
            params.put("referUrl", contentUrl);
            // TinyAppEdgeRiskTask.run routes on this tag; a payload without a known tag comes back
            // as error 3.
            params.put("ua", TinyAppEdgeRiskTask.UA_TEXT_DETECT);
            //跨进程回调
            Callback<JSONObject> callback = new Callback<JSONObject>() {
                @Override
                public void callback(JSONObject jsonObject) {
                    // A result without a true "success", such as the task's {"error":3}, is logged
                    // as a failure.
                    boolean success = H5Utils.getBoolean(jsonObject, "success", false);
                    if (success) {
                        H5Log.d("TinyAppEdgeRiskService", "checkTextRisk success");
                    } else {
                        H5Log.d("TinyAppEdgeRiskService", "checkTextRisk failed");
                    }
                }
            };
            // The task runs in the main process and its returned JSON reaches this callback across
            // the process boundary.
            TinyAppIpcUtils.runOnMainProcess(new TinyAppEdgeRiskTask().setParam(params).setCallback(callback));
        } catch (Exception e) {
            H5Log.e("TinyAppEdgeRiskService", e);
        }
    }

    @Override
    public void checkImageRiskNow(H5Page h5Page, String contentUrl, byte[] contentPictureData) {
        H5Log.d("TinyAppEdgeRiskService", "checkImageRisk");

        try {
            TinyAppConfig config = TinyAppConfig.getInstance();
            if (!config.isEdgeEnable()) {
                H5Log.d("TinyAppEdgeRiskService", "checkImageRisk is not enable");
                return;
            }

            // Both a null array and a zero-length array are skipped, so no empty payload is sent.
            if (contentPictureData == null || contentPictureData.length == 0) {
                H5Log.d("TinyAppEdgeRiskService", "content is empty");
                return;
            }

            H5Log.d("TinyAppEdgeRiskService", "really start checkImageRiskNow: " + contentUrl);

            JSONObject params = new JSONObject();
            params.put("scenesId", "tinyapp");
            params.put("uid", TinyappUtils.getUserId());
            params.put("appId", TinyAppParamUtils.getAppId(h5Page));
            params.put("appVersion", H5Utils.getString(h5Page.getParams(), "appVersion"));
            //这里要的是内容长度
            params.put("contentLength", "" + contentPictureData.length);
            //阈值200KB
            if (contentPictureData.length > 204800L) {
                // Same 200 KB byte limit as the text path: the picture data is left out, but
                // contentLength still reports the real size.
                H5Log.d("TinyAppEdgeRiskService", "overflow data size");
            } else {
                String contentDataBase64 = Base64.encodeToString(contentPictureData, Base64.NO_WRAP);
                params.put("contentPictureData", contentDataBase64);
            }
            params.put("contentPictureUrl", contentUrl);
            // Here referUrl is the page's own URL and contentUrl goes out as contentPictureUrl,
            // while the text path sends contentUrl itself as referUrl.
            params.put("referUrl", h5Page != null ? h5Page.getUrl() : null);
            params.put("ua", TinyAppEdgeRiskTask.UA_PICTURE_DETECT);
            //跨进程回调
            Callback<JSONObject> callback = new Callback<JSONObject>() {
                @Override
                public void callback(JSONObject jsonObject) {
                    boolean success = H5Utils.getBoolean(jsonObject, "success", false);
                    if (success) {
                        H5Log.d("TinyAppEdgeRiskService", "checkImageRisk success");
                    } else {
                        H5Log.d("TinyAppEdgeRiskService", "checkImageRisk failed");
                    }
                }
            };
            TinyAppIpcUtils.runOnMainProcess(new TinyAppEdgeRiskTask().setParam(params).setCallback(callback));
        } catch (Exception e) {
            H5Log.e("TinyAppEdgeRiskService", e);
        }
    }

    @Override
    public void checkBinaryRiskNow(H5Page h5Page, String scenesId, byte[] data, String url) {
        H5Log.d("TinyAppEdgeRiskService", "checkBinaryRiskNow");
        H5Log.e("There is no implement for binary risk");
    }

    @Override
    public boolean shouldCheckRiskNow(H5Page h5Page) {
        // Starts false, so a disabled switch, an inner app or a short app id all return false
        // without drawing a random number.
        boolean ret = false;
        TinyAppConfig config = TinyAppConfig.getInstance();
        //开关是开启的
        if (config.isEdgeEnable()) {
            String appId = TinyAppParamUtils.getAppId(h5Page);
            //排除内置小程序不走
            H5TinyAppInnerProvider provider = (H5TinyAppInnerProvider) H5Utils.getProvider(H5TinyAppInnerProvider.class.getName());
            // If no inner-app provider is registered, no app is treated as inner.
            boolean isInnerTinyApp = provider != null && provider.isInner(appId);
            //只检测appId为空或长度大于8的小程序
            if(!isInnerTinyApp &&
                    (TextUtils.isEmpty(appId) || appId.length() > 8)) {
                //随机值小于该appId的采样率则需要检测
                double v = Math.random();
                double rate = config.getEdgeRate(appId);
                // Math.random() is in [0, 1), so a rate of 0 never passes and a rate of 1 or more
                // always does; a 16-character app id with rate 0.1 passes on about one call in
                // ten.
                ret = (rate > v);
            }
        }
        return ret;
    }
}
