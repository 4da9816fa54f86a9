// Stand-in for Google Maps' BitmapDescriptorFactory, written for this project (Robolectric, no renderer).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Makes marker icons from a drawable resource or a bitmap. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image);
    }
}
