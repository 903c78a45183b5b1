/*
 * Robolectric test of the directions parser. A hand-built directions answer with two routes is
 * parsed, and each route's decoded points are flattened into rounded latitudes and longitudes and
 * compared as text.
 */
package com.dd.limocar;

import static org.junit.Assert.assertEquals;

import com.dd.limocar.helpers.DirectionJsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionsParserTest {

    /**
     * Wraps encoded polyline points in the JSON shape of a single step.
     */
    private static String step(String points) {
        return "{\"polyline\":{\"points\":\"" + points + "\"}}";
    }

    /** Each step's polyline starts from zero again; a route's points follow its legs and steps in order. */
    @Test
    public void decodesEveryStepOfEveryLegPerRoute() throws Exception {
        String googleExample = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";
        // The first route has two legs: one with two steps and one with a single step. The second
        // route has one leg with one step.
        JSONObject answer = new JSONObject("{\"status\":\"OK\",\"routes\":["
                + "{\"legs\":[{\"steps\":[" + step(googleExample) + "," + step("_p~iF~ps|U") + "]},"
                + "{\"steps\":[" + step("??") + "]}]},"
                + "{\"legs\":[{\"steps\":[" + step("_ulLnnqC") + "]}]}]}");
        List<List<HashMap<String, String>>> routes = new DirectionJsonParser().parse(answer);
        assertEquals(2, routes.size());
        // The second step repeats the first step's opening point, and the "??" step gives 0.0,
        // 0.0. Together they show that each step decodes from zero, not from the previous step's
        // last point.
        assertEquals("[38.5, -120.2, 40.7, -120.95, 43.252, -126.453, 38.5, -120.2, 0.0, 0.0]", points(routes.get(0)));
        assertEquals("[2.2, -0.75]", points(routes.get(1)));
    }

    /**
     * Rounds each value to five decimals so small floating-point differences cannot break the text
     * comparison. A point without a "lat" or "lng" key makes parseDouble throw.
     */
    private static String points(List<HashMap<String, String>> route) {
        List<Double> values = new ArrayList<>();
        for (HashMap<String, String> point : route) {
            values.add(Math.round(Double.parseDouble(point.get("lat")) * 1e5) / 1e5);
            values.add(Math.round(Double.parseDouble(point.get("lng")) * 1e5) / 1e5);
        }
        return values.toString();
    }
}
