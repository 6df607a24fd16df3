package com.alipay.mobile.nebula.appcenter.model;

/**
 * Stand-in for the H5 container's app package record.
 */
public class AppInfo {
    public String nbl_id;
}
