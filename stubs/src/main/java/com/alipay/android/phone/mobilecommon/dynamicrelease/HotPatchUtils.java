package com.alipay.android.phone.mobilecommon.dynamicrelease;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for the hot patch (dynamic release) trigger: the release server can't be had, so it
 * looks for a patch-info file that was put on the device (files/hotpatch/patch-info.json) and
 * reports nothing to apply when there is none. Applying a patch needs the framework's class
 * loader, which the stand-in has not.
 */
public class HotPatchUtils {
    private static final String TAG = "HotPatchUtils";

    public static File patchInfo(Context context) {
        return new File(new File(context.getFilesDir(), "hotpatch"), "patch-info.json");
    }

    /** Returns whether a patch is waiting. */
    public static boolean trigDynamicRelease(Context context, boolean checkoutMpsUrl) {
        File info = patchInfo(context);
        if (!info.isFile()) {
            Log.i(TAG, "no hot patch to apply");
            return false;
        }
        Log.i(TAG, "hot patch waiting: " + info + " (" + info.length() + " bytes)");
        return true;
    }
}
