package com.alipay.mobile.nebula.provider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Stand-in for the H5 container's config provider.
 */
public interface H5ConfigProvider {
    String getConfig(String key);

    boolean permitLocation(String url);

    void putConfigCache(Map map);

    JSONObject getConfigJSONObject(String key);

    String getConfigWithProcessCache(String key);

    String getConfigWithNotifyChange(String key, OnConfigChangeListener listener);

    void clearProcessCache();

    JSONArray getConfigJSONArray(String key);

    boolean isAliDomains(String url);

    boolean isPartnerDomains(String url);

    boolean isAlipayDomains(String url);

    boolean isSeriousAliDomains(String url);

    boolean isRpcDomains(String url);

    interface OnConfigChangeListener {
        void onChange(String value);
    }
}
