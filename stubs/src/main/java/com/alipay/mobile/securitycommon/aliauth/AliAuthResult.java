package com.alipay.mobile.securitycommon.aliauth;

/**
 * Stand-in for the result of a sign-in to a partner site.
 */
public class AliAuthResult {
    public boolean success;
    public String resultStatus;
    public String memo;
    public String sid;
    public String ecode;
    public String tbUserId;
    public String tbNick;
    public String noticeUrl;
    public String redirectUrl;
    public String statusAction;
    public String timeStamp;
}
