package com.alipay.mobile.quinox.startup;

import android.util.Log;

/**
 * Stand-in for the launcher framework's start-up crash guard: it counts crashes and logs what it
 * is told.
 */
public class StartupSafeguard {
    private static final StartupSafeguard INSTANCE = new StartupSafeguard();
    private int crashes;

    public static StartupSafeguard getInstance() {
        return INSTANCE;
    }

    public void stopOptHostClassLoader() {
        Log.w("StartupSafeguard", "host class loader optimisation stopped");
    }

    public synchronized void handleContinuousCrash(int kind, Throwable t) {
        crashes++;
        Log.w("StartupSafeguard", "crash " + crashes + " of kind " + kind, t);
    }

    public void handleCrashOnStartup() {
    }

    public void updateLaunchTimeWhenCrash() {
    }

    public synchronized int getCrashCount() {
        return crashes;
    }
}
