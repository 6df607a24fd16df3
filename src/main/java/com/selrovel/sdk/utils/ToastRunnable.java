/*
 * Holds the context and message so the toast is built on whichever thread runs it;
 * LWAPINotification posts it to the main looper.
 */
package com.selrovel.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast when run.
 */
final class ToastRunnable implements Runnable {
    private final String message;
    private final Context context;
    private final int duration;

    ToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
        this.duration = Toast.LENGTH_SHORT;
    }

    @Override
    public final void run() {
        Toast.makeText(this.context, this.message, this.duration).show();
    }
}
