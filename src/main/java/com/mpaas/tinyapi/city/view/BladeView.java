/*
 * Draws a column of letters spread evenly over the view's height and maps a touch's vertical
 * position back to one of them, reporting that letter to the listener; setLetters replaces the
 * list and redraws.
 */
package com.mpaas.tinyapi.city.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The index strip beside the city list: a touch on a letter tells the listener.
 */
public class BladeView extends View {
    private String[] letters = new String[0];
    private OnItemClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnItemClickListener {
        void onItemClick(String s);
    }

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // Sized in scaled pixels, so the letters follow the user's font size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slice; with a height of 260 and 26 letters a slice is 10 and
        // the first baseline sits at 10 - 2.5 = 7.5.
        float cell = letters.length == 0 ? 0 : getHeight() / (float) letters.length;
        for (int i = 0; i < letters.length; i++) {
            canvas.drawText(letters[i], getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length > 0 && getHeight() > 0) {
            // The same slicing in reverse: y 95 on a 260-high view with 26 letters gives 9.5, cut
            // to 9; a point just above the view truncates to 0, one past the bottom gives 26 or
            // more and is dropped.
            int index = (int) (event.getY() / getHeight() * letters.length);
            if (index >= 0 && index < letters.length && listener != null) {
                listener.onItemClick(letters[index]);
            }
        }
        // Consuming every event keeps moves coming, so dragging reports each letter passed, often
        // the same one several times.
        return true;
    }
}
