package com.alipay.android.phone.mobilecommon.dynamicrelease.processor;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the dynamic release SDK's CPU check: the ABIs the device supports.
 */
public class CpuInstructionUtil {
    public static List<String> getCpuInstructionList() {
        return Arrays.asList(Build.SUPPORTED_ABIS);
    }
}
