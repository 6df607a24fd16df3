package com.alipay.mobile.nebulaappproxy.remotedebug;

import android.util.Log;

/**
 * Stand-in for the H5 container's remote debugging of tiny apps: no remote debugger can be had.
 */
public class TinyAppRemoteDebugInterceptorImpl {
    private static final TinyAppRemoteDebugInterceptorImpl instance = new TinyAppRemoteDebugInterceptorImpl();

    public static TinyAppRemoteDebugInterceptorImpl getInstance() {
        return instance;
    }

    public void exitDebugModeExternally() {
        Log.d("RemoteDebug", "no remote debug session to exit");
    }
}
