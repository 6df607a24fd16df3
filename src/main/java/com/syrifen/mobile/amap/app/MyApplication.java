/*
 * Acts as a micro-application entry that keeps the bundle it receives at creation and opens
 * MapActivity each time it starts or restarts. The saved bundle's entries become the activity's
 * intent extras, so callers pass map options such as coordinates and marker JSON through it.
 */
package com.syrifen.mobile.amap.app;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.mobile.framework.app.ActivityApplication;
import com.syrifen.mobile.amap.ui.MapActivity;

public class MyApplication extends ActivityApplication {

    /**
     * Set only in onCreate; later starts and restarts reuse this same bundle.
     */
    private Bundle savedArgs;

    @Override
    public String getEntryClassName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        savedArgs = bundle;
    }

    @Override
    protected void onStart() {
        launchMapActivity(savedArgs);
    }

    @Override
    protected void onStop() {

    }

    @Override
    protected void onRestart(Bundle bundle) {
        // The bundle handed to onRestart is ignored, so a restart shows the map with the arguments
        // from the first creation.
        launchMapActivity(savedArgs);
    }

    @Override
    protected void onDestroy(Bundle bundle) {
    }


    private Intent createMapIntent(Bundle bundle) {
        // The intent is built on the base context behind the application context. Extras are
        // copied only for a non-null bundle; with none, MapActivity falls back to zoom 18, no
        // centre and no markers.
        Intent intent = new Intent(getMicroApplicationContext().getApplicationContext().getBaseContext(), MapActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    private void launchMapActivity(Bundle bundle) {
        Intent intent = this.createMapIntent(bundle);
        getMicroApplicationContext().startActivity(MyApplication.this, intent);
    }
}
