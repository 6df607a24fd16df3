package com.alipay.mobile.nebulaappproxy.ipc.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the H5 container's tiny-process handler of the main process's answers.
 */
public class H5SubProcessClient extends Handler {
    public H5SubProcessClient(Looper looper, H5SubProcessCallback callback) {
        super(looper, callback);
    }
}
