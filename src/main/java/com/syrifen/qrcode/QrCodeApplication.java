/*
 * Runs a micro-application that logs each lifecycle callback and keeps the bundle from creation.
 * Only onRestart passes that stored bundle on, to dispatch; getEntryClassName returns null.
 */
package com.syrifen.qrcode;

import android.os.Bundle;
import android.util.Log;

import com.alipay.mobile.framework.app.ActivityApplication;

public class QrCodeApplication extends ActivityApplication {
    public String TAG = "QrCodeApplication";
    /**
     * Set only in onCreate.
     */
    private Bundle inArgs;
    @Override
    protected void onCreate(Bundle bundle) {
        Log.v(TAG, "onCreate");
        inArgs = bundle;
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
    }

    @Override
    protected void onRestart(Bundle bundle) {
        Log.v(TAG, "onRestart");
        // Uses the bundle from onCreate, not the one passed to onRestart.
        dispatch(inArgs);
    }

    @Override
    protected void onDestroy(Bundle bundle) {
        Log.v(TAG, "onDestroy");
    }


    @Override
    public String getEntryClassName() {
        Log.v(TAG, "getEntryClassName");
        return null;
    }

    private void dispatch(Bundle saveArgs) {
    }


}
