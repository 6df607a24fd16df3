package com.alipay.mobile.framework.app;

import android.os.Bundle;

/**
 * Stand-in for the framework's mini-app with screens: it maps the context's calls onto the
 * lifecycle methods that the mini-app implements.
 */
public abstract class ActivityApplication extends MicroApplication {
    public abstract String getEntryClassName();

    protected abstract void onCreate(Bundle bundle);

    protected abstract void onStart();

    protected abstract void onRestart(Bundle bundle);

    protected abstract void onStop();

    protected abstract void onDestroy(Bundle bundle);

    @Override
    public void create(Bundle params) {
        onCreate(params);
    }

    @Override
    public void start() {
        onStart();
    }

    @Override
    public void restart(Bundle params) {
        onRestart(params);
    }

    @Override
    public void stop() {
        onStop();
    }

    @Override
    public void destroy(Bundle params) {
        onDestroy(params);
        getMicroApplicationContext().finishApp(this);
    }
}
