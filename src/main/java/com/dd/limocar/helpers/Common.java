package com.dd.limocar.helpers;

import com.dd.limocar.essentials.Constants;
import com.dd.limocar.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Common {

    /**
     * States of a booking as the back end numbers them.
     */
    public enum BookingStateType {
        Pending(1), DriverOnLocation(2), InRide(3), Completed(4);

        private final int value;

        BookingStateType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The state with the given number, null for an unknown one.
         */
        public static BookingStateType fromValue(int value) {
            for (BookingStateType type : values()) {
                if (type.value == value) return type;
            }
            return null;
        }
    }

    /**
     * "12/20/2026" gives "Dec 20, 2026". A date that doesn't parse is returned as it is.
     */
    public static String getDateForDisplay(String date) {
        try {
            return new SimpleDateFormat("MMM dd, yyyy", Locale.US)
                    .format(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * An absolute URL is kept; a path is taken relative to the API base URL.
     */
    public static String getDisplayPath(String path) {
        if (path.contains("://")) return path;
        String base = System.getProperty(ApiClient.API_URL_PROPERTY, Constants.BASE_URL);
        return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    /**
     * Replaces a JSON null (or a missing key) with "" in the object and returns the key's text.
     */
    public static String emptyNullsJson(JSONObject json, String key) {
        if (json.isNull(key)) {
            try {
                json.put(key, "");
            } catch (JSONException e) {
                LogHelper.errorLog(e.toString());
            }
        }
        return json.optString(key);
    }
}
