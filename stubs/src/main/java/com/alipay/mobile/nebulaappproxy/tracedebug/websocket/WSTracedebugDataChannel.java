package com.alipay.mobile.nebulaappproxy.tracedebug.websocket;

import android.net.Uri;

import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulaappproxy.remotedebug.AbstractDataChannel;

/**
 * Stand-in for the trace debugger's WebSocket channel to the PC: the debugger's server can't be had,
 * so connecting reports an error and nothing is sent.
 */
public class WSTracedebugDataChannel extends AbstractDataChannel {
    private String channelId;

    public void connect(final String url, H5Event event) {
        channelId = Uri.parse(url).getLastPathSegment();
        H5Utils.runNotOnMain("IO", new Runnable() {
            @Override
            public void run() {
                listener.onConnectError(channelId, 1, "no trace debugger server for " + url);
            }
        });
    }

    public boolean isConnected() {
        return false;
    }

    public void send(String message) {
        throw new IllegalStateException("trace debug channel not connected");
    }

    public void close(int code, String reason) {
        listener.onConnectClosed(channelId);
    }
}
