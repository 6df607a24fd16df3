package com.alipay.mobile.framework;

import android.app.Activity;

/**
 * Stand-in for the launcher framework's activity agent, which the launcher activity builds and
 * calls.
 */
public class LauncherActivityAgent {
    public void preInit(Activity activity) {
    }

    public void postInit(Activity activity) {
    }
}
