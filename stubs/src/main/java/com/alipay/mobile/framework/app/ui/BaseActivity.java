package com.alipay.mobile.framework.app.ui;

import android.app.Activity;

/**
 * Stand-in for the framework's screen base of a mini-app.
 */
public class BaseActivity extends Activity {
}
