// Stand-in for Google Maps' CameraUpdateFactory, written for this project (Robolectric, no renderer).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes CameraUpdates. The map clamps every resulting zoom to 2..21 when it applies one. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Looks at the given point, keeping zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, width, height) ->
                new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    /** Changes only the zoom. */
    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, width, height) ->
                new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate((current, width, height) -> cameraPosition);
    }

    /**
     * Centres on the bounds' centre, with tilt and bearing 0, at the largest zoom at which
     * the bounds fit in the map's view less padding pixels on every side (Web Mercator,
     * 256 pixels per tile at zoom 0).
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height) -> {
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
            double spanY = Projection.worldY(bounds.southwest.latitude)
                    - Projection.worldY(bounds.northeast.latitude);
            double zoomX = fitZoom(width - 2 * padding, spanX);
            double zoomY = fitZoom(height - 2 * padding, spanY);
            return new CameraPosition(bounds.getCenter(), (float) Math.min(zoomX, zoomY), 0f, 0f);
        });
    }

    /** The zoom at which a span of the world (as a fraction of it) fills the given pixels. */
    private static double fitZoom(int pixels, double worldFraction) {
        if (worldFraction <= 0) {
            return Double.POSITIVE_INFINITY;
        }
        double available = Math.max(1, pixels);
        return Math.log(available / (Projection.TILE_SIZE * worldFraction)) / Math.log(2.0);
    }
}
