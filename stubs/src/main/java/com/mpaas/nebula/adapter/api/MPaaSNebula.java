package com.mpaas.nebula.adapter.api;

import com.alipay.mobile.nebula.appcenter.util.H5AppInstallStep;

/**
 * Stand-in for the H5 container's offline-package manager: the stand-in's mini-apps are loaded
 * from their url, so each one is ready at once and there is nothing to update.
 */
public class MPaaSNebula {
    private static final MPaaSNebula INSTANCE = new MPaaSNebula();

    public static MPaaSNebula getInstance() {
        return INSTANCE;
    }

    public void ensureApp(String appId, NebulaAppReady callback) {
        callback.prepare(H5AppInstallStep.DONE, appId);
        callback.onReady(appId, true);
        callback.onResult(true, false);
    }

    public void startUpdateAllApp(NebulaAppReady callback) {
        callback.onResult(true, false);
    }

    public interface NebulaAppReady {
        void onReady(String appId, boolean ready);

        void prepare(H5AppInstallStep step, String msg);

        void onResult(boolean success, boolean isLimit);
    }
}
