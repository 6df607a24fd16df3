package com.alipay.android.phone.mobilecommon.dynamicrelease.processor;

/**
 * Stand-in for the dynamic release SDK's VM check: "art" or "dalvik" from java.vm.version.
 */
public class VmTypeUtil {
    public static String getVmType() {
        String version = System.getProperty("java.vm.version");
        return version != null && version.startsWith("1.") ? "dalvik" : "art";
    }
}
