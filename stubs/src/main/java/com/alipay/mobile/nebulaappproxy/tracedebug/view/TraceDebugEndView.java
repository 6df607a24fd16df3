package com.alipay.mobile.nebulaappproxy.tracedebug.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alipay.mobile.nebulaappproxy.remotedebug.state.ActionEventListener;

/**
 * Stand-in for the trace debugger's end notice: a dialog whose button exits the app.
 */
public class TraceDebugEndView {
    private final AlertDialog dialog;
    private ActionEventListener listener;

    public TraceDebugEndView(Context context) {
        dialog = new AlertDialog.Builder(context).setMessage("Trace debug ended").setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        }).create();
    }

    public void setActionEventListener(ActionEventListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
