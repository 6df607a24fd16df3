/*
 * Reports a page view to the tracker on every activity resume, keyed by the activity's simple
 * class name with null as the second argument. Every other lifecycle callback is empty, so
 * creation, pauses, stops and destruction report nothing.
 */
package com.syrifen.trackerlib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Records a page view each time a screen comes to the front.
 */
class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final Tracker tracker;

    ActivityLifecycleCallbacks(Tracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume also fires when a screen returns from behind another one, so a single screen can
        // report several page views in one run.
        tracker.pagePv(activity.getClass().getSimpleName(), null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
