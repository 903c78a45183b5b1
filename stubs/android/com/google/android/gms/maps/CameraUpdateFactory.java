// Stand-in for Google Maps' CameraUpdateFactory: builds camera moves; fitting bounds to a size works out a Mercator zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MIN_ZOOM = 2f, MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position.target, position.zoom);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    /** Centres on the bounds; the view size is unknown here, so the zoom stays. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds.getCenter(), Float.NaN);
    }

    /** Centres on the bounds at the largest zoom (256 px tiles) that fits them in width x height less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        float zoom = Math.min(fit(width - 2 * padding, lngFraction), fit(height - 2 * padding, latFraction));
        return new CameraUpdate(bounds.getCenter(), zoom);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static float fit(int pixels, double worldFraction) {
        if (worldFraction <= 0) return MAX_ZOOM;
        double zoom = Math.log(Math.max(1, pixels) / (256 * worldFraction)) / Math.log(2);
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
