package com.alipay.mobile.nebulaappproxy.remotedebug;

/**
 * Stand-in for the H5 container's channel to a PC debugger, and what it tells its listener.
 */
public abstract class AbstractDataChannel {
    protected DataStatusChangedListener listener;

    public void setDataStatusChangedListener(DataStatusChangedListener listener) {
        this.listener = listener;
    }

    public interface DataStatusChangedListener {
        void onConnectSuccess(String channelId);

        void onConnectClosed(String channelId);

        void onConnectError(String channelId, int errorCode, String reason);

        void recv(String data);

        void recv(byte[] data);
    }
}
