/*
 * TextView for one tag. It shows the text, stores it as the view's tag and draws a rounded,
 * bordered background. When a listener is given, it reports clicks and long clicks together with
 * the text.
 */
package com.syrifen.cloudcard.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * A tag of a TagGroup: its text, kept as its tag too.
 */
public class TagView extends TextView {
    public interface OnTagClickListener {
        void onTagClick(View view, String msg);

        void onTagLongClick(View view, String msg);
    }

    public TagView(Context context, final String text, int textColor, int bgColor, int borderColor, int borderWidth,
                   float textSize, final OnTagClickListener listener) {
        super(context);
        setText(text);
        setTag(text);
        setTextColor(textColor);
        // textSize arrives in pixels while setTextSize takes sp, so dividing by scaledDensity
        // keeps the pixel size: 28 at scaledDensity 2 becomes 14sp.
        setTextSize(textSize / context.getResources().getDisplayMetrics().scaledDensity);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        // Padding is 8dp at the sides and 4dp above and below; the corner radius reuses the 8dp.
        setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setStroke(borderWidth, borderColor);
        bg.setCornerRadius(pad);
        setBackground(bg);
        if (listener != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTagClick(v, text);
                }
            });
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onTagLongClick(v, text);
                    // Returning true consumes the long press, so a click is not also reported.
                    return true;
                }
            });
        }
    }
}
