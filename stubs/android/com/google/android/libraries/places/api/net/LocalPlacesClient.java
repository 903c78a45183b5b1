// Stand-in for Google Places' server: answers autocomplete and place lookups from a small local place list.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.LocationBias;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalPlacesClient implements PlacesClient {
    private static final int MAX_PREDICTIONS = 5;

    /** id, name, address, latitude, longitude */
    private static final Object[][] PLACES = {
            {"ChIJwUq5Tk232YgR4fiiy-Dan5g", "MIAMI AIRPORT", "2100 NW 42 AVE, MIAMI,FL,33126", 25.7959, -80.2870},
            {"ChIJ82J3aie0D4gRS61ZAgdHF1E", "Chicago O'Hare International Airport", "Chicago, O'Hare", 41.9742, -87.9073},
            {"ChIJYXTE0fpi54gRophAITBjdYQ", "Orlando International Airport", "Orlando, FL", 28.4312, -81.3081},
            {"ChIJgQUlvz8T24gRRk4VTw6fGPw", "Southwest Florida International Airport", "Fort Myers, FL", 26.5362, -81.7552},
            {"ChIJ9frI5Hqq2YgR5sumkJ0z4Co", "FORT LAUDERDALE AIRPORT", "100 Terminal Dr, Fort Lauderdale, FL, 33315", 26.0742, -80.1506},
            {"ChIJwfzzDD202YgR5FP1QmpHO7w", "PORT OF MIAMI", "1015 N America Way,Miami, FL, 33132", 25.7781, -80.1794},
            {"ChIJIy7HuW4A2YgR1mIzBF9KcRc", "PORT EVERGLADES", "1850 Eller Dr, Fort Lauderdale,FL, 33316", 26.0899, -80.1203},
            {"ChIJDSK2mP-v2YgRdA8QJlZvL54", "Miami-Opa Locka Executive Airport", "14201 NW 42nd Ave, Opa-locka, FL 33054", 25.9070, -80.2784},
            {"ChIJQVRfVivW2IgRvnZRhc5s4N8", "PALM BEACH AIRPORT", "1000 James L. Turnage Blvd, West Palm Beach, FL, 33415", 26.6832, -80.0956},
            {"ChIJo1RjrP2v2YgR161S-kWO22Y", "FONTAINEBLEAU AVIATION", "4200 NW 145th St, Opa-locka, FL 33054", 25.9045, -80.2790},
            {"ChIJU6Y9D_uv2YgRKm1lcySzc3o", "SIGNATURE FLIGHT SUPPORT", "15001 NW 42nd Ave, Opa-locka, FL 33054", 25.9120, -80.2770},
            {"ChIJzRciXfmv2YgRt2PExrPYuwU", "ORION JET CENTER", "15000 NW 44th Ave, Opa-locka, FL 33054", 25.9110, -80.2820},
            {"ChIJyWNl2W-q2YgRaXHB1graU4Q", "Signature Flight Support at FLL", "4050 SW 11th Terrace, Fort Lauderdale, FL 33315", 26.0700, -80.1450},
            {"ChIJWYMl4G-q2YgRYyB5AiQFb7M", "Sheltair Aviation", "1100 Lee Wagener Blvd, Fort Lauderdale, FL 33315", 26.0720, -80.1420},
            {"ChIJH7P6EPe52YgR8_QIK8SEuik", "Signature Flight Support at MIA", "5700 NW 36th St, Miami, FL 33122", 25.8100, -80.2990},
            {"place-brickell-city-centre", "Brickell City Centre", "701 S Miami Ave, Miami, FL 33131", 25.7670, -80.1931},
            {"place-bayside-marketplace", "Bayside Marketplace", "401 Biscayne Blvd, Miami, FL 33132", 25.7785, -80.1868},
            {"place-fontainebleau-miami-beach", "Fontainebleau Miami Beach", "4441 Collins Ave, Miami Beach, FL 33140", 25.8184, -80.1223},
            {"place-ocean-drive", "Ocean Drive", "1000 Ocean Dr, Miami Beach, FL 33139", 25.7800, -80.1300},
            {"place-bal-harbour-shops", "Bal Harbour Shops", "9700 Collins Ave, Bal Harbour, FL 33154", 25.8880, -80.1250},
            {"place-miracle-mile", "Miracle Mile", "100 Miracle Mile, Coral Gables, FL 33134", 25.7496, -80.2620},
            {"place-las-olas", "Las Olas Boulevard", "200 E Las Olas Blvd, Fort Lauderdale, FL 33301", 26.1190, -80.1420},
            {"place-fort-lauderdale-beach", "Fort Lauderdale Beach", "300 N Fort Lauderdale Beach Blvd, Fort Lauderdale, FL 33304", 26.1240, -80.1040},
            {"place-drake-hotel", "The Drake Hotel", "140 E Walton Pl, Chicago, IL 60611", 41.9005, -87.6240},
            {"place-willis-tower", "Willis Tower", "233 S Wacker Dr, Chicago, IL 60606", 41.8789, -87.6359},
            {"place-navy-pier", "Navy Pier", "600 E Grand Ave, Chicago, IL 60611", 41.8917, -87.6086},
    };

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> inside = new ArrayList<>();
        List<AutocompletePrediction> outside = new ArrayList<>();
        for (Object[] row : PLACES) {
            String name = (String) row[1], address = (String) row[2];
            // Matching is a case-insensitive substring test on the stored name or address, and a
            // null or empty query matches every row, while Google's service searches its own place
            // data.
            if (!name.toLowerCase(Locale.ROOT).contains(query) && !address.toLowerCase(Locale.ROOT).contains(query)) continue;
            AutocompletePrediction prediction = new AutocompletePrediction((String) row[0], name, address, query);
            (isInside(request.getLocationBias(), (double) row[3], (double) row[4]) ? inside : outside).add(prediction);
        }
        // The bias only orders the results: rows inside the rectangle come first, then the rest,
        // each in table order, and the first five are kept, while Google ranks by its own
        // relevance.
        inside.addAll(outside);
        // Tasks.forResult gives a task that is already complete, while Google's client answers
        // later over the network.
        return Tasks.forResult(new FindAutocompletePredictionsResponse(
                new ArrayList<>(inside.subList(0, Math.min(MAX_PREDICTIONS, inside.size())))));
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        List<Place.Field> fields = request.getPlaceFields();
        for (Object[] row : PLACES) {
            if (!row[0].equals(request.getPlaceId())) continue;
            // Only the fields asked for are filled in.
            return Tasks.forResult(new FetchPlaceResponse(new Place(
                    fields.contains(Place.Field.ID) ? (String) row[0] : null,
                    fields.contains(Place.Field.NAME) ? (String) row[1] : null,
                    fields.contains(Place.Field.ADDRESS) ? (String) row[2] : null,
                    fields.contains(Place.Field.LAT_LNG) ? new LatLng((double) row[3], (double) row[4]) : null)));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "Place not found")));
    }

    private static boolean isInside(LocationBias bias, double lat, double lng) {
        if (!(bias instanceof RectangularBounds)) return false;
        RectangularBounds bounds = (RectangularBounds) bias;
        // These are plain comparisons, so a rectangle crossing the 180° meridian contains nothing
        // here, unlike Google's bounds.
        return lat >= bounds.getSouthwest().latitude && lat <= bounds.getNortheast().latitude
                && lng >= bounds.getSouthwest().longitude && lng <= bounds.getNortheast().longitude;
    }
}
