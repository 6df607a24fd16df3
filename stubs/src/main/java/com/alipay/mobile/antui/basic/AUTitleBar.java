package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the antui title bar: a plain text view.
 */
public class AUTitleBar extends TextView {
    public AUTitleBar(Context context) {
        super(context);
    }

    public AUTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
