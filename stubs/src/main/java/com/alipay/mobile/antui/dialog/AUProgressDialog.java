package com.alipay.mobile.antui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in for the antui progress dialog: Android's progress dialog.
 */
public class AUProgressDialog extends ProgressDialog {
    public AUProgressDialog(Context context) {
        super(context);
    }

    public void setProgressVisiable(boolean visible) {
        setIndeterminate(visible);
    }
}
