// Stand-in for Google Maps' OnMapReadyCallback, written for this project (Robolectric, no renderer).
package com.google.android.gms.maps;

/** Receives the map from SupportMapFragment.getMapAsync, on the main thread. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
