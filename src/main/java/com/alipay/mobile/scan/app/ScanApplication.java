/*
 * Starts the scan capture screen and hands it the micro-application's launch arguments. onCreate
 * keeps the bundle, and onStart and onRestart both pass the kept bundle to dispatch. dispatch
 * builds an intent for ToolsCaptureActivity from the base context, copies the bundle into the
 * intent's extras, and starts it through the micro-application context.
 */
package com.alipay.mobile.scan.app;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.mobile.framework.app.ActivityApplication;
import com.alipay.mobile.scan.as.tool.ToolsCaptureActivity;

public class ScanApplication extends ActivityApplication {

    /**
     * Last launch arguments; they are set by onCreate and replaced by onRestart only when it
     * receives a non-null bundle.
     */
    private Bundle inArgs;

    @Override
    public String getEntryClassName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        inArgs = bundle;
    }

    @Override
    protected void onStart() {
        dispatch(inArgs);
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onRestart(Bundle bundle) {
        // Uses the restart bundle when one is given, otherwise the last launch arguments.
        if (bundle != null) {
            inArgs = bundle;
        }
        dispatch(inArgs);
    }

    private void dispatch(Bundle bundle) {
        Intent intent = getScanIntent(bundle);
        getMicroApplicationContext().startActivity(this, intent);
    }

    private Intent getScanIntent(Bundle extra) {
        Intent intent = new Intent(getMicroApplicationContext().getApplicationContext().getBaseContext(), ToolsCaptureActivity.class);
        // A null bundle still starts the activity, just with no extras.
        if (extra != null) {
            intent.putExtras(extra);
        }
        return intent;
    }

}
