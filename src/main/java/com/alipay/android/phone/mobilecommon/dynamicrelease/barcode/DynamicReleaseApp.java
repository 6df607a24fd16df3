/*
 * A micro-application that forwards its launch bundle to DynamicReleaseRequestService as an
 * "action.dynamic.release.barcode" intent and then destroys itself. onCreate stores the bundle and
 * onStart sends that stored copy, so the extras reach the service only if onCreate ran first.
 * onRestart sends the bundle it is given instead.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.barcode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.phone.mobilecommon.dynamicrelease.DynamicReleaseRequestService;
import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.quinox.utils.TraceLogger;

public class DynamicReleaseApp extends ActivityApplication {
    public static final String APP_ID = "21000001";
    @Override
    protected void onCreate(Bundle bundle) {
        // Kept only until onStart, which passes it to startReleaseService.
        savedState = bundle;
    }

    @Override
    protected void onStart() {
        startReleaseService(savedState);
    }

    @Override
    protected void onStop() {

    }

    @Override
    protected void onRestart(Bundle bundle) {
        // Uses the restart bundle, not the one saved in onCreate.
        startReleaseService(bundle);
    }

    @Override
    protected void onDestroy(Bundle bundle) {

    }

    @Override
    public String getEntryClassName() {
        return null;
    }

    /**
     * Targets the service by explicit component, so the action string is carried in the intent but
     * does not pick the receiver.
     */
    private void startReleaseService(Bundle bundle) {
        Context context = getMicroApplicationContext().getApplicationContext();
        Intent intent = new Intent("action.dynamic.release.barcode");
        ComponentName componentName = new ComponentName(context, DynamicReleaseRequestService.class);
        intent.setComponent(componentName);
        intent.putExtras(bundle);
        try {
            context.startService(intent);
        } catch (Throwable thr) {
            TraceLogger.e("DynamicRelease", thr);
        } finally {
            // Runs in finally, so the app tears itself down whether startService succeeded or
            // threw.
            this.destroy(null);
        }
    }
    private Bundle savedState;
}
