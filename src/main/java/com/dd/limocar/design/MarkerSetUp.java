/*
 * Supplies the Google Maps info window for markers by inflating row_marker_info on each call and
 * filling its ETA text from the marker's InfoWindowData tag.
 */
package com.dd.limocar.design;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dd.limocar.R;
import com.dd.limocar.models.InfoWindowData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

public class MarkerSetUp implements GoogleMap.InfoWindowAdapter {

	private Context mContext;
	private ArrayList<String> markerPlaces;

	public MarkerSetUp(Context mContext, ArrayList<String> markerPlaces) {
		this.mContext = mContext;
		this.markerPlaces = markerPlaces;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// mContext must be an Activity, or this cast throws.
		Activity context = (Activity) mContext;
		View v = context.getLayoutInflater().inflate(R.layout.row_marker_info, null);

		TextView tv_eta = (TextView) v.findViewById(R.id.tv_eta);

		// The tag must be an InfoWindowData or null; when it is null the ETA view keeps whatever
		// the layout inflated.
		InfoWindowData infoWindowData = (InfoWindowData) marker.getTag();

		if (infoWindowData != null) {

			tv_eta.setText(infoWindowData.getEta());
		}

		return v;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Because getInfoWindow always returns a view, the map shows that whole window and does
		// not fall back to this method.
		return null;
	}
}
