package com.alipay.mobile.nebulacore.config;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.wallet.H5WalletWrapper;

/**
 * Stand-in for the H5 container's tiny-app settings, from the config keys ta_closeAppPair (app id
 * to the app id that exits with it) and ta_edgeRisk ({"enable":"yes","rate":{app id: rate}}).
 */
public class TinyAppConfig {
    private static final TinyAppConfig instance = new TinyAppConfig();

    public static TinyAppConfig getInstance() {
        return instance;
    }

    public JSONObject getCloseAppPairObject() {
        return H5Utils.parseObject(H5WalletWrapper.getConfig("ta_closeAppPair"));
    }

    private JSONObject edgeRisk() {
        JSONObject edge = H5Utils.parseObject(H5WalletWrapper.getConfig("ta_edgeRisk"));
        return edge == null ? new JSONObject() : edge;
    }

    public boolean isEdgeEnable() {
        return "yes".equalsIgnoreCase(edgeRisk().getString("enable"));
    }

    public double getEdgeRate(String appId) {
        JSONObject rates = edgeRisk().getJSONObject("rate");
        return rates == null || rates.get(appId) == null ? 0 : rates.getDoubleValue(appId);
    }
}
