package com.alipay.mobile.framework.app.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * Stand-in for the framework's helper of a screen that is not a framework screen: it tells the
 * framework which screen is on top, and whether the app runs in the background.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /** Whether no screen of the app is in the foreground. */
    public static boolean isBackgroundRunning() {
        android.app.ActivityManager.RunningAppProcessInfo info = new android.app.ActivityManager.RunningAppProcessInfo();
        android.app.ActivityManager.getMyMemoryState(info);
        return info.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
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
