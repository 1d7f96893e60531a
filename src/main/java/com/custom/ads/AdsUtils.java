/*
 * Decides whether and which interstitial ad to load and show, choosing between AppLovin MAX and
 * AdMob from flags in the default shared preferences. Loading and showing can each wait on a
 * remote availability check for the app's package. Loading can also require that the app was
 * installed from the Play Store. All state is static: the last loaded ad of each network, a retry
 * counter shared by both networks' load failures, and a set of pending checks. Callers load first
 * through initInterstitial or loadInterstitial, then call showInterstitialAd; its continuation
 * runs once the ad closes, or at once when no ad can be shown, and every show path starts the next
 * load.
 */
package com.custom.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.custom.service.RetrofitItemAction;
import com.custom.service.store.AppApi;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class AdsUtils {
    private static final String TAG = AdsUtils.class.getName();
    /**
     * AdMob ad ready to show. A successful load sets it, and dismissal or a failure to show clears
     * it, so a null value makes the show path skip straight to the continuation.
     */
    private static InterstitialAd interstitialAd;

    /**
     * MAX ad object, replaced by a new instance on every MAX load; showing it requires that it is
     * non-null and ready.
     */
    private static MaxInterstitialAd maxInterstitialAd;
    /**
     * Holds the subscriptions of pending availability checks so destroy can cancel them together.
     */
    private static final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Failure count shared by both networks and used as the exponent of the reload delay.
     */
    private static int retry = 0;

    /**
     * Only static helpers; no instances are made.
     */
    private AdsUtils() {
    }

    /**
     * Initializes the Mobile Ads SDK, then loads only if the consent manager allows ad requests;
     * without consent nothing is loaded here.
     */
    public static void initInterstitial(Activity activity) {
        MobileAds.initialize(activity);

        GoogleMobileAdsConsentManager googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(activity);
        if (googleMobileAdsConsentManager.canRequestAds()) {
            loadInterstitial(activity);
        }
    }

    /**
     * With protection on, which is the default, the load waits for the server check on the package
     * name. Only an HTTP 200 reply that also passes the installer rule leads to a load; any other
     * reply or an error leaves no ad loaded. With protection off the ad loads at once.
     */
    public static void loadInterstitial(Activity activity) {
        RetrofitItemAction<Response<Void>> retrofitItemAction = new RetrofitItemAction<Response<Void>>() {
            @Override
            public void onSuccess(Response<Void> response) {
                super.onSuccess(response);
                if (response != null && response.code() == 200) {
                    if (isPlaystoreInstallOrNotRestricted(activity)) loadInterstitialCore(activity);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                Log.e(TAG, throwable.toString());
            }
        };
        if (AdsUtils.shouldProtectAdmob(activity)) {
            Disposable disposable = AppApi.getInstance().checkIfAppIsAvailable(activity.getPackageName(), retrofitItemAction);
            compositeDisposable.add(disposable);
        } else {
            loadInterstitialCore(activity);
        }
    }

    /**
     * The "mediation" preference defaults to true, so MAX is used unless it is set to false.
     */
    private static void loadInterstitialCore(Activity activity) {
        if (shouldUseMediation(activity)) loadApplovinInterstitial(activity);
        else loadAdmobInterstitial(activity);
    }

    private static void loadApplovinInterstitial(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The unit id comes from preferences and falls back to the literal default when it is
        // unset.
        String adUnitId = sharedPreferences.getString("applovinInterstitial", "YOUR_APPLOVIN_AD_UNIT_ID");
        maxInterstitialAd = new MaxInterstitialAd(adUnitId, activity);
        MaxAdListener maxAdListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                Log.d("InterstitialActivity", "onAdLoaded = " + maxAd.getAdUnitId());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Interstitial ad failed to load
                Log.d("InterstitialActivity", "adUnitId = " + adUnitId + " error.getMessage() = " + error.getMessage());

                // Exponential backoff: retry 1 waits 2 s and retry 3 waits 8 s; from retry 6 on
                // the exponent stays at 6, giving 64 s. The reload goes through loadInterstitial,
                // so the availability check runs again.
                retry++;
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retry)));
                new Handler().postDelayed(() -> loadInterstitial(activity), delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        };

        // Set the listener for later invocation
        maxInterstitialAd.setListener(maxAdListener);

        // Load the first ad
        maxInterstitialAd.loadAd();
    }

    private static void loadAdmobInterstitial(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Without an "admobInterstitial" preference, the default string is passed as the unit id.
        String adId = sharedPreferences.getString("admobInterstitial", "NO_LOCAL_VALUE_SHOULD_BE_SET");

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, adId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        interstitialAd = ad;
                        Log.d(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TAG, loadAdError.getMessage());
                        // Clearing the reference makes a later show call continue without an ad
                        // instead of showing an old one.
                        interstitialAd = null;
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(),
                                        loadAdError.getCode(),
                                        loadAdError.getMessage());
                        Log.d(TAG, error);

                        // Same backoff as the MAX path, using the same shared retry counter.
                        retry++;
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retry)));
                        new Handler().postDelayed(() -> loadInterstitial(activity), delayMillis);
                    }
                });
    }

    /**
     * Uses the same gate as loading, but every failing branch here still runs the continuation, so
     * a network error or a non-200 reply simply skips the ad. isRunning is unboxed, so it must not
     * be null.
     */
    public static void showInterstitialAd(Boolean isRunning, Activity activity, InterstitialAdAction interstitialAdAction) {
        RetrofitItemAction<Response<Void>> retrofitItemAction = new RetrofitItemAction<Response<Void>>() {
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                Log.e(TAG, throwable.toString());
                interstitialAdAction.doAction();
            }

            @Override
            public void onSuccess(Response<Void> response) {
                super.onSuccess(response);
                if (response != null && response.code() == 200) {
                    showInterstitialAdCore(isRunning, activity, interstitialAdAction);
                } else {
                    interstitialAdAction.doAction();
                }
            }
        };
        if (AdsUtils.shouldProtectAdmob(activity)) {
            Disposable disposable = AppApi.getInstance().checkIfAppIsAvailable(activity.getPackageName(), retrofitItemAction);
            compositeDisposable.add(disposable);
        } else {
            showInterstitialAdCore(isRunning, activity, interstitialAdAction);
        }
    }

    /**
     * When isRunning is false no ad is shown: a reload starts and the continuation runs
     * immediately.
     */
    private static void showInterstitialAdCore(Boolean isRunning, Activity activity, InterstitialAdAction interstitialAdAction) {
        if (!isRunning) {
            loadInterstitial(activity);
            interstitialAdAction.doAction();
        } else {
            if (shouldUseMediation(activity)) {
                if (AdsUtils.maxInterstitialAd != null && AdsUtils.maxInterstitialAd.isReady()) {
                    // Replaces the listener set at load time, so the continuation runs when the ad
                    // is hidden or fails to display, not right after showAd.
                    AdsUtils.maxInterstitialAd.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {

                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {

                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            loadInterstitial(activity);
                            interstitialAdAction.doAction();
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            loadInterstitial(activity);
                            interstitialAdAction.doAction();
                        }
                    });
                    AdsUtils.maxInterstitialAd.showAd();
                } else {
                    // The MAX ad is not ready or was never loaded: reload and continue without an
                    // ad.
                    loadInterstitial(activity);
                    interstitialAdAction.doAction();
                }
            } else {
                // The callback is set before show so that dismissal or a failure to show triggers
                // the reload and the continuation.
                if (AdsUtils.interstitialAd != null) {
                    AdsUtils.interstitialAd.setFullScreenContentCallback(
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    AdsUtils.interstitialAd = null;
                                    Log.d(TAG, "The ad was dismissed.");

                                    loadInterstitial(activity);
                                    interstitialAdAction.doAction();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    AdsUtils.interstitialAd = null;
                                    Log.d(TAG, "The ad failed to show. addError = " + adError.getMessage());

                                    loadInterstitial(activity);
                                    interstitialAdAction.doAction();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    Log.d(TAG, "The ad was shown.");
                                }
                            });
                    AdsUtils.interstitialAd.show(activity);
                } else {
                    loadInterstitial(activity);
                    interstitialAdAction.doAction();
                }
            }
        }
    }

    /**
     * clear cancels pending checks so their callbacks do not run, and keeps the set usable for
     * later calls.
     */
    public static void destroy() {
        compositeDisposable.clear();
    }

    private static Boolean shouldProtectAdmob(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("protectAdmob", true);
    }

    private static Boolean shouldUseMediation(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("mediation", true);
    }


    /**
     * Returns true when the "restrictAdmobToStore" preference (default true) is off. Otherwise it
     * returns true only when the installer is the Play Store package com.android.vending, so a
     * null or any other installer gives false.
     */
    private static Boolean isPlaystoreInstallOrNotRestricted(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean("restrictAdmobToStore", true)) {
            String installerPackageName = context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName());
            return installerPackageName != null && installerPackageName.equals("com.android.vending");
        } else return true;
    }
}
