/*
 * Drives InterstitialAdManager against the Smaato, AdMob and Facebook ad classes, which answer
 * each load later on the main looper and log every load and show. A load's answer waits until a
 * test idles the looper, so each test decides when answers arrive and moves the clock to age ready
 * ads. The network order comes from remote config, and the ids and switches come from the default
 * shared preferences. Most assertions count "load" lines, so where the log is cleared decides what
 * they measure.
 */
package com.fenlerel.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

// Instrumenting the app's packages lets Robolectric's clock drive System.currentTimeMillis there.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenlerel")
public class InterstitialAdManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    @Before
    public void configureIds() {
        // Ids 1 and 2 make Smaato log "1/2"; all ids are valid, so each network's load succeeds
        // unless a test changes them.
        prefs.edit().putLong("smaato-publisher-id", 1).putLong("smaato-adspace-id", 2)
                .putString("admob-unit-id", "unit").putString("facebook-placement-id", "placement")
                .commit();
        // The manager takes load times of 0 as long past, as they are on a device; Robolectric's
        // clock starts near 0.
        idleFor(Duration.ofDays(1));
    }

    private static void setOrder(String order) {
        // setDefaults here replaces every value, so each call leaves only this order; the manager
        // reads it as dash-separated network names.
        FirebaseRemoteConfig.getInstance().setDefaults(
                Collections.singletonMap("interstitial_type_new", order));
    }

    private static void idleFor(Duration duration) {
        // Advances Robolectric's clock by the duration and runs the main-looper tasks due by then,
        // which delivers the posted load answers; Duration.ZERO runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The ad stand-ins' log lines with the given verb ("load" or "show"), each led by its network. */
    private static List<String> adLog(String verb) {
        // A Smaato load with ids 1 and 2 logs "load 1/2" under tag Smaato and comes out as "Smaato
        // load 1/2".
        return ShadowLog.getLogs().stream()
                .filter(log -> Arrays.asList("Smaato", "AdMob", "Facebook").contains(log.tag)
                        && log.msg.startsWith(verb + " "))
                .map(log -> log.tag + " " + log.msg).collect(Collectors.toList());
    }

    /** A new manager, as a screen creates it, after its first load was answered. */
    private InterstitialAdManager loadedManager(String order) {
        // Cleared first, so the adLog counts that follow see only this manager's requests.
        ShadowLog.clear();
        setOrder(order);
        InterstitialAdManager manager = new InterstitialAdManager(ctx);
        manager.load(ctx);
        idleFor(Duration.ZERO);
        return manager;
    }

    @Test
    public void firstNetworkLoadsAndShows() {
        String[][] cases = {{"smaato-admob-facebook", "Smaato show 1/2"},
                {"admob-facebook-smaato", "AdMob show unit"},
                {"facebook-smaato-admob", "Facebook show placement"}};
        for (String[] c : cases) {
            InterstitialAdManager manager = loadedManager(c[0]);
            idleFor(Duration.ofSeconds(6));
            // Counted before showing, so the later check proves that showAd requested at least one
            // more ad.
            int requests = adLog("load").size();
            assertTrue(manager.showAd(ctx));
            assertEquals(Collections.singletonList(c[1]), adLog("show"));
            // "Smaato show 1/2" gives "Smaato": every request, before and after showing, must come
            // from the order's first network.
            String network = c[1].split(" ")[0];
            List<String> loads = adLog("load");
            assertTrue(loads.size() > requests);
            assertTrue(loads.stream().allMatch(line -> line.startsWith(network)));
        }
    }

    @Test
    public void failedLoadMovesToTheNextNetwork() {
        // Publisher id 0 fails Smaato's check for ids above 0, and the empty unit id fails AdMob,
        // which logs "load " with nothing after it; Facebook, the third network, loads and is
        // shown.
        prefs.edit().putLong("smaato-publisher-id", 0).putString("admob-unit-id", "").commit();
        InterstitialAdManager manager = loadedManager("smaato-admob-facebook");
        assertEquals(Arrays.asList("Smaato load 0/2", "AdMob load ", "Facebook load placement"),
                adLog("load"));
        assertTrue(manager.showAd(ctx));
        assertEquals(Collections.singletonList("Facebook show placement"), adLog("show"));

        // When every network fails, each is requested once and the failures stop there.
        prefs.edit().putString("facebook-placement-id", "").commit();
        for (String order : new String[] {"facebook-smaato", "smaato-facebook"}) {
            ShadowLog.clear();
            setOrder(order);
            new InterstitialAdManager(ctx).load(ctx);
            // At most five tasks are run, so a manager that kept retrying after the last failure
            // shows up as more than two loads instead of looping forever.
            for (int i = 0; i < 5 && !shadowOf(Looper.getMainLooper()).isIdle(); i++)
                shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(2, adLog("load").size());
        }
    }

    @Test
    public void unusableNetworksAreSkipped() {
        // A network switched off in AdPolicy is skipped, so AdMob, second in the order, is the
        // first one requested.
        prefs.edit().putBoolean("smaato-ads-enabled", false).commit();
        loadedManager("smaato-admob");
        assertEquals(Collections.singletonList("AdMob load unit"), adLog("load"));

        prefs.edit().putBoolean("facebook-ads-enabled", false).commit();
        loadedManager("facebook-admob");
        assertEquals(Collections.singletonList("AdMob load unit"), adLog("load"));

        prefs.edit().putBoolean("facebook-ads-enabled", true).commit();
        // An unknown network name is skipped like a disabled one.
        loadedManager("unknown-facebook");
        assertEquals(Collections.singletonList("Facebook load placement"), adLog("load"));

        // A first usable network that can't load makes load request nothing.
        prefs.edit().putBoolean("smaato-ads-enabled", true).remove("smaato-publisher-id").commit();
        loadedManager("smaato-admob");
        assertEquals(Collections.emptyList(), adLog("load"));

        ShadowLog.clear();
        setOrder("facebook");
        InterstitialAdManager manager = new InterstitialAdManager(ctx);
        manager.load(ctx);
        // The second load, made while the first is unanswered, requests nothing.
        manager.load(ctx);
        assertEquals(Collections.singletonList("Facebook load placement"), adLog("load"));
    }

    @Test
    public void nothingIsRequestedOfflineWithAdsOffOrWithoutOrder() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes ConnectivityUtils.isNetworkAvailable false, and showAd then
        // reports no ad.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(loadedManager("admob").showAd(ctx));
        shadowOf(cm).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));

        prefs.edit().putBoolean("ads-enabled", false).commit();
        assertFalse(loadedManager("admob").showAd(ctx));
        prefs.edit().putBoolean("ads-enabled", true).commit();

        assertFalse(loadedManager("").showAd(ctx));
        // loadedManager cleared the log, so this checks only the empty order.
        assertEquals(Collections.emptyList(), adLog("load"));
    }

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void staleOrReconnectedAdMobAdIsRequestedAgain() {
        InterstitialAdManager manager = loadedManager("admob");
        // Loads made right after the answer and again 6 s later add no request, because a ready
        // AdMob ad is kept.
        manager.load(ctx);
        idleFor(Duration.ofSeconds(6));
        manager.load(ctx);
        assertEquals(1, adLog("load").size());

        // After 31 minutes the ready ad counts as stale, and load requests a second one.
        idleFor(Duration.ofMinutes(31));
        manager.load(ctx);
        assertEquals(2, adLog("load").size());

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A new connected Wi-Fi network makes the next load request again, even though the ad is
        // only 6 s old.
        shadowOf(cm).setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
        idleFor(Duration.ofSeconds(6));
        manager.load(ctx);
        assertEquals(3, adLog("load").size());

        // Opening and closing the shown ad each request a new one.
        idleFor(Duration.ZERO);
        assertTrue(manager.showAd(ctx));
        // AdMob's show here reports opened and then closed, which takes the count from 3 to 5.
        assertEquals(5, adLog("load").size());
    }

    @Test
    public void readySmaatoAndFacebookAdsAreKeptUntilStale() {
        for (String order : new String[] {"smaato", "facebook"}) {
            // As with AdMob, loads at 0 s and 6 s keep the ready ad, and one after 31 minutes
            // requests a new one.
            InterstitialAdManager manager = loadedManager(order);
            idleFor(Duration.ofSeconds(6));
            manager.load(ctx);
            assertEquals(1, adLog("load").size());
            idleFor(Duration.ofMinutes(31));
            manager.load(ctx);
            assertEquals(2, adLog("load").size());
            // Delivers the stale reload's answer so that showAd finds a ready ad.
            idleFor(Duration.ZERO);
            assertTrue(manager.showAd(ctx));
        }
    }

    @Test
    public void releasedAdsAreRequestedAnew() {
        ShadowLog.clear();
        setOrder("facebook");
        InterstitialAdManager manager = new InterstitialAdManager(ctx);
        manager.load(ctx);
        // Nothing is ready yet: showAd keeps the request in flight.
        assertFalse(manager.showAd(ctx));
        assertEquals(1, adLog("load").size());

        idleFor(Duration.ZERO);
        // With the first answer delivered, this load requests nothing; release drops the ad, so
        // the next load makes the second request.
        manager.load(ctx);
        manager.release();
        manager.load(ctx);
        assertEquals(2, adLog("load").size());
        idleFor(Duration.ZERO);
        assertTrue(manager.showAd(ctx));
    }
}
