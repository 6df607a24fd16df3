/*
 * A bottom-style dialog offering camera, album and cancel buttons, all routed to its own click
 * handler. Any button closes the dialog first. Camera and album then notify the listener set by
 * setOnClickListener, while cancel only closes.
 */
package com.syrifen.cloudcard.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.syrifen.cloudcard.ui.R;

/**
 * The picture source dialog: camera, album or cancel; a choice closes it.
 */
public class ChoosePicFromDialog extends Dialog implements View.OnClickListener {
    private OnClickListener listener;

    public ChoosePicFromDialog(Activity activity, int gravity) {
        super(activity, R.style.Dialog);
        setContentView(R.layout.dialog_choose_pic_from);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
            // Spans the full screen width and only as tall as its content, placed at the gravity
            // given.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        findViewById(R.id.cameraBtn).setOnClickListener(this);
        findViewById(R.id.picBtn).setOnClickListener(this);
        findViewById(R.id.cancelBtn).setOnClickListener(this);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the callback, so the listener may open the camera or album
        // without this dialog still showing, and it happens even when no listener is set.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.cameraBtn) {
            listener.cameraClick(this);
        } else if (v.getId() == R.id.picBtn) {
            listener.picClick(this);
        }
    }

    public interface OnClickListener {
        void cameraClick(ChoosePicFromDialog dialog);

        void picClick(ChoosePicFromDialog dialog);
    }
}
