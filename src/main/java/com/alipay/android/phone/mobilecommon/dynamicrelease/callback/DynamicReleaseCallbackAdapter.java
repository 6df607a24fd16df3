/*
 * Bridges the AIDL callback stub to a local DynamicReleaseCallback. When the release service calls
 * back through the binder, each of the six stub methods is relayed to the delegate method with the
 * same name. A null delegate turns every call into a no-op. Any Throwable from the delegate is
 * logged as a warning instead of escaping the stub method.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.callback;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback$Stub;
import com.alipay.mobile.quinox.utils.TraceLogger;

public final class DynamicReleaseCallbackAdapter extends IDynamicReleaseCallback$Stub {
    /**
     * The constructor does not reject null, which is why every method checks it.
     */
    private final DynamicReleaseCallback delegate;
    public DynamicReleaseCallbackAdapter(DynamicReleaseCallback delegate){
        this.delegate = delegate;
    }

    @Override
    public final void onCancelled() {
        if (delegate != null) {
            try {
                delegate.onCancelled();
            } catch (Throwable thr) {
                // The exception is swallowed so that a listener error never propagates out of the
                // binder callback.
                TraceLogger.w("DynamicRelease", thr);
            }
        }
    }


    @Override
    public final void onPreExecute() {
        if (delegate != null) {
            try {
                delegate.onPreExecute();
            } catch (Throwable thr) {
                TraceLogger.w("DynamicRelease", thr);
            }
        }
    }

    @Override
    public final void onPostExecute() {
        if (delegate != null) {
            try {
                delegate.onPostExecute();
            } catch (Throwable thr) {
                TraceLogger.w("DynamicRelease", thr);
            }
        }
    }

    @Override
    public final void onProgressUpdate(double progress) {
        if (delegate != null) {
            try {
                // The progress value crosses the binder as a double and is handed on as is.
                delegate.onProgressUpdate(progress);
            } catch (Throwable thr) {
                TraceLogger.w("DynamicRelease", thr);
            }
        }
    }

    @Override
    public final void onFailed(int code, String message) {
        if (delegate != null) {
            try {
                // The code and message are relayed unchanged; the base DynamicReleaseCallback
                // forwards them to its TransportCallback with a null request.
                delegate.onFailed(code, message);
            } catch (Throwable thr) {
                TraceLogger.w("DynamicRelease", thr);
            }
        }
    }

    @Override
    public final void onFinish() {
        if (delegate != null) {
            try {
                // Relayed here, although DynamicReleaseCallback itself does not forward onFinish
                // to its TransportCallback.
                delegate.onFinish();
            } catch (Throwable thr) {
                TraceLogger.w("DynamicRelease", thr);
            }
        }
    }
}
