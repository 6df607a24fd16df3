/*
 * Watches RPC response headers for a non-empty "Server-Time" value. When one arrives, it stores
 * that value in the "social_card_t" preferences as ctoken, together with the device's
 * elapsed-realtime clock as ntoken. The two values are written in one apply, so they are stored
 * together.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.nebula;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.rpc.RpcHeader;
import com.alipay.mobile.common.rpc.RpcHeaderListener;

final class ServerTimeHeaderListener implements RpcHeaderListener {
    final NebulaCenterOperator operator;
    ServerTimeHeaderListener(NebulaCenterOperator operator){
        this.operator = operator;
    }

    @Override
    public final void onRpcHeaderUpdateEvent(RpcHeader rpcHeader) {
        try {
            // Without a header object there is nothing to read, so nothing is written.
            if (rpcHeader == null || rpcHeader.httpUrlHeader == null) {
                return;
            }
            String time = rpcHeader.httpUrlHeader.getHead("Server-Time");
            if (!TextUtils.isEmpty(time)) {
                LoggerFactory.getTraceLogger().info("DynamicRelease", "DynamicReleaseLauncher rpc time: " + time);
                // MODE_MULTI_PROCESS makes other processes reload the file when they open these
                // preferences.
                SharedPreferences share = operator.context.getSharedPreferences("social_card_t", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = share.edit();
                editor.putString("ctoken", time);
                // elapsedRealtime is milliseconds since boot and is not affected by wall-clock
                // changes. It is stored as a decimal string, for example "123456789".
                editor.putString("ntoken", "" + SystemClock.elapsedRealtime());
                editor.apply();
            }
        } catch (Exception e) {
            // Only Exception is caught, so errors are logged as warnings and the RPC response
            // handling continues.
            LoggerFactory.getTraceLogger().warn("DynamicRelease", e);
        }
    }
}
