package com.alipay.mobile.nebulaappproxy.tracedebug.collector;

import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the trace debugger's DOM size: the page script's result, logged.
 */
public class DomCollector {
    private static final DomCollector instance = new DomCollector();

    public static DomCollector getInstance() {
        return instance;
    }

    public void collect(String name, String result) {
        Log.d("DomCollector", name + ": " + JSON.parse(result));
    }
}
