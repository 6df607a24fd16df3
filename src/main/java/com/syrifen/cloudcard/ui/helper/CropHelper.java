package com.syrifen.cloudcard.ui.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.syrifen.cloudcard.api.CropPath;

/**
 * Drags and pinches an image under a crop path, then cuts the path's area out of what shows.
 */
public class CropHelper implements View.OnTouchListener {
    private ImageView image;
    private CropPath cropPath;
    private final Matrix matrix = new Matrix();
    private float lastX;
    private float lastY;
    private float lastSpan;

    public CropHelper attractTo(ImageView view) {
        image = view;
        image.setScaleType(ImageView.ScaleType.MATRIX);
        image.setImageMatrix(matrix);
        image.setOnTouchListener(this);
        return this;
    }

    public void setCropPath(CropPath path) {
        cropPath = path;
    }

    private static float span(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = e.getX();
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpan = span(e);
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                int keep = e.getActionIndex() == 0 ? 1 : 0;
                lastX = e.getX(keep);
                lastY = e.getY(keep);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() > 1 && lastSpan > 0) {
                    float s = span(e);
                    matrix.postScale(s / lastSpan, s / lastSpan, (e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
                    lastSpan = s;
                } else {
                    matrix.postTranslate(e.getX() - lastX, e.getY() - lastY);
                    lastX = e.getX();
                    lastY = e.getY();
                }
                image.setImageMatrix(matrix);
                break;
            default:
                break;
        }
        return true;
    }

    /** The part of the shown image inside the crop path's limit, in that size. */
    public Bitmap crop() {
        Rect limit = cropPath.limit();
        Bitmap out = Bitmap.createBitmap(limit.width(), limit.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-limit.left, -limit.top);
        canvas.clipPath(cropPath.path());
        image.draw(canvas);
        return out;
    }
}
