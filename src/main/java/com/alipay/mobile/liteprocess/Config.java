package com.alipay.mobile.liteprocess;

/**
 * Switches of the mini-app process: m turns class preloading on.
 */
public class Config {
    public static volatile boolean m = true;
}
