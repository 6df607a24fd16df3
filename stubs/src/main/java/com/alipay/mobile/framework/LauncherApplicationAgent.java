package com.alipay.mobile.framework;

import android.app.Application;

/**
 * Stand-in for the launcher framework's application agent: the app's agent extends it, and the
 * stand-in LauncherApplication builds it and calls preInit and postInit.
 */
public class LauncherApplicationAgent {
    private static LauncherApplicationAgent instance;
    private final Application application;
    private final MicroApplicationContext microApplicationContext;

    public LauncherApplicationAgent(Application application, Object bundleContext) {
        this.application = application;
        this.microApplicationContext = new MicroApplicationContext(application);
        instance = this;
    }

    public static LauncherApplicationAgent getInstance() {
        return instance;
    }

    public Application getApplicationContext() {
        return application;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }

    public void preInit() {
    }

    public void postInit() {
    }
}
