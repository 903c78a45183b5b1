package com.dd.limocar.helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns a directions answer into one list of points per route, taken from the encoded polylines
 * of every step of every leg. Each point has "lat" and "lng" as text.
 */
public class DirectionJsonParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    decode(jSteps.getJSONObject(k).getJSONObject("polyline").getString("points"), path);
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Google's encoded polyline format: each point is the change in latitude and longitude from
     * the previous one, in 1e-5 degrees, zig-zag signed and written in 5-bit chunks offset by 63.
     */
    private void decode(String encoded, List<HashMap<String, String>> path) {
        int index = 0;
        int[] point = new int[2];
        while (index < encoded.length()) {
            for (int c = 0; c < 2; c++) {
                int chunk, shift = 0, result = 0;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                point[c] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            HashMap<String, String> latLng = new HashMap<>();
            latLng.put("lat", Double.toString(point[0] / 1E5));
            latLng.put("lng", Double.toString(point[1] / 1E5));
            path.add(latLng);
        }
    }
}
