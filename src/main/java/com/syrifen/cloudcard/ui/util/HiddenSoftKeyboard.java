/*
 * Hides the soft keyboard when a new touch starts outside the focused text field, then hands the
 * touch on. The touch goes first to the window's views and falls back to the activity's own touch
 * handling when no view takes it, which is the order a normal activity dispatch uses.
 */
package com.syrifen.cloudcard.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the keyboard when a touch lands outside the focused input, then dispatches the touch.
 */
public class HiddenSoftKeyboard {
    public static boolean hiddenSoftKeyboard(MotionEvent ev, Activity activity) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = activity.getCurrentFocus();
            if (focus instanceof EditText) {
                Rect rect = new Rect();
                focus.getGlobalVisibleRect(rect);
                // Raw coordinates are compared with the field's visible rectangle, so a tap inside
                // the field leaves the keyboard up.
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
            }
        }
        // The result is true when a view or the activity consumed the event.
        return activity.getWindow().superDispatchTouchEvent(ev) || activity.onTouchEvent(ev);
    }
}
