/*
 * Loads images with Glide. The bitmap is scaled and cropped to the view before it is set. A custom
 * target then wraps it in a circular drawable instead of setting it as is.
 */
package com.syrifen.cloudcard.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Image loading helpers.
 */
public class ImgLoadUtil {
    /** Shows the image at url cut to a circle, with the placeholder while it loads or fails. */
    public static void displayCircle(final ImageView view, String url, int placeholder) {
        final Context context = view.getContext();
        // The placeholder serves both while loading and on error, so a failed or null url still
        // shows it.
        Glide.with(context).load(url).asBitmap().centerCrop().placeholder(placeholder).error(placeholder)
                .into(new BitmapImageViewTarget(view) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Overriding setResource replaces the target's default of setting the
                        // plain bitmap, so only the circular drawable reaches the view.
                        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circle.setCircular(true);
                        view.setImageDrawable(circle);
                    }
                });
    }
}
