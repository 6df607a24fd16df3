package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the antui toast: Android's toast; the icon kind is not drawn.
 */
public class AUToast {
    public static Toast makeToast(Context context, int iconKind, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
