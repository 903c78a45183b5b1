// Stands in for the directions service: answers one route between two points ("lat,lng" or the
// address text of a known place from backend-data.json) as Google's encoded polylines.
package limoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static limoserver.Backend.o;

final class Directions {
    private static final Pattern LAT_LNG = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");
    private static final int POINTS = 16, PER_STEP = 4;

    private Directions() {
    }

    /** A gently bent path of POINTS + 1 points from origin to destination, in steps of PER_STEP segments. */
    static JsonObject route(JsonArray places, String origin, String destination) {
        double[] from = point(places, origin), to = point(places, destination);
        if (from == null || to == null) return o("status", "NOT_FOUND", "routes", List.of());
        JsonArray steps = new JsonArray();
        for (int start = 0; start < POINTS; start += PER_STEP) {
            StringBuilder points = new StringBuilder();
            long[] last = {0, 0};
            for (int k = start; k <= start + PER_STEP; k++) {
                double t = (double) k / POINTS, bend = 0.1 * Math.sin(Math.PI * t);
                encode(points, last, 0, from[0] + (to[0] - from[0]) * t - (to[1] - from[1]) * bend);
                encode(points, last, 1, from[1] + (to[1] - from[1]) * t + (to[0] - from[0]) * bend);
            }
            steps.add(o("polyline", o("points", points.toString())));
        }
        return o("status", "OK", "routes", List.of(o("legs", List.of(o("steps", steps)))));
    }

    private static double[] point(JsonArray places, String text) {
        Matcher m = LAT_LNG.matcher(text);
        if (m.matches()) return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
        String key = plain(text);
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            if (!key.isEmpty() && (key.equals(plain(p.get("Name").getAsString())) || key.equals(plain(p.get("Address").getAsString()))))
                return new double[]{p.get("Lat").getAsDouble(), p.get("Lng").getAsDouble()};
        }
        return null;
    }

    private static String plain(String text) {
        return text.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

    /** Appends one coordinate as the delta from the last one (index 0 lat, 1 lng), in 1e5 units. */
    private static void encode(StringBuilder out, long[] last, int index, double value) {
        long v = Math.round(value * 1e5), delta = v - last[index];
        last[index] = v;
        delta = delta < 0 ? ~(delta << 1) : delta << 1;
        for (; delta >= 0x20; delta >>= 5) out.append((char) ((0x20 | (delta & 0x1f)) + 63));
        out.append((char) (delta + 63));
    }
}
