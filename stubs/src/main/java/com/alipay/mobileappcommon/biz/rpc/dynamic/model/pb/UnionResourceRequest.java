package com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb;

import java.util.List;

/**
 * Stand-in for the dynamic release request: the client, its device and the resources it holds.
 */
public class UnionResourceRequest {
    public UnionPlatformType platform;
    public String productId;
    public String productVersion;
    public String releaseVersion;
    public String utdid;
    public String clientId;
    public String phoneBrand;
    public String phoneModel;
    public UnionAndroidVmType vmType;
    public String channel;
    public String apiLevel;
    public String netType;
    public String uid;
    public List<String> cpuInstructionList;
    public String manufacturer;
    public String extraInfo;
    public List<UnionResourceParam> resourceParam;
    public String osVersion;

    @Override
    public String toString() {
        return "UnionResourceRequest{" + productId + " " + productVersion + " " + platform + " " + resourceParam + "}";
    }
}
