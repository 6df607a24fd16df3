/*
 * ViewGroup that places TagView children left to right, wrapping to a new row when the next tag
 * would pass the group's width. Tags and rows are separated by an 8dp gap. The colour, border and
 * text-size setters only store values that addTag reads, so they affect only tags added
 * afterwards. setBgColor and setBorderColor change the group's own background instead.
 */
package com.syrifen.cloudcard.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Tags laid out in rows that wrap, in the group's colours.
 */
public class TagGroup extends ViewGroup {
    private int tagTextColor = Color.DKGRAY;
    private int tagBgColor = Color.WHITE;
    private int tagBorderColor = Color.LTGRAY;
    private int borderWidth = 1;
    private float textSize = 28;
    /**
     * Only stored and returned by getTagMode; nothing here lays out differently because of it.
     */
    private int tagMode;
    private TagView.OnTagClickListener listener;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
    }

    public void setTagBgColor(int color) {
        tagBgColor = color;
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
    }

    public void setTagMode(int mode) {
        tagMode = mode;
    }

    public void setBgColor(int color) {
        // Reuses an existing GradientDrawable, so a colour set here keeps a border set by
        // setBorderColor, and the other way round.
        GradientDrawable bg = getBackground() instanceof GradientDrawable ? (GradientDrawable) getBackground() : new GradientDrawable();
        bg.setColor(color);
        setBackground(bg);
    }

    public void setBorderColor(int color) {
        GradientDrawable bg = getBackground() instanceof GradientDrawable ? (GradientDrawable) getBackground() : new GradientDrawable();
        // Uses the border width set so far, so setBorderWidth must be called first.
        bg.setStroke(borderWidth, color);
        setBackground(bg);
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public int getTagMode() {
        return tagMode;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void addTag(String text) {
        addView(new TagView(getContext(), text, tagTextColor, tagBgColor, tagBorderColor, borderWidth, textSize, listener));
    }

    public void cleanTags() {
        removeAllViews();
    }

    private int gap() {
        return (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
            int w = getChildAt(i).getMeasuredWidth();
            // A tag wraps only if the row already holds one (x > 0), so a tag wider than the group
            // still gets a row of its own instead of leaving an empty row. Example: with width
            // 300, gap 8 and tags 120 wide, the first goes at 0 and the second at 128. The third
            // would end at 256 + 120 = 376, so it wraps to the next row.
            if (x > 0 && x + w > width) {
                x = 0;
                y += rowHeight + gap();
                rowHeight = 0;
            }
            x += w + gap();
            rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
        }
        // The height is the last row's top plus its tallest tag; with no tags it is 0.
        setMeasuredDimension(width, y + rowHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            int w = getChildAt(i).getMeasuredWidth();
            int h = getChildAt(i).getMeasuredHeight();
            // Follows the same walk as onMeasure, so tags land where the measured height allowed
            // for them.
            if (x > 0 && x + w > width) {
                x = 0;
                y += rowHeight + gap();
                rowHeight = 0;
            }
            getChildAt(i).layout(x, y, x + w, y + h);
            x += w + gap();
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
