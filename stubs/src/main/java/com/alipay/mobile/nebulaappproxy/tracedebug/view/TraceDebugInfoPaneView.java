package com.alipay.mobile.nebulaappproxy.tracedebug.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the trace debugger's state pane: a line of text over the page's screen.
 */
public class TraceDebugInfoPaneView extends TextView {
    public TraceDebugInfoPaneView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setTextColor(Color.WHITE);
        if (context instanceof Activity) {
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(this,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void setStateConnecting() {
        setText("Trace debug: connecting");
    }

    public void setStateConnected() {
        setText("Trace debug: connected");
    }

    public void setStateConnectFailed() {
        setText("Trace debug: connection failed");
    }
}
