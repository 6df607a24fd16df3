/*
 * Posts a short toast to the main thread through one shared main-looper Handler. It posts only for
 * an Activity that isn't finishing or for an Application context; any other context is silently
 * ignored.
 */
package com.selrovel.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LWAPINotification {

    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void show(String msg, Context context) {

        showIfValid(msg, context);

    }

    private static void showIfValid(String msg, Context context) {

        if ((context instanceof Activity && !((Activity) context).isFinishing()) || context instanceof Application)
            handler.post(new ToastRunnable(context, msg));

    }


}
