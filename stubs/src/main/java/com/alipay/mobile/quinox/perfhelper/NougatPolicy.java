package com.alipay.mobile.quinox.perfhelper;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the launcher framework's dex compile request; the stand-in's host compiles
 * nothing ahead of time.
 */
public class NougatPolicy {
    public static boolean fullCompile(Context context) {
        Log.i("NougatPolicy", "full compile requested for " + context.getPackageName());
        return false;
    }
}
