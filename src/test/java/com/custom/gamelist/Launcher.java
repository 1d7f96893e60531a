package com.custom.gamelist;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.Driver;
import com.zenvidex.mame4droid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric and prints its screen: mvn -B -ntp test -Dtest=Launcher.
 * Each -Dpref.KEY=VALUE system property is set as the setting KEY first.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        SharedPreferences.Editor editor = Driver.prefs().edit();
        System.getProperties().stringPropertyNames().stream().filter(key -> key.startsWith("pref.")).forEach(key -> {
            String value = System.getProperty(key);
            if (value.equals("true") || value.equals("false")) {
                editor.putBoolean(key.substring(5), Boolean.parseBoolean(value));
            } else {
                editor.putString(key.substring(5), value);
            }
        });
        editor.commit();

        GamesListActivity activity = Driver.start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        RecyclerView grid = activity.findViewById(R.id.catlist);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.textName);
            System.out.println("Game: " + name.getText());
        }
        TextView empty = activity.findViewById(R.id.empty_list);
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println(empty.getText());
        }
    }
}
