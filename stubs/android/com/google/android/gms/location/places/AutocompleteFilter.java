// Stand-in for the old Google Places AutocompleteFilter: the app only passes it around.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
