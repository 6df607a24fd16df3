package com.alipay.mobile.h5container.api;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for the H5 container's event: a JS API call or page event, with its params, the page
 * it targets and the activity of that page.
 */
public class H5Event {
    private final String action;
    private final JSONObject param;
    private final Activity activity;
    private final H5CoreNode target;

    public H5Event(String action, JSONObject param, Activity activity) {
        this(action, param, activity, null);
    }

    public H5Event(String action, JSONObject param, Activity activity, H5CoreNode target) {
        this.action = action;
        this.param = param == null ? new JSONObject() : param;
        this.activity = activity;
        this.target = target;
    }

    public String getAction() {
        return action;
    }

    public JSONObject getParam() {
        return param;
    }

    public Activity getActivity() {
        return activity;
    }

    public H5CoreNode getTarget() {
        return target;
    }

    public H5Page getH5page() {
        return target instanceof H5Page ? (H5Page) target : null;
    }

    public static class Builder {
        private String action;
        private H5CoreNode target;
        private JSONObject param;

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder target(H5CoreNode target) {
            this.target = target;
            return this;
        }

        public Builder param(JSONObject param) {
            this.param = param;
            return this;
        }

        public H5Event build() {
            Activity activity = target instanceof H5Page && ((H5Page) target).getContext().getContext() instanceof Activity
                    ? (Activity) ((H5Page) target).getContext().getContext() : null;
            return new H5Event(action, param, activity, target);
        }
    }
}
