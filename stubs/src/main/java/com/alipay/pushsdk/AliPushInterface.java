package com.alipay.pushsdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Stand-in for the push SDK's entry: it keeps the app id and makes the default notification
 * channel; the push gateway itself can't be had, so no message arrives from it.
 */
public class AliPushInterface {
    public static final String DEFAULT_CHANNEL = "mpaas_push_default";
    private static String appId;

    public static void init(Context context, String id) {
        appId = id;
        Log.i("AliPushInterface", "push init for " + id);
    }

    public static String getAppId() {
        return appId;
    }

    public static void setOppoAppInfo(Context context, String appKey, String appSecret) {
    }

    public static void createDefaultNotificationChannel(Context context, String name, String description) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public static void showDefaultMsg(Context context) {
    }
}
