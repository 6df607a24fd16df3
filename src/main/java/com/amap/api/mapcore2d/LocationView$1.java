/*
 * Holds a click listener for a LocationView whose click handler does nothing.
 */
package com.amap.api.mapcore2d;

import android.view.View;

class LocationView$1 implements View.OnClickListener {

    final LocationView locationView;

    LocationView$1(LocationView locationView) {
        this.locationView = locationView;
    }

    @Override
    public void onClick(View view) {
    }
}
