/*
 * Runs in the main process on payloads built by TinyAppEdgeRiskServiceImpl and sends each one by
 * its "ua" field to a text or picture sender. Each sender copies the JSON fields into a string
 * map, adds a configured businessId when present, and passes the map to
 * EdgeRiskService.getRiskResult. The reply to the calling process is {"success":true} once the
 * request has been handed over, or {"error":3} when the service is missing or the tag is unknown.
 * A success means only that the request was sent, not what the risk result was.
 */
package com.alipay.mobile.nebulaappproxy.edge;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.edge.EdgeRiskService;
import com.alipay.mobile.nebula.provider.H5ConfigProvider;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.ipc.TinyAppIpcTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 跨进程传输再在主进程使用的EdgeRisk检测任务
 */
public class TinyAppEdgeRiskTask extends TinyAppIpcTask {
    //UA: 图片检测
    public static final String UA_PICTURE_DETECT = "picture_detect";
    //UA: 文本检测
    public static final String UA_TEXT_DETECT = "text_detect";
    /**
     * Every branch returns a result object, so the caller's callback always gets a reply even for
     * an unrecognised tag.
     */
    @Override
    public JSONObject run(JSONObject data) {
        String ua = H5Utils.getString(data, "ua");
        if (TextUtils.equals(ua, UA_TEXT_DETECT)) {
            boolean success = sendTextCheck(data);
            return buildResult(success ? 0 : 3);
        } else if (TextUtils.equals(ua, UA_PICTURE_DETECT)) {
            boolean success = sendPictureCheck(data);
            return buildResult(success ? 0 : 3);
        } else {
            return buildResult(3);
        }
    }

    /**
     * Only code 0 produces a "success" key; any other code sets only "error", which the caller
     * reads as failure through its false default.
     */
    private static JSONObject buildResult(int errCode) {
        JSONObject ret = new JSONObject();
        if (errCode == 0) {
            ret.put("success", true);
        } else {
            ret.put("error", errCode);
        }
        return ret;
    }

    private static boolean sendTextCheck(JSONObject data) {
        boolean sent = false;
        // When the service cannot be found, the map is never built and the method returns false,
        // which run turns into error 3.
        EdgeRiskService edgeRiskService = (EdgeRiskService) H5Utils.findServiceByInterface(EdgeRiskService.class.getName());
        if (edgeRiskService != null) {
            Map<String, String> map = new HashMap<>();
            //scenesId
            map.put("scenesId", H5Utils.getString(data, "scenesId"));
            //uid
            map.put("uid", H5Utils.getString(data, "uid"));
            //appId
            map.put("appId", H5Utils.getString(data, "appId"));
            //appVersion
            map.put("appVersion", H5Utils.getString(data, "appVersion"));
            //contentText
            map.put("contentText", H5Utils.getString(data, "contentText"));
            //referUrl
            map.put("referUrl", H5Utils.getString(data, "referUrl"));
            //contentLength
            map.put("contentLength", H5Utils.getString(data, "contentLength"));

            String businessId = getBusinessId();
            if (!TextUtils.isEmpty(businessId)) {
                map.put("businessId", businessId);
            }

            // The value returned by getRiskResult is ignored; sent becomes true as soon as the
            // call returns without throwing.
            edgeRiskService.getRiskResult(UA_TEXT_DETECT, map, 0);
            sent = true;
        }
        return sent;
    }

    private static boolean sendPictureCheck(JSONObject data) {
        boolean sent = false;
        EdgeRiskService edgeRiskService = (EdgeRiskService) H5Utils.findServiceByInterface(EdgeRiskService.class.getName());
        if (edgeRiskService != null) {
            Map<String, String> map = new HashMap<>();
            //scenesId
            map.put("scenesId", H5Utils.getString(data, "scenesId"));
            //uid
            map.put("uid", H5Utils.getString(data, "uid"));
            //appId
            map.put("appId", H5Utils.getString(data, "appId"));
            //appVersion
            map.put("appVersion", H5Utils.getString(data, "appVersion"));
            //contentPictureData
            map.put("contentPictureData", H5Utils.getString(data, "contentPictureData"));
            //contentPictureUrl
            map.put("contentPictureUrl", H5Utils.getString(data, "contentPictureUrl"));
            //referUrl
            String referUrl = H5Utils.getString(data, "referUrl");
            // referUrl is added only when non-empty, while the text path always puts it.
            if (!TextUtils.isEmpty(referUrl)) {
                map.put("referUrl", referUrl);
            }
            //contentLength
            map.put("contentLength", H5Utils.getString(data, "contentLength"));

            String businessId = getBusinessId();
            if (!TextUtils.isEmpty(businessId)) {
                map.put("businessId", businessId);
            }
            edgeRiskService.getRiskResult(UA_PICTURE_DETECT, map, 0);
            sent = true;
        }
        return sent;
    }

    /**
     * Reads the business id through the process-level config cache and returns null when no config
     * provider is registered, so both senders then leave businessId out.
     */
    private static String getBusinessId() {
        String ret = null;
        H5ConfigProvider configProvider = (H5ConfigProvider) H5Utils.getProvider(H5ConfigProvider.class.getName());
        if (configProvider != null) {
            ret = configProvider.getConfigWithProcessCache("h5_riskCheckBusinessId");
        }
        return ret;
    }
}
