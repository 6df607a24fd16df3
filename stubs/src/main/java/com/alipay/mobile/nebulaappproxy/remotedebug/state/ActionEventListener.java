package com.alipay.mobile.nebulaappproxy.remotedebug.state;

/**
 * Stand-in for the H5 container's debugger actions.
 */
public interface ActionEventListener {
    void onExit();
}
