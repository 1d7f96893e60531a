package com.google.android.ump;

/** Stand-in for the consent request parameters of Google's User Messaging Platform SDK. */
public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
