package com.alipay.euler.andfix;

import android.util.Log;

/**
 * Stand-in for the hot patch engine: patching methods in place needs native code that can't be
 * had, so it logs the clean-patch pattern it is given and applies nothing.
 */
public class AlipayAndfixManager {
    private static final AlipayAndfixManager INSTANCE = new AlipayAndfixManager();

    public static AlipayAndfixManager getInstance() {
        return INSTANCE;
    }

    public void setCleanPatchPattern(String pattern) {
        Log.i("AlipayAndfixManager", "clean patch pattern: " + pattern);
    }
}
