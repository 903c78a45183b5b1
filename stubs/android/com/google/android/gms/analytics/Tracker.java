// Stand-in for Google Analytics' Tracker: sends nothing anywhere.
package com.google.android.gms.analytics;

public class Tracker {
    Tracker() {
    }
}
