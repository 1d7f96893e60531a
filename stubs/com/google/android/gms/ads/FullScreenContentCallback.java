package com.google.android.gms.ads;

/** Stand-in for the callbacks of a shown AdMob full-screen ad. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
