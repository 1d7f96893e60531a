package com.applovin.mediation;

/** Stand-in for an AppLovin MAX ad, from the MAX SDK that this project does not ship. */
public interface MaxAd {
    String getAdUnitId();
}
