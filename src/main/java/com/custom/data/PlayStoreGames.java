/*
 * Builds a list of store games from a JSON array kept in preferences. Games whose package is
 * already installed are left out, and each remaining game is linked to its Play Store page.
 */
package com.custom.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.custom.model.DataModel;
import com.custom.model.StoreApp;
import com.custom.utilities.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlayStoreGames {
    public static List<DataModel> get(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String storeAppsJson = sharedPreferences.getString("storeApps", "");
        Log.e("PlayStoreGames", storeAppsJson);
        List<DataModel> dataModels = new ArrayList<>();
        // Missing or empty JSON yields an empty list rather than null.
        if (storeAppsJson != null && !storeAppsJson.isEmpty()) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<StoreApp>>() {
            }.getType();
            List<StoreApp> storeApps = gson.fromJson(storeAppsJson, listType);
            if (storeApps != null) {
                List<String> installedApps = Utils.getInstalledApps(context, false);
                for (StoreApp game : storeApps) {
                    // A game stays in the list only if its package is absent from the
                    // installed-app list.
                    if (!installedApps.contains(game.getPkg())) {
                        // The link appends the package to the details URL, so package a.b gives
                        // details?id=a.b.
                        dataModels.add(new DataModel(game.getName(), game.getImage(), "https://play.google.com/store/apps/details?id=" + game.getPkg()));
                    }
                }
            }
        }
        return dataModels;
    }
}
