/*
 * Wraps one private SharedPreferences file and reads and writes typed values through it. The
 * passenger is stored as a raw JSON string and parsed back into a Passenger. Ride-refused details
 * and a location are stored as JSON produced by Gson. Flags and a pair of timing values are stored
 * as plain entries. Each write creates a fresh editor in the shared field. Some writes use commit
 * and others use apply.
 */
package com.dd.limocar.essentials;

import android.content.Context;
import android.content.SharedPreferences;

import com.dd.limocar.models.Passenger;
import com.dd.limocar.models.RideRefusedModel;
import com.google.gson.Gson;
import com.google.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager {
    private String defaultName= "CataBlack";
    private Context context;
    private  SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    public PreferenceManager(Context context){
        this.context= context;
        preferences= context.getSharedPreferences(defaultName, Context.MODE_PRIVATE);
    }

    /**
     * Switches the backing file for every later read and write on this instance; a new instance
     * starts again on the default file.
     */
    public void setPreferenceName(String preference){
        preferences= context.getSharedPreferences(preference, Context.MODE_PRIVATE);
    }



    public void setPassengerPreference(String string) {
        editor = preferences.edit();
        editor.putString("Passenger", string);
        editor.apply();
    }

    /**
     * Rebuilds a Passenger from the JSON saved by setPassengerPreference. An empty or malformed
     * string, or any missing key, throws JSONException and yields null. The full name is first
     * name, a space, then last name. The contact name becomes empty when the contact first name is
     * empty.
     */
    public Passenger getPassenger() {
        String s = preferences.getString("Passenger", "");

        try {
            JSONObject jsonObject = new JSONObject(s);
            String name = jsonObject.getString("ContactPersonFirstName")+" "+ jsonObject.getString("ContactPersonLastName");
            if (jsonObject.getString("ContactPersonFirstName").isEmpty()) {
                name = "";
            }
            String phoneNumber = jsonObject.getString("ContactPersonPhone");
            // Keeps the first dash and strips other dashes and all spaces. For example, "+1-555
            // 12-34" splits into "+1" and "555 12-34" and becomes "+1-5551234".
            String[] split = phoneNumber.split("-", 2);
            if(split.length>=2){
                phoneNumber = (split[0]+"-"+split[1].replace("-","")).replace(" ","");
            }
            return (new Passenger(jsonObject.getString("FirstName")+" "+jsonObject.getString("LastName"),
                    jsonObject.getString("Phone"), jsonObject.getString("Email"),
                    jsonObject.getInt("PassengerId"),
                    jsonObject.getString("CountryCode"), name,jsonObject.getString("ContactPersonEmail"), phoneNumber));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    public void setAdditionalContact(boolean isContactRequired)
    {
        editor = preferences.edit();
        editor.putBoolean("isadditionalContact", isContactRequired);
        // commit writes synchronously, unlike apply elsewhere, so the value is on disk when this
        // returns.
        editor.commit();
    }

    public boolean getAdditionalContact()
    {
       return preferences.getBoolean("isadditionalContact",false);
    }

    public void setIsUserLogin(boolean isLogin)
    {
        editor = preferences.edit();
        editor.putBoolean("isLogin", isLogin);
        editor.commit();
    }

    public boolean getIsUserLogin()
    {
        return  preferences.getBoolean("isLogin",false);
    }

    public void setRideRefusedDetails(RideRefusedModel rideRefusedModel){
        editor= preferences.edit();
        Gson gson =new Gson();
        String json = gson.toJson(rideRefusedModel);
        editor.putString("rideRefusedDetails", json);
        editor.apply();
    }
    /**
     * Gson returns null for the empty default, so callers get null when nothing was saved.
     */
    public RideRefusedModel getRefusedDetails(){
        Gson gson= new Gson();
        String json =preferences.getString("rideRefusedDetails","");
        return gson.fromJson(json, RideRefusedModel.class);
    }

    public void removeUserObject()
    {
        editor = preferences.edit();
        editor.remove("Passenger");
        editor.commit();
    }

    public void setUserProvidedFeedBackOnPlaySTore(boolean bool) {
        editor = preferences.edit();
        editor.putBoolean("feedBackProvidedToPlayStore", bool);
        editor.apply();
    }

    public boolean getUserProvidedFeedBackOnPlaySTore() {
        return preferences.getBoolean("feedBackProvidedToPlayStore", false);
    }

    /**
     * Stores the start value and an absolute end. For example, time 1000 with limit 300 saves 1300
     * as limitDuration.
     */
    public void setDuration(long time, long limitTime) {
        editor = preferences.edit();
        editor.putLong("duration", time);
        editor.putLong("limitDuration", time+limitTime);
        editor.apply();
    }

    public void removeDuration() {
        editor = preferences.edit();
        editor.remove("duration");
        editor.remove("limitDuration");
        editor.apply();
    }

    public long getDuration() {
        return preferences.getLong("duration", 0);
    }

    public long getLimitDuration() {
        return preferences.getLong("limitDuration", 0);
    }

    /**
     * Checks only the start key; setDuration and removeDuration always write and clear both keys
     * together.
     */
    public boolean containDuration() {
        if (preferences.contains("duration")) {
            return true;
        }
        return false;
    }

    /**
     * Uses the Maps services LatLng class, not the Android maps one used in AppController.
     */
    public void setLatLng(LatLng latLng) {
        editor = preferences.edit();
        Gson gson =new Gson();
        String json = gson.toJson(latLng);
        editor.putString("LatLng", json);
        editor.apply();
    }
    public LatLng getLatLng(){
        Gson gson= new Gson();
        String json =preferences.getString("LatLng","");
        return gson.fromJson(json, LatLng.class);
    }
}
