/*
 * Relays release progress events to an optional TransportCallback. When built with the no-arg
 * constructor, every method here does nothing unless a subclass overrides it. Each forwarding
 * method passes null where TransportCallback expects the request, and logs and swallows anything
 * the delegate throws, so a failing listener never reaches the caller.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.callback;

import com.alipay.mobile.common.transport.TransportCallback;
import com.alipay.mobile.quinox.utils.TraceLogger;

public class DynamicReleaseCallback {
    @Deprecated
    private TransportCallback delegate;
    public DynamicReleaseCallback(){
    }

    @Deprecated
    public DynamicReleaseCallback(TransportCallback delegate){
        this.delegate = delegate;
    }

    public void onCancelled() {
        if (delegate != null) {
            try {
                delegate.onCancelled(null);
            } catch (Throwable thr) {
                TraceLogger.w("DynamicRelease", thr);
            }
        }
    }

    public void onPreExecute() {
        if (delegate != null) {
            try {
                delegate.onPreExecute(null);
            } catch (Throwable thr) {
                TraceLogger.w("DynamicRelease", thr);
            }
        }
    }

    public void onPostExecute() {
        if (delegate != null) {
            try {
                // Both the request and the response are null, so the delegate learns only that
                // execution ended, with no result attached.
                delegate.onPostExecute(null, null);
            } catch (Throwable thr) {
                TraceLogger.w("DynamicRelease", thr);
            }
        }
    }

    public void onProgressUpdate(double progress) {
        if (delegate != null) {
            try {
                // The progress value is passed through unchanged; no range is checked here.
                delegate.onProgressUpdate(null, progress);
            } catch (Throwable thr) {
                TraceLogger.w("DynamicRelease", thr);
            }
        }
    }

    public void onFailed(int code, String message) {
        if (delegate != null) {
            try {
                delegate.onFailed(null, code, message);
            } catch (Throwable thr) {
                TraceLogger.w("DynamicRelease", thr);
            }
        }
    }

    /**
     * Has no TransportCallback counterpart, so it is never forwarded to the delegate and does
     * nothing unless overridden.
     */
    public void onFinish(){
    }
}
