package com.alipay.mobile.framework;

/**
 * Stand-in for the framework's base of apps and services: they reach the process's current
 * framework context.
 */
public abstract class MicroContent {
    public void attachContext(MicroApplicationContext context) {
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext();
    }
}
