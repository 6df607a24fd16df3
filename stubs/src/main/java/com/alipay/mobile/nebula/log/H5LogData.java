package com.alipay.mobile.nebula.log;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the H5 container's log record: a seed id and four groups of params.
 */
public class H5LogData {
    private final String seedId;
    private final JSONObject[] params = {new JSONObject(), new JSONObject(), new JSONObject(), new JSONObject()};
    private JSONObject current = params[0];

    private H5LogData(String seedId) {
        this.seedId = seedId;
    }

    public static H5LogData seedId(String seedId) {
        return new H5LogData(seedId);
    }

    public H5LogData param1() {
        current = params[0];
        return this;
    }

    public H5LogData param2() {
        current = params[1];
        return this;
    }

    public H5LogData param3() {
        current = params[2];
        return this;
    }

    public H5LogData param4() {
        current = params[3];
        return this;
    }

    public H5LogData add(String key, Object value) {
        current.put(key, value);
        return this;
    }

    public H5LogData addUniteParam(JSONObject data) {
        current.putAll(data);
        return this;
    }

    @Override
    public String toString() {
        return seedId + " " + params[0] + " " + params[1] + " " + params[2] + " " + params[3];
    }
}
