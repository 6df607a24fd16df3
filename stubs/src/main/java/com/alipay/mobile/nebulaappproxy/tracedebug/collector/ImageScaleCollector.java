package com.alipay.mobile.nebulaappproxy.tracedebug.collector;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the trace debugger's image check: images shown smaller than their natural size, logged.
 */
public class ImageScaleCollector {
    public static void collect(String result) {
        JSONArray images = JSON.parseArray(result);
        for (int i = 0; images != null && i < images.size(); i++) {
            JSONObject image = images.getJSONObject(i);
            if (!image.getBooleanValue("isCss") && image.getIntValue("naturalWidth") > image.getIntValue("clientWidth")) {
                Log.d("ImageScaleCollector", "scaled down: " + image.getString("src"));
            }
        }
    }
}
