package com.alipay.mobile.antui.utils;

/**
 * Stand-in for the antui toast kinds.
 */
public class PublicResources {
    public static final int Toast_OK = 0;
    public static final int Toast_False = 1;
    public static final int Toast_Warn = 2;
}
