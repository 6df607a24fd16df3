/*
 * Runs on its own thread after a successful native patch. It sleeps three minutes, then stores
 * SUCESS_DELAY as the patch result unless that value is already stored. If the sleep is
 * interrupted, the interruption is logged and the check runs at once.
 */
package com.galnovex;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * Marks the patch as confirmed once the process has survived three minutes.
 */
final class DelayedCheckTask implements Runnable {
    final Context context;
    final String prefsKey;

    DelayedCheckTask(Context context, String prefsKey) {
        this.context = context;
        this.prefsKey = prefsKey;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(TimeUnit.MINUTES.toMillis(3));
        } catch (Throwable ex) {
            GalnoVex.logInfo("sleep interrupted");
        }

        int rs = GalnoVex.getLastPatchResult(context, prefsKey);
        if (GalnoVex.PATCH_RESULT_SUCESS_DELAY != rs) {
            GalnoVex.savePatchResult(context, prefsKey, GalnoVex.PATCH_RESULT_SUCESS_DELAY);
        }
    }
}
