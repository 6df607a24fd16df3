package com.syrifen.cloudcard.ui.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window of the given view and size.
 */
public class CommonPopupWindow extends PopupWindow {
    public CommonPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
