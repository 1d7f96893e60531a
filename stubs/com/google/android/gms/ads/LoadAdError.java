package com.google.android.gms.ads;

/** Stand-in for the error of an AdMob load that failed. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
