package com.custom.gamelist;

import static com.custom.Driver.entry;
import static com.custom.Driver.names;
import static com.custom.Driver.prefs;
import static com.custom.Driver.start;
import static com.custom.Driver.started;
import static com.custom.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.custom.service.fileDownload.DataManager;
import com.zenvidex.mame4droid.MAME4droid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final MockWebServer server = new MockWebServer();
    private final File files = RuntimeEnvironment.getApplication().getFilesDir();

    @Before
    public void serveGames() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/roms/galaga.zip":
                        return new MockResponse().setBody(new Buffer().write(new byte[2048]));
                    case "/img/galaga.png":
                        return new MockResponse().setBody("png");
                    case "/roms/slow.zip":
                        return new MockResponse().setBody(new Buffer().write(new byte[64 * 1024])).throttleBody(1024, 1, TimeUnit.SECONDS);
                    case "/roms/frogger.zip":
                        return new MockResponse().setBody("rom");
                    default:
                        return new MockResponse().setResponseCode(404);
                }
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private GamesListActivity startWithRemoteGame(String link) {
        prefs().edit().putString("remoteGames", "[{name:'Galaga Deluxe',image:'" + server.url("/img/galaga.png")
                + "',game_link:'" + link + "'}]").commit();
        return start();
    }

    private static AlertDialog progressDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String progressText() {
        ViewGroup custom = progressDialog().findViewById(androidx.appcompat.R.id.custom);
        return ((TextView) custom.getChildAt(0)).getText().toString();
    }

    @Test
    public void tappingARemoteGameDownloadsItThenStartsItAndKeepsItsImageAndName() throws Exception {
        GamesListActivity activity = startWithRemoteGame(server.url("/roms/galaga.zip").toString());
        entry(activity, "Galaga Deluxe").performClick();
        TextView title = progressDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Download Progress", title.getText().toString());

        Intent emulator = started();
        assertEquals(MAME4droid.class.getName(), emulator.getComponent().getClassName());
        assertEquals(new File(files, "galaga.zip").getAbsolutePath(), emulator.getStringExtra("gamePath"));
        assertEquals("Game downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals("Loading: (2.0KB/2.0KB)", progressText());
        assertFalse(progressDialog().isShowing());
        waitUntil(() -> new File(files, "galaga.png").length() == 3);
        assertEquals("Galaga Deluxe", new String(Files.readAllBytes(new File(files, "galaga.txt").toPath())));

        assertEquals(Collections.singletonList("Galaga Deluxe"), names(start()));
    }

    @Test
    public void aFailedOrCancelledDownloadToastsFailureAndKeepsNoGame() {
        GamesListActivity activity = startWithRemoteGame(server.url("/roms/missing.zip").toString());
        entry(activity, "Galaga Deluxe").performClick();
        waitUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(files, "missing.zip").exists());

        ShadowToast.reset();
        activity = startWithRemoteGame(server.url("/roms/slow.zip").toString());
        entry(activity, "Galaga Deluxe").performClick();
        waitUntil(() -> progressText().endsWith("/64.0KB)"));
        progressDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressDialog().isShowing());
        assertFalse(new File(files, "slow.zip").exists());
    }

    @Test
    public void theGameToDownloadAtStartIsDownloadedOnceAndListedAndRetriedAfterAFailure() throws Exception {
        prefs().edit().putString("remote_game_to_download", "frogger").commit();
        start();
        assertEquals(0, server.getRequestCount());

        prefs().edit().putString("remote_game_to_download", server.url("/roms/missing.zip").toString()).commit();
        start();
        waitUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));

        prefs().edit().putString("remote_game_to_download", server.url("/roms/frogger.zip").toString()).commit();
        GamesListActivity activity = start();
        waitUntil(() -> names(activity).contains("frogger"));
        assertEquals("Game downloaded", ShadowToast.getTextOfLatestToast());
        start();
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void sizesAreFormattedWithTheirUnit() {
        assertEquals("512B", DataManager.getFormatSize(512));
        assertEquals("1.5KB", DataManager.getFormatSize(1536));
        assertEquals("5.0MB", DataManager.getFormatSize(5 * 1024 * 1024));
    }
}
