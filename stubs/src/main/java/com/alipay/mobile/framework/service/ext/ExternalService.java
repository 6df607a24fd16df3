package com.alipay.mobile.framework.service.ext;

import android.os.Bundle;

import com.alipay.mobile.framework.MicroContent;

/**
 * Stand-in for the framework's service base: the context creates a registered service and hands
 * itself to it.
 */
public abstract class ExternalService extends MicroContent {
    @Override
    public void attachContext(com.alipay.mobile.framework.MicroApplicationContext context) {
        super.attachContext(context);
        onCreate(null);
    }

    protected abstract void onCreate(Bundle bundle);

    protected abstract void onDestroy(Bundle bundle);
}
