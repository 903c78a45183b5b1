/*
 * Shows place suggestions for a location search box. getFilter sends the typed text to
 * getPredictions, which starts a Places autocomplete query and returns an empty list at once. The
 * success callback fills that same list, first with matching entries from a fixed map of custom
 * locations and then with the API predictions. publishResults installs the list as mResultList, so
 * the callback's notifyDataSetChanged makes the filled rows appear. Only the three-argument
 * constructor sets the bounds and the custom map, and setPlacesClient must be called before
 * filtering or no query is sent.
 */
package com.dd.limocar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.R;
import com.dd.limocar.helpers.LogHelper;
import com.dd.limocar.listeners.IItemClickListener;
import com.dd.limocar.models.PlaceAutoCompleteModel;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Adapter used to show suggestions in autocomplete textview
 */

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> implements Filterable {

    /**
     * Checked for null on every tap; set by the second constructor or by setmListener.
     */
    private IItemClickListener mListener;

    /**
     * Can be null after the second constructor or after a filter pass without a Places client, so
     * getItemCount and getItem check it first.
     */
    private List<PlaceAutoCompleteModel> mResultList;
    /**
     * LinkedHashMap keeps insertion order, so custom matches are added to the results in the order
     * the entries are put below.
     */
    private LinkedHashMap<String, PlaceAutoCompleteModel> mCustomLocations;
    private Context mContext;
    /**
     * Sent as a location bias, which favours results inside the bounds without excluding others.
     */
    private RectangularBounds mBounds;
    private PlacesClient mPlacesClient;


    /**
     * Both branches end up storing the given value; a null client makes getPredictions log an
     * error and return null.
     */
    public void setPlacesClient(PlacesClient placesClient) {
        if (placesClient == null) {
            mPlacesClient = null;
        } else {
            this.mPlacesClient = placesClient;
        }
    }

    /**
     * Constructor
     *
     * @param context The current context.
     */
    public LocationAdapter(Context context, RectangularBounds bounds, AutocompleteFilter filter) {
        mContext = context;
        mBounds = bounds;

        // Each lowercase search key maps to a preset suggestion, and several keys share one place,
        // such as "exe" and "opa". A query prefix "opa" matches both "signatureopalocka" and
        // "opa", so both entries are added in that order.
        mCustomLocations = new LinkedHashMap<>();
        mResultList=new ArrayList<>();
        mCustomLocations.put("mia", new PlaceAutoCompleteModel("ChIJwUq5Tk232YgR4fiiy-Dan5g", "MIAMI AIRPORT", "2100 NW 42 AVE, MIAMI,FL,33126"));
        mCustomLocations.put("ord", new PlaceAutoCompleteModel("ChIJ82J3aie0D4gRS61ZAgdHF1E", "Chicago O'Hare International Airport", "Chicago, O'Hare"));
        mCustomLocations.put("oha", new PlaceAutoCompleteModel("ChIJ82J3aie0D4gRS61ZAgdHF1E", "Chicago O'Hare International Airport", "Chicago, O'Hare"));
        mCustomLocations.put("mco", new PlaceAutoCompleteModel("ChIJYXTE0fpi54gRophAITBjdYQ", "Orlando International Airport", "Orlando, FL"));
        mCustomLocations.put("rsw", new PlaceAutoCompleteModel("ChIJgQUlvz8T24gRRk4VTw6fGPw", "Southwest Florida International Airport", "Fort Myers, FL"));
        mCustomLocations.put("fll", new PlaceAutoCompleteModel("ChIJ9frI5Hqq2YgR5sumkJ0z4Co", "FORT LAUDERDALE AIRPORT", "100 Terminal Dr, Fort Lauderdale, FL, 33315"));
        mCustomLocations.put("pom", new PlaceAutoCompleteModel("ChIJwfzzDD202YgR5FP1QmpHO7w", "PORT OF MIAMI", "1015 N America Way,Miami, FL, 33132"));
        mCustomLocations.put("pv", new PlaceAutoCompleteModel("ChIJIy7HuW4A2YgR1mIzBF9KcRc", "PORT EVERGLADES", "1850 Eller Dr, Fort Lauderdale,FL, 33316"));
        mCustomLocations.put("exe", new PlaceAutoCompleteModel("ChIJDSK2mP-v2YgRdA8QJlZvL54", "Miami-Opa Locka Executive Airport", "14201 NW 42nd Ave, Opa-locka, FL 33054"));
        mCustomLocations.put("pbi", new PlaceAutoCompleteModel("ChIJQVRfVivW2IgRvnZRhc5s4N8", "PALM BEACH AIRPORT", "1000 James L. Turnage Blvd, West Palm Beach, FL, 33415"));
        mCustomLocations.put("fon", new PlaceAutoCompleteModel("ChIJo1RjrP2v2YgR161S-kWO22Y", "FONTAINEBLEAU AVIATION", "4200 NW 145th St, Opa-locka, FL 33054"));
        mCustomLocations.put("signatureopalocka", new PlaceAutoCompleteModel("ChIJU6Y9D_uv2YgRKm1lcySzc3o", "SIGNATURE FLIGHT SUPPORT", "15001 NW 42nd Ave, Opa-locka, FL 33054"));
        mCustomLocations.put("ori", new PlaceAutoCompleteModel("ChIJzRciXfmv2YgRt2PExrPYuwU", "ORION JET CENTER", "15000 NW 44th Ave, Opa-locka, FL 33054"));
        mCustomLocations.put("signaturefortlauderdale", new PlaceAutoCompleteModel("ChIJyWNl2W-q2YgRaXHB1graU4Q", "Signature Flight Support at FLL", "4050 SW 11th Terrace, Fort Lauderdale, FL 33315"));
        mCustomLocations.put("opa", new PlaceAutoCompleteModel("ChIJDSK2mP-v2YgRdA8QJlZvL54", "Miami-Opa Locka Executive Airport", "14201 NW 42nd Ave, Opa-locka, FL 33054"));
        mCustomLocations.put("she", new PlaceAutoCompleteModel("ChIJWYMl4G-q2YgRYyB5AiQFb7M", "Sheltair Aviation", "1100 Lee Wagener Blvd, Fort Lauderdale, FL 33315"));
        mCustomLocations.put("signaturemiami", new PlaceAutoCompleteModel("ChIJH7P6EPe52YgR8_QIK8SEuik", "Signature Flight Support at MIA", "5700 NW 36th St, Miami, FL 33122"));
        // keySet is a live view of the map, and getKeys scans it on every query.
        keys =mCustomLocations.keySet();
    }
    /**
     * One session token is created per adapter and sent with every request from it.
     */
    private AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

    /**
     * Used for a fixed result list: bounds, custom locations and keys stay null here.
     */
    public LocationAdapter(List<PlaceAutoCompleteModel> results, Context context, IItemClickListener listener) {
        mResultList = results;
        mContext = context;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row's layout parameters from
        // XML apply and RecyclerView adds the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_location, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlaceAutoCompleteModel customPlace = mResultList.get(position);
        holder.locationName.setText(customPlace.primaryLocation);
        holder.locationCity.setText(customPlace.secondaryLocation);

    }

    @Override
    public int getItemCount() {
        if (mResultList == null) return 0;
        return mResultList.size();
    }


    /**
     * Returns null only when there is no list; otherwise ArrayList.get throws for an out-of-range
     * position.
     */
    public PlaceAutoCompleteModel getItem(int pos) {
        if (mResultList == null) return null;
        return mResultList.get(pos);
    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves values null and count 0.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string.
                    List<PlaceAutoCompleteModel> predictions = getPredictions(constraint);
                    // The returned list is usually still empty here, because the success listener
                    // fills it later, so count does not show how many suggestions arrive.
                    if (predictions != null) {
                        // The query was submitted; the list is filled once the API responds.
                        results.values = predictions;
                        results.count = predictions.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced here, on the main thread the RecyclerView reads it from.
                if (constraint != null) {
                    // With a non-null constraint and no Places client, values is null, so
                    // mResultList becomes null and the list shows zero rows.
                    mResultList = (List<PlaceAutoCompleteModel>) results.values;
                }
                // Both branches notify in the same way, so the rows are redrawn whatever the
                // count.
                if (results != null && results.count > 0) {
                    // The API returned at least one result, update the data.
                    notifyDataSetChanged();
                } else {
                    // The API did not return any results, invalidate the data set.
                    notifyDataSetChanged();

                }
            }

        };
    }

    /**
     * Null when the second constructor was used, since only the first one assigns it.
     */
    private Set<String> keys;

    /**
     * Submits an autocomplete query to the Places API.
     * Matching custom locations and predictions are added to the returned list
     * asynchronously once the query succeeds.
     *
     * @param constraint Autocomplete query string
     * @return List that receives the results, or null if no Places client is set.
     */
    private ArrayList<PlaceAutoCompleteModel> getPredictions(CharSequence constraint) {
        // Without a client no request is built; the error is logged and null is returned.
        if (mPlacesClient != null) {
            final ArrayList<PlaceAutoCompleteModel> resultList = new ArrayList<>();


            // Submit the query to the autocomplete API and retrieve a Task that will
            // contain the results when the query completes.
            LogHelper.informationLog("Executing autocomplete query for: " + constraint);

            // Combines the adapter's bounds as a bias, the shared session token and the typed text
            // into one request.
            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    // Call either setLocationBias() OR setLocationRestriction().
                    .setLocationBias(mBounds)
                    .setSessionToken(token)
                    .setQuery(constraint.toString())
                    .build();


            Task<FindAutocompletePredictionsResponse> autocompletePredictions = mPlacesClient.findAutocompletePredictions(request);


            // For input of 3 or more characters, the first three are lowercased and matched as a
            // substring against every custom key. For example, "Miami" gives "mia", which matches
            // "mia" and "signaturemiami". Shorter input adds a custom entry only if it contains
            // "pv" in any case. Custom entries come before the API predictions.
            autocompletePredictions.addOnSuccessListener(response -> {
                        String key = "";
                        if(constraint.toString().length()>=3){
                            key = constraint.toString().substring(0,3).toLowerCase();
                            for (String s:getKeys(key)) {
                                if(mCustomLocations.containsKey(s)){
                                    resultList.add(mCustomLocations.get(s));
                                }

                            }
                        }else {
                            if(constraint.toString().toLowerCase().contains("pv")){
                                resultList.add(mCustomLocations.get("pv"));
                            }
                        }
                        // getPrimaryText(null) and getSecondaryText(null) return the text with no
                        // style spans, and predictions are added in the order the response gives
                        // them.
                        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                            PlaceAutoCompleteModel model = new PlaceAutoCompleteModel(
                                    prediction.getPlaceId(),
                                    prediction.getPrimaryText(null),
                                    prediction.getSecondaryText(null));
                            resultList.add(model);
                        }


                        // resultList is the object publishResults installed as mResultList, so
                        // this redraw shows the newly added rows.
                        notifyDataSetChanged();
                    }
            ).addOnFailureListener(e -> {
                e.printStackTrace();
            });
            return resultList;
        }
        LogHelper.errorLog("Google API client is not connected.");
        return null;
    }

    /**
     * Matches by containment, not prefix: "sig" returns all three signature keys, in map order.
     */
    private ArrayList<String> getKeys(String key) {
        // Get keys that are like the given key
        ArrayList<String> filteredKeys = new ArrayList<>();
        for (String map_key : keys) {
            // Add to list of keys if map key contains search key.
            if (map_key.contains(key)) {
                filteredKeys.add(map_key);
            }
        }
        return filteredKeys;
    }


    public void setmListener(IItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The whole row is clickable and reports its adapter position, which the listener can pass to
     * getItem.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView locationName;
        TextView locationCity;

        private ViewHolder(View view) {
            super(view);
            locationCity = view.findViewById(R.id.tv_city_name);
            locationName = view.findViewById(R.id.tv_location_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onClick(view, getAdapterPosition());
            }
        }

    }
}
