package com.alipay.pushsdk.badge;

import android.content.Context;

/**
 * Stand-in for the push SDK's badge settings, kept in preferences.
 */
public class BadgeSetting {
    private static final String PREFS = "push_badge";

    public static void setAutoClearBadges(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("autoClear", enabled).apply();
    }

    public static void setBadgeActivityClassName(Context context, String name) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("activity", name).apply();
    }

    public static String getBadgeActivityClass(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("activity", null);
    }
}
