/*
 * Application subclass that starts the app's libraries and keeps process-wide state that screens
 * share through static fields. onCreate initializes Places (once), Crashlytics through Fabric,
 * Stetho, the PreferenceManager and the GoogleAnalytics instance. The static accessors that read
 * preferences and getDefaultTracker depend on onCreate having run first. Booking-flow values such
 * as pickup text, picked place and picker position live only in memory and are lost when the
 * process ends. The passenger and the feedback flag are backed by preferences.
 */
package com.dd.limocar.essentials;

import android.app.Activity;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.dd.limocar.R;
import com.dd.limocar.helpers.LogHelper;
import com.dd.limocar.models.Passenger;
import com.facebook.stetho.Stetho;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.orm.SugarApp;

import io.fabric.sdk.android.Fabric;

public class AppController extends SugarApp {


    private static String mPickUpLocation;
    private Activity currentActivity;
    private static Tracker sTracker;
    private static GoogleAnalytics sAnalytics;
    private static PreferenceManager manager;
    private static Passenger mPassenger;
    public static final double DRIVER_UPDATE_DURATION = 5.0;
    public static final double NEARBY_DRIVERS_UPDATE_DURATION =60.0;
    private static boolean isToFinishSignIn;
    private static Place place;
    private static LatLng mCurrentPickerPosition;
    private static LatLng mDropOffLocation;
    private static boolean isFeedBackProvided;
    private static boolean isToCheckGpsCheck;


    public static LatLng getmCurrentPickerPosition() {
        return mCurrentPickerPosition;
    }

    public static void setmCurrentPickerPosition(LatLng mCurrentPickerPosition) {
        AppController.mCurrentPickerPosition = mCurrentPickerPosition;
    }





    public static Place getPlace() {
        return place;
    }

    public static void setPlace(Place place) {
        AppController.place = place;
    }




    public static String getmPickUpLocation() {
        return mPickUpLocation;
    }

    public static void setmPickUpLocation(String mPickUpLocation) {
        AppController.mPickUpLocation = mPickUpLocation;
    }






    /**
     * Loads the passenger lazily from preferences on the first call and caches it. It returns null
     * when nothing valid is stored, and then tries again on the next call. It needs the manager
     * created in onCreate.
     */
    public static Passenger getPassenger() {
        if (mPassenger == null) {
            mPassenger = manager.getPassenger();
        }
        return mPassenger;
    }

    /**
     * Replaces only the in-memory copy and does not write preferences.
     */
    public static void setmPassenger(Passenger mPassenger) {
        AppController.mPassenger = mPassenger;
    }

    /**
     * Reads the login flag through a new PreferenceManager built from the given context, so it
     * does not depend on the static manager.
     */
    public static boolean getIsUserLogin(Context context) {
        return new PreferenceManager(context).getIsUserLogin();
    }




    public static boolean isToFinishSignIn() {
        return isToFinishSignIn;
    }

    public static void setIsToFinishSignIn(boolean isToFinishSignIn) {
        AppController.isToFinishSignIn = isToFinishSignIn;
    }


    /**
     * Casts the given context, so callers must pass the application object itself; an Activity
     * would throw ClassCastException.
     */
    public static AppController getApplication(Context context) {
        return (AppController) context;
    }

    public static boolean isToCheckGpsCheck() {
        return isToCheckGpsCheck;
    }

    /**
     * Reads the stored Play Store feedback flag and also caches it in isFeedBackProvided as a side
     * effect.
     */
    public static boolean getIsFeedBackPlayStoreProvided() {
        return isFeedBackProvided =manager.getUserProvidedFeedBackOnPlaySTore();
    }

    /**
     * Writes straight to preferences without updating the cached field.
     */
    public static void setIsFeedBackPlayStoreProvided(boolean bool) {
         manager.setUserProvidedFeedBackOnPlaySTore(bool);
    }

    public static void setIsToCheckGpsCheck(boolean isToCheckGpsCheck) {
        AppController.isToCheckGpsCheck = isToCheckGpsCheck;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Crashlytics crashlyticsKit = new Crashlytics.Builder()
                .build();
        // Places keeps a single global client, so it is initialized only if that has not happened
        // yet.
        if (!Places.isInitialized()) {

            Places.initialize(getApplicationContext(), getString(R.string.google_maps_key_beta));
        }

        Fabric.with(this, crashlyticsKit);

        Stetho.initializeWithDefaults(this);
manager = new PreferenceManager(this);
        sAnalytics = GoogleAnalytics.getInstance(this);

    }


    /**
     * Synchronized so that concurrent first calls share one Tracker; relies on sAnalytics set in
     * onCreate.
     */
    public synchronized Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker);
        }
        return sTracker;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Expects a non-null activity, because its class name is logged.
     */
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
        LogHelper.debugLog(currentActivity.getClass().getSimpleName());
    }

    /**
     * Drops the reference so a finished activity is not kept.
     */
    public void refreshActivity() {
        LogHelper.debugLog("Activity is set to null ");
        this.currentActivity = null;
    }


}
