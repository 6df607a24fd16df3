package com.alipay.mobile.framework.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Stand-in for the framework's helper of a screen that is not a framework screen: it tells the
 * framework which screen is on top.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onStart() {
    }

    public void onResume() {
        LauncherApplicationAgent.getInstance().getMicroApplicationContext().setTopActivity(activity);
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
