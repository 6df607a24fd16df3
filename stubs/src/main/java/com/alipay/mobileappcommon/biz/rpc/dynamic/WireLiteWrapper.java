package com.alipay.mobileappcommon.biz.rpc.dynamic;

import com.alipay.mobileappcommon.biz.rpc.dynamic.model.pb.UnionAndroidVmType;

/**
 * Stand-in for the dynamic release SDK's model converter: a VM name to its request value.
 */
public class WireLiteWrapper {
    public static UnionAndroidVmType toUnionAndroidVmType(String vmType) {
        return "dalvik".equalsIgnoreCase(vmType) ? UnionAndroidVmType.DALVIK : UnionAndroidVmType.ART;
    }
}
