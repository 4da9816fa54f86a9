// Stand-in for Google Maps' Polyline, written for this project (Robolectric, no renderer).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a GoogleMap, made by GoogleMap.addPolyline. Nothing is drawn. */
public final class Polyline {

    /** Stand-in only, not in the real API: the owning map, as GoogleMap gives it. */
    public interface Host {
        void onRemove(Polyline polyline);
    }

    private final Host host;
    private final int color;
    private final float width;
    private List<LatLng> points;
    private boolean removed;

    /** Stand-in only: used by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options, Host host) {
        this.host = host;
        this.points = options.getPoints();
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    /** A copy of the points; change it and hand it back with setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    /** Takes the line off its map; later calls do nothing. */
    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        host.onRemove(this);
    }
}
