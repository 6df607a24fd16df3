package com.uc.webview.export.extension;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for the UC web core's embedded native view: the view shown in the page and its
 * snapshot.
 */
public interface IEmbedView {
    View getView();

    Bitmap getSnapShot();
}
