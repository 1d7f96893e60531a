package com.custom;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.gamelist.GameAdapter;
import com.custom.gamelist.GamesListActivity;
import com.custom.model.DataModel;
import com.zenvidex.mame4droid.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Drives the app as a user would under Robolectric: settings, files, installed apps, taps and waits. */
public final class Driver {
    private Driver() {
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    public static GamesListActivity start() {
        GamesListActivity activity = Robolectric.buildActivity(GamesListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void press(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static File gameFile(String name, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static void installApp(String packageName) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = new ApplicationInfo();
        resolveInfo.activityInfo.applicationInfo.packageName = packageName;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    public static void waitUntil(BooleanSupplier condition) {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 1000 && !met; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    public static Intent started() {
        Intent[] intent = new Intent[1];
        waitUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    public static List<String> names(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.catlist);
        return ((GameAdapter) grid.getAdapter()).getDatalist().stream().map(DataModel::getName).collect(Collectors.toList());
    }

    public static View entry(Activity activity, String name) {
        RecyclerView grid = activity.findViewById(R.id.catlist);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView textName = grid.getChildAt(i).findViewById(R.id.textName);
            if (textName.getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        fail("no entry " + name);
        return null;
    }
}
