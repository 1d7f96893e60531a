package com.custom.ads;

import static com.custom.Driver.entry;
import static com.custom.Driver.gameFile;
import static com.custom.Driver.prefs;
import static com.custom.Driver.start;
import static com.custom.Driver.started;
import static com.custom.Driver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.custom.gamelist.GamesListActivity;
import com.custom.service.RetrofitItemAction;
import com.zenvidex.mame4droid.BuildConfig;
import com.zenvidex.mame4droid.MAME4droid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AdsUtilsTest {
    private static final String MAX_LOADED = "onAdLoaded = max-unit";
    private static final String MAX_SHOWN = "showAd max-unit";
    private final MockWebServer store = new MockWebServer();
    private int storeAnswer = 200;

    @Before
    public void setUp() {
        store.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(storeAnswer);
            }
        });
        System.setProperty("store.url", store.url("/").toString());
        prefs().edit().putString("applovinInterstitial", "max-unit").putString("admobInterstitial", "admob-unit").commit();
    }

    @After
    public void tearDown() throws Exception {
        System.setProperty("store.url", "http://localhost:1/");
        store.shutdown();
    }

    private static long logs(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(message)).count();
    }

    private static void playAGame() throws Exception {
        gameFile("street.zip", "zip");
        GamesListActivity activity = start();
        entry(activity, "street").performClick();
        assertEquals(MAME4droid.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void playingAGameShowsTheMaxInterstitialLoadedOnceTheStoreListsTheApp() throws Exception {
        prefs().edit().putBoolean("restrictAdmobToStore", false).commit();
        playAGame();
        assertEquals(1, logs("MaxInterstitialAd", MAX_SHOWN));
        assertEquals("/store/apps/details?id=" + BuildConfig.APPLICATION_ID, store.takeRequest().getPath());
    }

    @Test
    public void withoutStoreProtectionOrMediationTheAdmobInterstitialLoadsDirectlyAndShows() throws Exception {
        prefs().edit().putBoolean("protectAdmob", false).putBoolean("mediation", false).commit();
        playAGame();
        assertEquals(1, logs(AdsUtils.class.getName(), "The ad was shown."));
        assertEquals(0, store.getRequestCount());
    }

    @Test
    public void whenTheStoreDoesNotListTheAppNoAdIsLoadedAndTheGameStartsAtOnce() throws Exception {
        storeAnswer = 404;
        prefs().edit().putBoolean("restrictAdmobToStore", false).commit();
        playAGame();
        assertEquals(0, logs("InterstitialActivity", MAX_LOADED));
        assertEquals(0, logs("MaxInterstitialAd", MAX_SHOWN));
    }

    @Test
    public void restrictedToTheStoreAnAdLoadsOnlyWhenThePlayStoreInstalledTheApp() {
        GamesListActivity activity = start();
        waitUntil(() -> logs(RetrofitItemAction.class.getName(), "onSuccess") == 2);
        assertEquals(0, logs("InterstitialActivity", MAX_LOADED));

        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        AdsUtils.loadInterstitial(activity);
        waitUntil(() -> logs("InterstitialActivity", MAX_LOADED) == 1);
    }

    @Test
    public void aFailedLoadIsRetriedAfterABackOff() {
        prefs().edit().putBoolean("protectAdmob", false).putString("applovinInterstitial", "").commit();
        start();
        long failures = logs("InterstitialActivity", "adUnitId = ");
        assertTrue(failures > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(failures, logs("InterstitialActivity", "adUnitId = "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(64));
        assertTrue(logs("InterstitialActivity", "adUnitId = ") > failures);
    }

    @Test
    public void whenTheScreenIsNotRunningTheGameStartsWithoutTheLoadedAd() {
        prefs().edit().putBoolean("protectAdmob", false).commit();
        GamesListActivity activity = start();
        assertTrue(logs("InterstitialActivity", MAX_LOADED) > 0);
        AtomicBoolean started = new AtomicBoolean();
        AdsUtils.showInterstitialAd(false, activity, () -> started.set(true));
        assertTrue(started.get());
        assertEquals(0, logs("MaxInterstitialAd", MAX_SHOWN));
    }
}
