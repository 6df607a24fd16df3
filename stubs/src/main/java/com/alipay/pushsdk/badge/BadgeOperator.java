package com.alipay.pushsdk.badge;

import android.content.Context;

/**
 * Stand-in for the push SDK's launcher badge: launchers' badge APIs differ by maker, so the number
 * is kept in preferences.
 */
public class BadgeOperator {
    public static void setBadgeNumber(Context context, int number, String activityClass) {
        context.getSharedPreferences("push_badge", Context.MODE_PRIVATE).edit().putInt("number", number).apply();
    }
}
