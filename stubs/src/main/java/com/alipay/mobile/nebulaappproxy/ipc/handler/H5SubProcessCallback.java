package com.alipay.mobile.nebulaappproxy.ipc.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Stand-in for the H5 container's handling of answers from the main process: no lite process runs beside this one, so each is logged.
 */
public class H5SubProcessCallback implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        Log.d("H5SubProcessCallback", "no lite process for message " + msg.what);
        return false;
    }
}
