// Stand-in for Google Maps' CameraUpdate: nothing is drawn here, so a camera move carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
