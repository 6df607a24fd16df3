package com.syrifen.cloudcard.biz.rest;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The REST client's hold on the application: its context and its one preferences file.
 */
public class MyRestApplication {
    private static final MyRestApplication INSTANCE = new MyRestApplication();
    private Context context;

    public static MyRestApplication getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return context;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("cloudcard_rest", Context.MODE_PRIVATE);
    }
}
