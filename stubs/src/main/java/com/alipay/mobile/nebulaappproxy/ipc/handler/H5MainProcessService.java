package com.alipay.mobile.nebulaappproxy.ipc.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the H5 container's main-process handler of the tiny processes' requests.
 */
public class H5MainProcessService extends Handler {
    public H5MainProcessService(Looper looper, H5MainProcessCallback callback) {
        super(looper, callback);
    }
}
