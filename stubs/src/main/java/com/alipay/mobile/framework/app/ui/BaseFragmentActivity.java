package com.alipay.mobile.framework.app.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the framework's fragment screen base of a mini-app.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
