package com.alipay.pushsdk.rpc;

import android.content.Context;

import alipay.yunpushcore.rpc.ResultPbPB;

/**
 * Stand-in for the push gateway's vendor token report, kept on the device.
 */
public class REPORTER {
    public ResultPbPB report(Context context, String pushId, int vendorId, String vendorToken) {
        context.getSharedPreferences("push_report", Context.MODE_PRIVATE).edit()
                .putString(pushId, vendorId + ":" + vendorToken).apply();
        return new ResultPbPB(true, "0", "reported");
    }
}
