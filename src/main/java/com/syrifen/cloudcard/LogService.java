/*
 * A started service that runs logcat as a child process, writing this process's log lines to a
 * rotating file under the app's files directory, and kills that process when the service is
 * destroyed.
 */
package com.syrifen.cloudcard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import java.io.File;

/**
 * Outside production, keeps the app's own log in files/logs/logcat.txt while it runs.
 */
public class LogService extends Service {
    private static final String TAG = "LogService";
    private java.lang.Process logcat;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands keep the one running logcat; after a failed start the field
        // stays null, so the next start tries again.
        if (logcat == null) {
            File dir = new File(getFilesDir(), "logs");
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new java.io.IOException("can't make " + dir);
                }
                // --pid keeps only this process's lines; -r 1024 rotates the file at 1024 KB and
                // -n 4 keeps four rotated files.
                logcat = new ProcessBuilder("logcat", "--pid=" + Process.myPid(), "-f",
                        new File(dir, "logcat.txt").getPath(), "-r", "1024", "-n", "4").start();
            } catch (Exception e) {
                Log.w(TAG, "no log capture", e);
                stopSelf();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (logcat != null) {
            logcat.destroy();
            logcat = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
