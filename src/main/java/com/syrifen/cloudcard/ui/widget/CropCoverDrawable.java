/*
 * Drawable that darkens its whole bounds except a centred square or circle, and reports that same
 * area as the crop limit and path. The limit is the smaller of the size given at construction and
 * the current bounds. draw, path and limit recompute from that each time, so changing the shape or
 * bounds moves the hole and the reported area together.
 */
package com.syrifen.cloudcard.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.syrifen.cloudcard.api.CropPath;

/**
 * The crop screen's cover: dims all but the crop area, a square or circle in the middle of its
 * bounds (of its own size until it is laid out).
 */
public class CropCoverDrawable extends Drawable implements CropPath {
    private final int width;
    private final int height;
    private int shape = SHAPE_RECT;
    private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropCoverDrawable(int width, int height) {
        this.width = width;
        this.height = height;
        // Black at alpha 160 of 255 lets the image show through dimmed.
        dim.setColor(Color.argb(160, 0, 0, 0));
    }

    public void setShape(int shape) {
        this.shape = shape;
        invalidateSelf();
    }

    @Override
    public Rect limit() {
        // Before layout the bounds are empty, so the constructor size stands in as the area to
        // centre in.
        Rect bounds = getBounds().isEmpty() ? new Rect(0, 0, width, height) : getBounds();
        // For example, with size 600x800 and bounds 1080x1920, size is 600, centred at (540, 960),
        // giving Rect(240, 660, 840, 1260).
        int size = Math.min(Math.min(width, height), Math.min(bounds.width(), bounds.height()));
        int left = bounds.centerX() - size / 2;
        int top = bounds.centerY() - size / 2;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    public Path path() {
        Rect r = limit();
        Path path = new Path();
        if (shape == SHAPE_CIRCLE) {
            // The circle fits inside the square limit, with a radius of half its side.
            path.addCircle(r.exactCenterX(), r.exactCenterY(), r.width() / 2f, Path.Direction.CW);
        } else {
            path.addRect(r.left, r.top, r.right, r.bottom, Path.Direction.CW);
        }
        return path;
    }

    @Override
    public void draw(Canvas canvas) {
        Path cover = new Path();
        // With even-odd filling, the area covered by both the bounds rectangle and the crop shape
        // is left unpainted, which makes the hole.
        cover.setFillType(Path.FillType.EVEN_ODD);
        Rect b = getBounds();
        cover.addRect(b.left, b.top, b.right, b.bottom, Path.Direction.CW);
        cover.addPath(path());
        canvas.drawPath(cover, dim);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter apply only to the dimming paint.
        dim.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        dim.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
