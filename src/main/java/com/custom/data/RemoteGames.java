package com.custom.data;

import com.custom.model.DataModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RemoteGames {
    public static List<DataModel> get(String gamesJson) {
        List<DataModel> dataModels = new ArrayList<>();
        if (gamesJson != null && !gamesJson.isEmpty()) {
            List<DataModel> games = new Gson().fromJson(gamesJson, new TypeToken<List<DataModel>>() {
            }.getType());
            if (games != null) {
                dataModels.addAll(games);
            }
        }
        return dataModels;
    }
}
