/*
 * Maps string codes to scan types; getType returns SCAN_MA for null or unmatched input, never
 * null, and toBqcScanType always yields "MA".
 */
package com.alipay.mobile.scan.ui;

import android.text.TextUtils;

public enum ScanType {
    SCAN_MA("MA");

    private String value;

    ScanType(String value) {
        this.value = value;
    }

    public static ScanType getType(String value) {
        for (ScanType type : values()) {
            if (TextUtils.equals(type.value, value)) {
                return type;
            }
        }
        return SCAN_MA;
    }

    public String toBqcScanType() {
        switch (this) {
            default:
                return "MA";
        }
    }
}
