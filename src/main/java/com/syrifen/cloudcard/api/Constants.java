/*
 * Shared constants: a not-deleted timestamp marker, use/not-use flags 1 and 2, activity codes 1
 * and 2, user id "0" for no login, and app category and type names.
 */
package com.syrifen.cloudcard.api;

public class Constants {

    public static final Long GMT_NOT_DELETED = 0L;
    public static final Integer USE = 1;
    public static final Integer NOT_USE = 2;

    public static final int ACTIVITY_HOME = 1;

    /**
     * Derived from ACTIVITY_HOME, so it equals 2.
     */
    public static final int ACTIVITY_APP_MORE = ACTIVITY_HOME+1;

    static public final String NOT_LOGIN_USER_ID = "0";
    public static final String APP_NFC_RECHARGE = "17747724";
    public static final String APP_MORE = "APP_MORE";
    public static final String APP_SEARCH = "app_search";
    public static final String APP_NOTICE = "notice";
    public static final String APP_TABLE = "app_table";
    public static final String APP_PUBLIC = "PUBLIC";
    public static final String APP_HOT = "HOT";
    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_H5APP = "h5app";
    public static final String TYPE_H5 = "h5";
    public static final String TYPE_BALANCE = "4";
}
