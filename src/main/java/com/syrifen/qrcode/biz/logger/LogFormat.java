/*
 * Immutable settings made by a Builder. build copies the builder's values into final fields, which
 * FormattedLogAdapter reads directly from the same package.
 */
package com.syrifen.qrcode.biz.logger;

/**
 * How FormattedLogAdapter writes a line: its tag, and whether it names the thread and the
 * calling methods.
 */
public class LogFormat {
    final boolean showThreadInfo;
    final int methodCount;
    /**
     * Number of frames to skip past the first caller outside the logger package.
     */
    final int methodOffset;
    final String tag;

    private LogFormat(Builder builder) {
        showThreadInfo = builder.showThreadInfo;
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Defaults: thread name shown, two calling methods, no extra offset, tag QR_CODE.
         */
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private int methodOffset;
        private String tag = "QR_CODE";

        public Builder showThreadInfo(boolean show) {
            showThreadInfo = show;
            return this;
        }

        public Builder methodCount(int count) {
            methodCount = count;
            return this;
        }

        public Builder methodOffset(int offset) {
            methodOffset = offset;
            return this;
        }

        public Builder tag(String value) {
            tag = value;
            return this;
        }

        /**
         * Each build takes a copy, so changing the builder later leaves earlier formats as they
         * were.
         */
        public LogFormat build() {
            return new LogFormat(this);
        }
    }
}
