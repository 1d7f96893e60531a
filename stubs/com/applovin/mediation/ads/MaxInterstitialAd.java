package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/**
 * Stand-in for an AppLovin MAX interstitial, from the MAX SDK that this project does not ship:
 * a load answers with an ad unless the ad unit id is empty, and showing it runs the displayed,
 * then hidden callbacks.
 */
public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = adUnitId != null && !adUnitId.isEmpty();
        if (ready) {
            listener.onAdLoaded(ad());
        } else {
            listener.onAdLoadFailed(adUnitId, () -> "Invalid ad unit id");
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        Log.d("MaxInterstitialAd", "showAd " + adUnitId);
        listener.onAdDisplayed(ad());
        listener.onAdHidden(ad());
    }

    private MaxAd ad() {
        return () -> adUnitId;
    }
}
