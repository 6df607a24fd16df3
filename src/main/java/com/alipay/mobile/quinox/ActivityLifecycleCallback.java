/*
 * Keeps static counts of created, started and resumed activities from the Application lifecycle
 * callbacks and answers foreground and background queries from them. When the started count drops
 * to zero, it reflectively calls a no-argument onBackground method on the object registered
 * through setBackgroundCallback. When the created count drops to zero or below, it asks
 * SharedPrefLagFix to wait for pending work.
 */
package com.alipay.mobile.quinox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.alipay.mobile.quinox.utils.SharedPrefLagFix;
import com.alipay.mobile.quinox.utils.TraceLogger;

import java.lang.reflect.Method;

/**
 * Tracks started / resumed activities and provides API to judge whether the application is in foreground or background.
 */
@TargetApi(14)
public class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    private static int                      startedCount   = 0;
    private static int                      resumedCount   = 0;

    private static Method backgroundMethod;

    private static Object backgroundCallback;

    /**
     * Activities created minus destroyed. Reaching zero or below triggers the SharedPrefLagFix
     * wait in onActivityDestroyed.
     */
    public static int sAlive = 0;

    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        sAlive++;
    }

    public void onActivityDestroyed(Activity a) {
        sAlive--;
        if (sAlive <= 0) {
            // 当所有的Actviity都destroy，则尝试去强制同步
            SharedPrefLagFix.waitToFinish();
        }
    }

    /**
     * Set by the first resume and never cleared here, so it records whether any activity has
     * resumed in this process.
     */
    public static boolean didOnResumeBefore = false;

    public void onActivityResumed(Activity a) {
        resumedCount++;
        didOnResumeBefore = true;
    }

    public void onActivityPaused(Activity a) {
        resumedCount--;
    }

    public void onActivitySaveInstanceState(Activity a, Bundle outState) {

    }

    public void onActivityStarted(Activity a) {
        startedCount++;
    }

    public void onActivityStopped(Activity a) {
        startedCount--;
        // Only the transition to exactly zero fires the callback. For example, two started
        // activities stopping give 2, then 1, then 0, so the callback runs once.
        if (startedCount == 0) {
            TraceLogger.w("ActivityLifecycleCallback", "application is being background");
            // 切后台，执行回调
            if (backgroundCallback != null && backgroundMethod != null) {
                try {
                    backgroundMethod.invoke(backgroundCallback);
                } catch (Throwable e) {
                    TraceLogger.w("ActivityLifecycleCallback", e);
                }
            }
        }
        // Runs on every stop, not only on the last one.
        SharedPrefLagFix.timeWait();
    }

    public static boolean isApplicationInForeground() {
        // Foreground means at least one activity lies between onResume and onPause. Below API 14
        // these callbacks don't exist, so both queries return false.
        return Build.VERSION.SDK_INT >= 14 && resumedCount > 0;
    }

    public static boolean isApplicationInBackground() {
        // Also true before any activity has started, because the count starts at zero.
        return Build.VERSION.SDK_INT >= 14 && startedCount == 0;
    }

    public static void setBackgroundCallback(Object callbackObject) {
        if (callbackObject != null) {
            backgroundCallback = callbackObject;
            try {
                // getDeclaredMethod sees only methods declared on the object's own class, so an
                // inherited onBackground is not found. On failure the method is set to null and no
                // callback fires.
                backgroundMethod = backgroundCallback.getClass().getDeclaredMethod("onBackground");
                backgroundMethod.setAccessible(true);
            } catch (Throwable e) {
                backgroundMethod = null;
                TraceLogger.w("ActivityLifecycleCallback", e);
            }
        } else {
            backgroundCallback = null;
            backgroundMethod = null;
        }
    }
}
