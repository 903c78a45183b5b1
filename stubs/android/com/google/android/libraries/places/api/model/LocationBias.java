// Stand-in for Google Places' LocationBias: an area that results inside are preferred from.
package com.google.android.libraries.places.api.model;

public interface LocationBias {
}
