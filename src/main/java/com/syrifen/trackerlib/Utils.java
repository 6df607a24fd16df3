/*
 * Static helpers that read facts from a Context: the manifest meta-data Bundle, a random
 * per-install id, the package version name and the display size in pixels. The two package lookups
 * return null instead of throwing when the package is not found.
 */
package com.syrifen.trackerlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.util.UUID;

/**
 * The app facts the tracker reports: its settings, a device id kept on the device, its version
 * and the screen size.
 */
class Utils {
    static Bundle getMetaDataConfig(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static String getDevUUId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("mtracker", Context.MODE_PRIVATE);
        String id = sp.getString("uuid", null);
        // The id is made once from a random UUID and saved under "uuid" in the private "mtracker"
        // preferences, so every later call returns the same value until app data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("uuid", id).apply();
        }
        return id;
    }

    static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static void getScreen(Context context, Point screen) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Fills the caller's Point in place rather than returning a new one.
        screen.set(dm.widthPixels, dm.heightPixels);
    }
}
