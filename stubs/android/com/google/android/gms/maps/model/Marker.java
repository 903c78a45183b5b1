// Stand-in for Google Maps' Marker: a marker kept by its map; its info window view comes from the map's InfoWindowAdapter.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final MarkerOptions options;
    private LatLng position;
    private Object tag;
    private View infoWindowView;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        infoWindowView = null;
        if (adapter != null) {
            infoWindowView = adapter.getInfoWindow(this);
            if (infoWindowView == null) infoWindowView = adapter.getInfoContents(this);
        }
    }

    /** The view the adapter gave for the info window now shown, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    public void remove() {
        map.getMarkers().remove(this);
    }
}
