package com.alipay.mobile.framework.app.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the framework's compat screen base of a mini-app (the support fragment screen;
 * appcompat is not in the build).
 */
public class BaseAppCompatActivity extends FragmentActivity {
}
