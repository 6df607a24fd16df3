package com.alipay.mobile.antui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for the antui image dialog: Android's alert dialog with a title and one confirm
 * button, shown and dismissed without animation.
 */
public class AUImageDialog {
    private final AlertDialog dialog;
    private final Button confirm;

    private AUImageDialog(Context context) {
        confirm = new Button(context);
        dialog = new AlertDialog.Builder(context).setView(confirm).create();
    }

    public static AUImageDialog getInstance(Context context) {
        return new AUImageDialog(context);
    }

    public void setTitle(CharSequence title) {
        dialog.setTitle(title);
    }

    public void setConfirmBtnText(CharSequence text) {
        confirm.setText(text);
    }

    public void setOnConfirmBtnClick(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }

    public void showWithoutAnim() {
        dialog.show();
    }

    public void dismissWithoutAnim() {
        dialog.dismiss();
    }
}
