package com.syrifen.cloudcard.ui.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Small resource helpers.
 */
public class CommonUtils {
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
