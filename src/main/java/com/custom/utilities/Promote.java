package com.custom.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.custom.ads.AdsUtils;

public final class Promote {

    private Promote() {}

    public static void setupSafeMode(Activity activity, Boolean isRunning) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        if (sharedPreferences.getBoolean("should_load_games", true) && Utils.isAuthorized(activity)) {
            Utils.loadGames(activity);
        }
    }

    public static void setupPromoteMode(Activity activity, Boolean isRunning) {
        String link = PreferenceManager.getDefaultSharedPreferences(activity).getString("promoteLink", "");
        if (link.isEmpty())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Try our new app, it has more games");
        builder.setPositiveButton("Get it", (dialog, which) ->
                AdsUtils.showInterstitialAd(isRunning, activity, () -> Utils.redirectTo(activity, link)));
        builder.create().show();
    }

    public static void setupRateAndShare(Activity activity) {
        Utils.onExit(activity, true);
    }
}
