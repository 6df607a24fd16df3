package com.alipay.mobile.liteprocess;

import android.app.Application;
import android.os.Build;
import android.util.Log;

/**
 * Stand-in for the framework's lite processes, in which tiny apps run (":lite1", ":lite2"...): this
 * container runs its pages in the app's own process, so there is none to stop.
 */
public class LiteProcessApi {
    /** The number of the lite process this is, 0 outside one. */
    public static int getLpid() {
        String name = Build.VERSION.SDK_INT >= 28 ? Application.getProcessName() : null;
        int at = name == null ? -1 : name.lastIndexOf(":lite");
        try {
            return at < 0 ? 0 : Integer.parseInt(name.substring(at + 5));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void stopLiteProcessByAppIdInServer(String appId) {
        Log.d("LiteProcessApi", "no lite process runs " + appId);
    }

    public interface LiteClient {
        void onClientDestory();
    }
}
