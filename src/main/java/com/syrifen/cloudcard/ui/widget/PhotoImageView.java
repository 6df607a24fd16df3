/*
 * Image view that pinch-zooms its image, and can also rotate it, by editing one Matrix. Until
 * enable is called, touches go to the base view unchanged. After that, a ScaleGestureDetector
 * scales the matrix about the pinch focus. If enableRotate was also called, two-finger moves
 * rotate the matrix about the view's centre.
 */
package com.syrifen.cloudcard.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that, once enabled, pinches to zoom between 1 and 4 times, and turns with two
 * fingers once rotation is enabled.
 */
public class PhotoImageView extends ImageView {
    private final Matrix zoom = new Matrix();
    /**
     * Total zoom already applied to the matrix, always kept between 1 and 4.
     */
    private float scale = 1;
    private final ScaleGestureDetector detector;
    private boolean zoomEnabled;
    private boolean rotateEnabled;
    /**
     * Angle of the previous two-finger move; NaN means there is none yet.
     */
    private float lastAngle = Float.NaN;

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float next = Math.max(1, Math.min(4, scale * d.getScaleFactor()));
                // Scales by the ratio so that the matrix reaches next: at scale 3.5 with factor
                // 1.5, next is clamped to 4 and the ratio is 4/3.5.
                zoom.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(zoom);
                return true;
            }
        });
    }

    public void enable() {
        zoomEnabled = true;
    }

    public void enableRotate() {
        rotateEnabled = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        detector.onTouchEvent(event);
        if (rotateEnabled && event.getPointerCount() > 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (!Float.isNaN(lastAngle)) {
                zoom.postRotate(angle - lastAngle, getWidth() / 2f, getHeight() / 2f);
                setImageMatrix(zoom);
            }
            lastAngle = angle;
        } else if (event.getPointerCount() < 2) {
            // Reset when a finger lifts, so the next two-finger gesture does not jump by the angle
            // turned since the last one.
            lastAngle = Float.NaN;
        }
        return super.onTouchEvent(event) || detector.isInProgress();
    }
}
