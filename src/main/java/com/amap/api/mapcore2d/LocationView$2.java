/*
 * Handles touches on the view that LocationView.c returns, and only acts while LocationView.a
 * reports true. A press sets that view's image to the bitmap from b. A release sets it to the
 * bitmap from d, then reads a Location from e. If a location exists, the release builds a LatLng
 * from it and passes it, with e.i(), through fj.a to e.
 */
package com.amap.api.mapcore2d;

import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;

class LocationView$2 implements View.OnTouchListener {

    final LocationView locationView;

    LocationView$2(LocationView locationView) {
        this.locationView = locationView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(LocationView.a(this.locationView)) {
            // Action 0 is MotionEvent.ACTION_DOWN and action 1 is ACTION_UP; other actions change
            // nothing.
            if(event.getAction() == 0) {
                LocationView.c(this.locationView).setImageBitmap(LocationView.b(this.locationView));
            } else if(event.getAction() == 1) {
                try {
                    LocationView.c(this.locationView).setImageBitmap(LocationView.d(this.locationView));
                    LocationView.e(this.locationView).a(true);
                    Location location = LocationView.e(this.locationView).f();
                    if(location != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        LocationView.e(this.locationView).a(location);
                        LocationView.e(this.locationView).a(new com.amap.api.maps2d.d(fj.a(latLng, LocationView.e(this.locationView).i())));
                    }
                } catch (Exception e) {
                    // Exceptions from the release path are logged through bi.a and never leave
                    // onTouch.
                    bi.a(e, "LocationView", "onTouch");
                }
            }
        }

        // Returning false leaves the event unconsumed, so other listeners on the view still
        // receive it.
        return false;
    }
}
