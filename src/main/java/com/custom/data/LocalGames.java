/*
 * Builds the list of games found in the app's private files directory. Each file whose name
 * contains ".zip" and no ignore string becomes a DataModel with a display name, a matching ".png"
 * image name and its absolute path. The display name comes from a ".txt" file with the same base
 * name when one exists.
 */
package com.custom.data;

import android.content.Context;
import android.util.Log;

import com.custom.model.DataModel;
import com.custom.utilities.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocalGames {
    public static List<DataModel> get(Context context) {
        File[] roms = context.getFilesDir().listFiles();
        List<DataModel> dataModels = new ArrayList<>();
        // listFiles returns null when the directory cannot be read, so an empty list is returned.
        if (roms == null) {
            return dataModels;
        }
        for (File file : roms) {
            String rom = file.getName();
            if (isGame(rom)) {
                // For "pacman.zip" the lookup uses "pacman", reading "pacman.txt", and the image
                // name becomes "pacman.png".
                String realName = getStoredRomNameIfAny(context, rom.replace(".zip", ""));
                dataModels.add(new DataModel(realName, rom.replace(".zip", ".png"), file.getAbsolutePath()));
            }
        }
        return dataModels;
    }

    private static String getStoredRomNameIfAny(Context context, String rom) {
        String filePath = context.getFilesDir() + "/" + rom + ".txt";
        File file = new File(filePath);
        if (!file.exists()) return rom;
        try {
            Scanner sc = new Scanner(file);
            // Only the first line of the text file is used as the stored name.
            return sc.nextLine();
        } catch (FileNotFoundException e) {
            Log.e("LocalGames", e.toString());
        }
        return rom;
    }

    private static boolean isGame(String name) {
        List<String> stringsToIgnore = Utils.getStringsToIgnoreFiles();
        AtomicBoolean isIgnored = new AtomicBoolean(false);
        String finalName = name.replace(".zip", "");
        // Any single substring match marks the file ignored; the AtomicBoolean lets the lambda set
        // a flag it could not assign as a local.
        stringsToIgnore.forEach(s -> {
            if (finalName.contains(s)) isIgnored.set(true);
        });

        // ".zip" may appear anywhere in the name, not just at its end.
        return name.contains(".zip") && !isIgnored.get();
    }
}
