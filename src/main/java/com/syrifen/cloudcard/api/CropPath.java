/*
 * A crop outline given as a bounding Rect and a Path; shape codes are 0 for rect and 1 for circle.
 */
package com.syrifen.cloudcard.api;

import android.graphics.Path;
import android.graphics.Rect;

public interface CropPath {
    public static final int SHAPE_RECT = 0;

    public static final int SHAPE_CIRCLE = SHAPE_RECT + 1;

    Rect limit();
    Path path();
}
