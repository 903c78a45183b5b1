// Stand-in for Google Maps' GoogleMap: keeps the markers, lines and camera the app sets, draws nothing.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private LatLngBounds cameraTargetBounds;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = keepInBounds(update.applyTo(cameraPosition));
    }

    /** Nothing is drawn, so the camera simply ends where the animation would. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        cameraTargetBounds = bounds;
        cameraPosition = keepInBounds(cameraPosition);
    }

    private CameraPosition keepInBounds(CameraPosition position) {
        if (cameraTargetBounds == null || cameraTargetBounds.contains(position.target)) return position;
        LatLng sw = cameraTargetBounds.southwest, ne = cameraTargetBounds.northeast;
        return new CameraPosition(new LatLng(Math.max(sw.latitude, Math.min(ne.latitude, position.target.latitude)),
                Math.max(sw.longitude, Math.min(ne.longitude, position.target.longitude))), position.zoom);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void clear() {
        for (Marker marker : markers) marker.hideInfoWindow();
        markers.clear();
        polylines.clear();
    }

    /** The markers now on the map (live list). */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** The lines now on the map (live list). */
    public List<Polyline> getPolylines() {
        return polylines;
    }
}
