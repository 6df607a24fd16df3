package com.alipay.mobile.framework;

/**
 * Stand-in for the framework's base of apps and services: what the context hands itself to.
 */
public abstract class MicroContent {
    private MicroApplicationContext context;

    public void attachContext(MicroApplicationContext context) {
        this.context = context;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return context != null ? context : LauncherApplicationAgent.getInstance().getMicroApplicationContext();
    }
}
