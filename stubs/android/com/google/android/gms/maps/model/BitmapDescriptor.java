// Stand-in for Google Maps' BitmapDescriptor: a marker icon; nothing is drawn, so it holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
