package com.alipay.mobile.nebulaappproxy.ipc;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * Stand-in for the H5 container's cross-process calls: this container runs its pages in the app's
 * own process, which is the main one, so a task for the main process runs here.
 */
public class TinyAppIpcUtils {
    public static boolean isLiteProcess() {
        return H5Utils.isInTinyProcess();
    }

    public static void runOnMainProcess(final TinyAppIpcTask task) {
        H5Utils.runNotOnMain("IO", new Runnable() {
            @Override
            public void run() {
                JSONObject result = task.run(task.param);
                if (task.callback != null) {
                    task.callback.callback(result);
                }
            }
        });
    }
}
