// Stand-in for Crashlytics: a kit that reports nothing anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private Crashlytics() {
    }

    public static class Builder {
        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
