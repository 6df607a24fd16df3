package com.alipay.mobile.antui.load;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Stand-in for the antui line progress bar: Android's horizontal progress bar, 0 to 100.
 */
public class AULineProgressBar extends ProgressBar {
    public AULineProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
