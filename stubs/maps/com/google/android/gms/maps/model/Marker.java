// Stand-in for Google Maps' Marker, written for this project (Robolectric, no renderer).
package com.google.android.gms.maps.model;

import android.view.View;

/** A marker on a GoogleMap, made by GoogleMap.addMarker. Nothing is drawn. */
public final class Marker {

    /** Stand-in only, not in the real API: the owning map, as GoogleMap gives it. */
    public interface Host {
        /** Hides any other marker's info window and returns this marker's info window View. */
        View showInfoWindow(Marker marker);
        void onRemove(Marker marker);
    }

    private final Host host;
    private final String title;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private boolean infoWindowShown;
    private View infoWindowView;
    private boolean removed;

    /** Stand-in only: used by GoogleMap.addMarker. */
    public Marker(MarkerOptions options, Host host) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in only (test accessor): the icon last given, or null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Takes the marker off its map; later calls do nothing. */
    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        hideInfoWindow();
        host.onRemove(this);
    }

    /**
     * Shows this marker's info window, hiding any other one on the map. Keeps the View from the
     * map's InfoWindowAdapter (getInfoWindow, else getInfoContents), or null for the default.
     */
    public void showInfoWindow() {
        if (removed) {
            return;
        }
        infoWindowView = host.showInfoWindow(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowView = null;
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Stand-in only (test accessor): the View of the info window shown, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }
}
