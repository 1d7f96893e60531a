package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Stand-in for Google's AdMob SDK, which this project does not ship: there is no ad network to start. */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Only logs, unlike AdMob, which starts its SDK here.
        Log.d("MobileAds", "initialized for " + context.getPackageName());
    }
}
