// Stand-in for Google Maps' CameraUpdate, written for this project (Robolectric, no renderer).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera change from CameraUpdateFactory; the map applies it to its camera and view size. */
public final class CameraUpdate {

    interface Transform {
        CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight);
    }

    private final Transform transform;

    CameraUpdate(Transform transform) {
        this.transform = transform;
    }

    CameraPosition applyTo(CameraPosition current, int viewWidth, int viewHeight) {
        return transform.apply(current, viewWidth, viewHeight);
    }
}
