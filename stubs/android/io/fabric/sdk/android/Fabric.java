// Stand-in for Fabric: logs which kits were started, sends nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) Log.i(TAG, "Started " + kit.getClass().getSimpleName());
        return new Fabric();
    }
}
