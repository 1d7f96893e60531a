package com.custom.gamelist;

import static com.custom.Driver.entry;
import static com.custom.Driver.gameFile;
import static com.custom.Driver.installApp;
import static com.custom.Driver.names;
import static com.custom.Driver.prefs;
import static com.custom.Driver.press;
import static com.custom.Driver.start;
import static com.custom.Driver.started;
import static com.custom.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.custom.data.RemoteGames;
import com.zenvidex.mame4droid.MAME4droid;
import com.zenvidex.mame4droid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class GamesListActivityTest {

    @Test
    public void startShowsToolbarAddButtonGridAndEmptyText() {
        GamesListActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("MAME4droid", toolbar.getTitle().toString());
        assertNotNull(activity.findViewById(R.id.fab));
        assertNotNull(activity.findViewById(R.id.catlist));
        TextView empty = activity.findViewById(R.id.empty_list);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.empty_list), empty.getText().toString());
    }

    @Test
    public void listsLocalStoreAndRemoteGamesWithoutSkippedFilesInstalledAppsOrTwins() throws Exception {
        gameFile("street.zip", "zip");
        gameFile("pacman.zip", "zip");
        gameFile("pacman.txt", "Pac-Man");
        gameFile("neogeo.zip", "bios");
        gameFile("notes.txt", "notes");
        installApp("com.installed.game");
        prefs().edit()
                .putString("storeApps", "[{pkg:'com.installed.game',name:'Installed'},{pkg:'com.store.game',name:'Store Game'}]")
                .putString("remoteGames", "[{name:'Galaga',game_link:'http://localhost:1/galaga.zip'},{name:'street',game_link:'http://localhost:1/s.zip'}]")
                .putString("local_remote_games", "[{name:'Frogger',game_link:'http://localhost:1/frogger.zip'}]")
                .commit();
        GamesListActivity activity = start();
        assertEquals(new HashSet<>(Arrays.asList("street", "Pac-Man", "Store Game", "Galaga", "Frogger")), new HashSet<>(names(activity)));
        assertEquals(5, names(activity).size());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.empty_list).getVisibility());
    }

    @Test
    public void remoteGamesFromEmptyJsonAreAnEmptyMutableList() {
        assertTrue(RemoteGames.get("").add(null));
        assertTrue(RemoteGames.get("[]").isEmpty());
    }

    @Test
    public void searchFiltersTheGridByNameIgnoringCase() {
        prefs().edit().putString("remoteGames", "[{name:'Galaga',game_link:'x'},{name:'Gridlee',game_link:'y'},{name:'Frogger',game_link:'z'}]").commit();
        GamesListActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery("GAL", false);
        waitUntil(() -> names(activity).equals(Arrays.asList("Galaga")));
        searchView.setQuery("", false);
        waitUntil(() -> names(activity).size() == 3);
    }

    @Test
    public void addButtonCopiesThePickedZipAndStartsTheEmulator() throws Exception {
        GamesListActivity activity = start();
        activity.findViewById(R.id.fab).performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("application/zip", pick.getType());

        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Uri uri = Uri.parse("content://downloads/galaga");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("galaga rom".getBytes()));
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String columnName) {
                return columnName.equals(OpenableColumns.DISPLAY_NAME) ? 0 : -1;
            }

            @Override
            public String getString(int columnIndex) {
                return "Download/galaga.zip";
            }

            @Override
            public void close() {
            }
        });
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent emulator = started();
        File game = new File(activity.getFilesDir(), "galaga.zip");
        assertEquals(MAME4droid.class.getName(), emulator.getComponent().getClassName());
        assertEquals(game.getAbsolutePath(), emulator.getStringExtra("gamePath"));
        assertEquals("galaga rom", new String(Files.readAllBytes(game.toPath())));
    }

    @Test
    public void tappingALocalGameStartsTheEmulator() throws Exception {
        File game = gameFile("street.zip", "zip");
        GamesListActivity activity = start();
        entry(activity, "street").performClick();
        Intent emulator = started();
        assertEquals(MAME4droid.class.getName(), emulator.getComponent().getClassName());
        assertEquals(game.getAbsolutePath(), emulator.getStringExtra("gamePath"));
    }

    @Test
    public void tappingAStoreGameOpensItsStorePage() {
        prefs().edit().putString("storeApps", "[{pkg:'com.store.game',name:'Store Game'}]").commit();
        GamesListActivity activity = start();
        entry(activity, "Store Game").performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.store.game", store.getDataString());
    }

    @Test
    public void longPressDeletesTheGameOnlyWhenConfirmed() throws Exception {
        File game = gameFile("street.zip", "zip");
        GamesListActivity activity = start();
        entry(activity, "street").performLongClick();
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(game.exists());
        assertEquals(Arrays.asList("street"), names(activity));

        entry(activity, "street").performLongClick();
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitUntil(() -> names(activity).isEmpty());
        assertFalse(game.exists());
    }
}
