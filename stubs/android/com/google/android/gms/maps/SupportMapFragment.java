// Stand-in for Google Maps' SupportMapFragment: shows a plain map-coloured panel and hands out one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private static final int MAP_COLOR = 0xffe8e4da;
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_COLOR);
        return view;
    }

    /**
     * No main-thread check here, unlike Google Maps, which throws when this is called off the main
     * thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap();
        GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }
}
