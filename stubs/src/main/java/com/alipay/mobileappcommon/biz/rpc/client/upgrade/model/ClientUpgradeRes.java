package com.alipay.mobileappcommon.biz.rpc.client.upgrade.model;

/**
 * Stand-in for the upgrade check's answer: the status (201 none, 202 optional, 203 forced), the
 * new version, its notes and where to download it.
 */
public class ClientUpgradeRes {
    public int resultStatus;
    public String upgradeVersion;
    public String guideMemo;
    public String downloadURL;
}
