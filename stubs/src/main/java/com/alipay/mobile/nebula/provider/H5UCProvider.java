package com.alipay.mobile.nebula.provider;

/**
 * Stand-in for the H5 container's UC web core provider.
 */
public interface H5UCProvider {
    boolean enableUCCorePreheadInit();
}
