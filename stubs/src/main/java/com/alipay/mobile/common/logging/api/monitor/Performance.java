package com.alipay.mobile.common.logging.api.monitor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's performance record: a sub type, three params and extra params.
 */
public class Performance {
    private String subType;
    private final String[] params = new String[3];
    private final Map<String, String> extParams = new LinkedHashMap<>();

    @Override
    public String toString() {
        return subType + " " + params[0] + "," + params[1] + "," + params[2] + " " + extParams;
    }

    public static class Builder {
        private final Performance performance = new Performance();

        public Builder setSubType(String subType) {
            performance.subType = subType;
            return this;
        }

        public Builder setParam1(String value) {
            performance.params[0] = value;
            return this;
        }

        public Builder setParam2(String value) {
            performance.params[1] = value;
            return this;
        }

        public Builder setParam3(String value) {
            performance.params[2] = value;
            return this;
        }

        public Builder addExtParam(String key, String value) {
            performance.extParams.put(key, value);
            return this;
        }

        public Performance build() {
            return performance;
        }
    }
}
