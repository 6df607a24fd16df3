package com.alipay.mobile.nebula.appcenter.api;

import com.alipay.mobile.nebula.callback.H5UpdateAppCallback;

import java.util.Map;

/**
 * Stand-in for the H5 container's app update request: the apps and versions to update, and how.
 */
public class H5UpdateAppParam {
    public Map<String, String> appMap;
    public H5UpdateAppCallback updateCallback;
    public boolean fromWholeNetwork;
    public boolean forceRpc;
    public boolean downLoadAmr;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final H5UpdateAppParam param = new H5UpdateAppParam();

        public Builder setAppMap(Map<String, String> appMap) {
            param.appMap = appMap;
            return this;
        }

        public Builder setUpdateCallback(H5UpdateAppCallback callback) {
            param.updateCallback = callback;
            return this;
        }

        public Builder setFromWholeNetwork(boolean fromWholeNetwork) {
            param.fromWholeNetwork = fromWholeNetwork;
            return this;
        }

        public Builder setForceRpc(boolean forceRpc) {
            param.forceRpc = forceRpc;
            return this;
        }

        public Builder setDownLoadAmr(boolean downLoadAmr) {
            param.downLoadAmr = downLoadAmr;
            return this;
        }

        public H5UpdateAppParam build() {
            return param;
        }
    }
}
