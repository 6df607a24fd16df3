package com.alipay.pushsdk.rpc;

import android.content.Context;

import alipay.yunpushcore.rpc.ResultPbPB;

/**
 * Stand-in for the push gateway's user binding: the gateway can't be had, so the binding of a
 * user to a push token is kept on the device.
 */
public class BIND {
    public ResultPbPB bind(Context context, String userId, String token) {
        context.getSharedPreferences("push_bind", Context.MODE_PRIVATE).edit().putString(token, userId).apply();
        return new ResultPbPB(true, "0", "bound");
    }

    public ResultPbPB unBind(Context context, String userId, String token) {
        context.getSharedPreferences("push_bind", Context.MODE_PRIVATE).edit().remove(token).apply();
        return new ResultPbPB(true, "0", "unbound");
    }
}
