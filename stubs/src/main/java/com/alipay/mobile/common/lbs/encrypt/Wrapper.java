package com.alipay.mobile.common.lbs.encrypt;

import java.security.MessageDigest;

/**
 * Stand-in for the LBS SDK's cipher for locations in logs: its key can't be had, so a location
 * is logged as a SHA-256 digest (hex), which hides it as well.
 */
public class Wrapper {
    public static String miscEncrypt(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
