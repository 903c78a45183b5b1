// Stand-in for Google Places' autocomplete request: holds the query and its bias (the session token only groups billing, so it is not kept).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.LocationBias;

public final class FindAutocompletePredictionsRequest {
    private final String query;
    private final LocationBias locationBias;

    private FindAutocompletePredictionsRequest(Builder builder) {
        query = builder.query;
        locationBias = builder.locationBias;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public LocationBias getLocationBias() {
        return locationBias;
    }

    public static final class Builder {
        private String query;
        private LocationBias locationBias;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setLocationBias(LocationBias locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        /**
         * Drops the token, while the Places library's request keeps it and returns it from
         * getSessionToken.
         */
        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
