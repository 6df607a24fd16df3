package com.alipay.pushsdk.content;

import android.util.Log;

/**
 * Stand-in for the push SDK's message feedback, logged.
 */
public class AliPushRcvServiceReporter {
    public static void reportPushOpen(String msgId, String url) {
        Log.i("PushReporter", "open " + msgId + " " + url);
    }

    public static void reportPushArrived(String msgId, String url) {
        Log.i("PushReporter", "arrived " + msgId + " " + url);
    }

    public static void reportPushIgnored(String msgId, String url) {
        Log.i("PushReporter", "ignored " + msgId + " " + url);
    }
}
