package com.google.android.ump;

/** Stand-in for the consent form of Google's User Messaging Platform SDK. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
