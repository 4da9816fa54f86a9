// Stand-in for Google Maps' BitmapDescriptor, written for this project (Robolectric, no renderer).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker icon; keeps its resource id or bitmap so that tests can tell icons apart. */
public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in only (test accessor): the drawable resource id, or 0 for a bitmap icon. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in only (test accessor): the bitmap, or null for a resource icon. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
