package com.custom.utilities;

import static com.custom.Driver.installApp;
import static com.custom.Driver.names;
import static com.custom.Driver.prefs;
import static com.custom.Driver.press;
import static com.custom.Driver.start;
import static com.custom.Driver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.gamelist.GamesListActivity;
import com.zenvidex.mame4droid.BuildConfig;
import com.zenvidex.mame4droid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PromoteTest {

    private static void noPrompts() {
        prefs().edit().putBoolean("Rate", false).putBoolean("Share", false).commit();
    }

    private static boolean moreGamesVisible(GamesListActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(R.id.moreGames).isVisible();
    }

    @Test
    public void moreGamesMenuListsThePromotedAppsAndOpensStoreLinks() {
        noPrompts();
        assertFalse(moreGamesVisible(start()));
        prefs().edit().putString("promoteApps", "[{name:'Pac Store',link:'https://play.google.com/store/apps/details?id=com.pac'},"
                + "{name:'Elsewhere',link:'https://example.org/app'}]").commit();
        GamesListActivity activity = start();
        assertTrue(moreGamesVisible(activity));
        shadowOf(activity).clickMenuItem(R.id.moreGames);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.catlist);
        assertEquals(2, apps.getChildCount());
        assertEquals("Pac Store", ((TextView) apps.getChildAt(0).findViewById(R.id.textName)).getText().toString());
        apps.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.pac", started().getDataString());
        apps.getChildAt(1).performClick();
        assertEquals("Internal problem try to search this app in the store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateMenuOpensTheStorePageOnlyForMoreThanThreeStars() {
        noPrompts();
        GamesListActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.rate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(2);
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Thank You For Your FeedBack", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.rate);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.dialog_ratingbar)).setRating(5);
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, started().getDataString());
    }

    @Test
    public void safeModePublishesTheWaitingGamesOnceOnAUsersDevice() {
        noPrompts();
        installApp("com.user.one");
        installApp("com.user.two");
        prefs().edit().putString("unUsedRemoteGames", "[{name:'Galaga',game_link:'http://localhost:1/galaga.zip'}]").commit();
        start();
        assertEquals(prefs().getString("unUsedRemoteGames", null), prefs().getString("remoteGames", null));
        assertEquals(Utils.loadJSONFromAsset(RuntimeEnvironment.getApplication(), "games.json"), prefs().getString("local_remote_games", null));
        assertFalse(prefs().getBoolean("should_load_games", true));
        NotificationManager notificationManager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("New games are available", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(new HashSet<>(Arrays.asList("Galaga", "Gridlee", "Robby Roto", "Super Tank")), new HashSet<>(names(start())));
    }

    @Test
    public void onlyADeviceWithOtherUserAppsAndNoTestServiceIsAuthorized() {
        assertFalse(Utils.isAuthorized(RuntimeEnvironment.getApplication()));
        installApp("com.user.one");
        installApp("com.user.two");
        assertTrue(Utils.isAuthorized(RuntimeEnvironment.getApplication()));
        installApp("com.mtaas.agent");
        assertFalse(Utils.isAuthorized(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void promoteDialogLeadsToThePromotedPackageOrUrl() {
        noPrompts();
        start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        prefs().edit().putString("promoteLink", "com.promoted.game").commit();
        start();
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("market://details?id=com.promoted.game", started().getDataString());

        prefs().edit().putString("promoteLink", "https://example.org/promoted").commit();
        start();
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("https://example.org/promoted", started().getDataString());
    }

    @Test
    public void startAsksToRateThenToShareThenNothingMore() {
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Rating), shadowOf(dialog).getMessage().toString());
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        start();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share our app to help us optimise and build more", shadowOf(dialog).getMessage().toString());
        press(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());

        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
