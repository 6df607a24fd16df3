package com.alipay.mobile.nebulaappproxy.tracedebug.bean;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayDeque;

/**
 * Stand-in for the trace debugger's sample: a name, its start and end time and its detail, pooled.
 */
public class TraceDebugBean {
    private static final ArrayDeque<TraceDebugBean> pool = new ArrayDeque<>();
    public String name;
    public String startTime;
    public String endTime;
    public String detail;

    public static TraceDebugBean obtain() {
        synchronized (pool) {
            TraceDebugBean bean = pool.poll();
            return bean == null ? new TraceDebugBean() : bean;
        }
    }

    public String covertToString() {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("startTime", startTime);
        json.put("endTime", endTime);
        json.put("detail", detail);
        return json.toJSONString();
    }

    public void recycle() {
        name = startTime = endTime = detail = null;
        synchronized (pool) {
            pool.offer(this);
        }
    }
}
