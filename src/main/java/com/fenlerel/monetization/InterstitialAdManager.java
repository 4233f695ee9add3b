/*
 * Loads and shows full-screen interstitial ads from AdMob, Facebook or Smaato. A remote-config
 * string picks the order in which the networks are tried. load() refreshes that order, chooses the
 * first usable network and starts an asynchronous request. The ad SDK callbacks then set
 * currentNetwork when an ad is ready, or move on to the next configured network when a request
 * fails. showAd() shows the ready ad, clears currentNetwork and calls load() again so the next ad
 * is requested. Per-network load timestamps drive a 5-second reload throttle and a 30-minute
 * staleness limit.
 */
package com.fenlerel.monetization;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fenlerel.msdict.util.AdPolicy;
import com.fenlerel.msdict.util.ConnectivityUtils;
import com.fenlerel.msdict.viewer.settings.AdSettings;
import com.smaato.soma.interstitial.Interstitial;

public class InterstitialAdManager implements InterstitialAdListener,
        com.smaato.soma.interstitial.InterstitialAdListener {
    /**
     * None means no ad is ready, or that nothing usable is configured.
     */
    private enum AdNetwork {
        Smaato, AdMob, Facebook, None
    }
    private Context context;
    private InterstitialAd admobAd;
    /**
     * Each load time is the wall-clock milliseconds at the last request for that network. It
     * starts at 0, so the first elapsed value is large enough to pass both the 5 s and the 30 min
     * checks.
     */
    private long admobLoadTime;
    private com.facebook.ads.InterstitialAd facebookAd;
    private long facebookLoadTime;
    private Interstitial smaatoAd;
    private long smaatoLoadTime;
    /**
     * Set only by the ready callbacks (onAdLoaded(Ad), onReadyToShow(), onAdLoaded()). Each load
     * method resets it to None before requesting.
     */
    private AdNetwork currentNetwork;

    /**
     * Network names taken from remote config in priority order. null means no config, which makes
     * resolveNetwork return "none" and getLoadedNetwork return None.
     */
    private String[] interstitialTypes;

    public InterstitialAdManager(Context context) {
        this.context = context;
        smaatoLoadTime = 0;
        admobLoadTime = 0;
        facebookLoadTime = 0;
        currentNetwork = AdNetwork.None;
    }

    private boolean hasNetwork() {
        return currentNetwork != AdNetwork.None;
    }

    /**
     * Called with "none", so resolveNetwork starts from the first usable configured entry. Only
     * that one network is checked against its canLoad rule. If it can't load yet, the result is
     * None and no other network is tried.
     */
    private AdNetwork selectNetwork(String firstNetwork) {
        AdNetwork res = AdNetwork.None;

        boolean hasNetwork = ConnectivityUtils.isNetworkAvailable(context);
        boolean policyAllows = AdPolicy.areAdsEnabled(context);
        if(!hasNetwork || !policyAllows)
            return res;

        firstNetwork = resolveNetwork(context, firstNetwork);
        switch (firstNetwork) {
            case "smaato":
                if(canLoadSmaato()) {
                    res = AdNetwork.Smaato;
                }
                break;
            case "admob":
                if(canLoadAdMob()) {
                    res = AdNetwork.AdMob;
                }
                break;
            case "facebook":
                if(canLoadFacebook()) {
                    res = AdNetwork.Facebook;
                }
                break;
        }
        return res;
    }

    /**
     * Fallback used by the failure callbacks. It moves to the next usable network after the one
     * that failed. Unlike selectNetwork, it does not check connectivity or ad policy.
     */
    private void loadAd(String curNetwork) {
        String network = resolveNetwork(context, curNetwork);
        switch(network) {
            case "admob":
                if(canLoadAdMob())
                    loadAdMob();
                break;
            case "facebook":
                if(canLoadFacebook())
                    loadFacebook();
                break;
            case "smaato":
                if(canLoadSmaato())
                    loadSmaato();
                break;
        }
    }

    // Picks the next configured network after curNetwork that is usable, or "none"
    private String resolveNetwork(Context context, String curNetwork) {
        String res = curNetwork;

        // One step per configured entry bounds the search, so an unusable list cannot loop
        // forever.
        int budget = interstitialTypes != null ? interstitialTypes.length : 0;
        boolean success=false;
        while(budget > 0) {
            // The name is advanced before it is checked, so the starting network itself is tried
            // last. For example, with types [admob, facebook] and start "facebook", "admob" is
            // tried first. With the single entry [facebook], it wraps back to "facebook".
            curNetwork = nextInterstitialType(curNetwork);
            budget--;

            switch(curNetwork) {
                case "facebook":
                    if(AdPolicy.isFacebookEnabled(context))
                        success = true;
                    break;
                case "smaato":
                    // Smaato counts as usable only after initSmaato has created its instance,
                    // which load() does only when policy enables Smaato.
                    if(smaatoAd != null)
                        success = true;
                    break;
                case "admob":
                    // AdMob has no policy gate, so any list that contains "admob" always resolves
                    // to something other than "none".
                    success = true;
                    break;
            }
            if(success) {
                res = curNetwork;
                break;
            }
        }
        // Also reached when the list is empty or null, since the budget is then 0.
        if(!success)
            res = "none";
        return res;
    }

    private boolean isAdStale() {
        long ms = System.currentTimeMillis();
        // With currentNetwork None, elapsed stays -1, so an ad that isn't ready is never reported
        // as stale.
        long elapsed = -1;
        switch(currentNetwork) {
            case Smaato:
                elapsed = ms - smaatoLoadTime;
                break;
            case AdMob:
                elapsed = ms - admobLoadTime;
                break;
            case Facebook:
                elapsed = ms - facebookLoadTime;
                break;
        }

        // 30 × 60000 ms is 1,800,000 ms, which is 30 minutes.
        return elapsed > 30 * 60000;
    }

    private void fetchRemoteConfig() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Config is read again on every load, so a config change takes effect at the next reload.
        // For example, "smaato-admob" splits into [smaato, admob].
        String str = mFirebaseRemoteConfig.getString("interstitial_type_new");

        interstitialTypes = null;
        if (!TextUtils.isEmpty(str)) {
            interstitialTypes = str.split("-");
        }
    }

    private String nextInterstitialType(String curNetwork) {
        if(interstitialTypes == null)
            return curNetwork;

        if(curNetwork == null)
            return curNetwork;

        // A name that isn't in the list, such as "none", leaves the index at -1, so the next entry
        // is index 0. The last entry wraps back to index 0 as well.
        int curEntryIndex = -1;
        for(int i = 0; i < interstitialTypes.length; i++) {
            if(curNetwork.equals(interstitialTypes[i])) {
                curEntryIndex = i;
                break;
            }
        }
        String nextEntry;
        if(curEntryIndex < interstitialTypes.length - 1) {
            nextEntry = interstitialTypes[curEntryIndex + 1];
        } else {
            nextEntry = interstitialTypes[0];
        }
        return nextEntry;
    }

    private void initSmaato(Context context) {
        AdSettings adSettings = AdSettings.getInstance(context);
        // Created once and reused for every Smaato load, until release() clears it.
        smaatoAd = new Interstitial(context);
        smaatoAd.setInterstitialAdListener(this);
        smaatoAd.getAdSettings().setPublisherId(adSettings.getSmaatoPublisherId());
        smaatoAd.getAdSettings().setAdspaceId(adSettings.getSmaatoAdspaceId());
        smaatoAd.setLocationUpdateEnabled(false);
        smaatoAd.getAdSettings().a(false);
    }

    private void loadSmaato() {
        // Cleared before the asynchronous request, so the old ready state can't be shown while the
        // new ad is pending. The next ready callback sets it again.
        currentNetwork = AdNetwork.None;
        smaatoAd.asyncLoadNewBanner();
        smaatoLoadTime = System.currentTimeMillis();
    }

    private void loadAdMob() {
        AdSettings adSettings = AdSettings.getInstance(context);
        String adUnitId = adSettings.getAdMobUnitId();

        // A fresh AdMob instance is built on every load, each with its own ReloadingAdListener.
        admobAd = new InterstitialAd(context);
        admobAd.setAdListener(new ReloadingAdListener(admobAd));
        admobAd.setAdUnitId(adUnitId);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            admobAd.setImmersiveMode(true);
        }

        currentNetwork = AdNetwork.None;

        AdRequest adRequest = new AdRequest.Builder().build();
        admobAd.loadAd(adRequest);
        admobLoadTime = System.currentTimeMillis();
    }

    private void loadFacebook() {
        final AdSettings adSettings = AdSettings.getInstance(context);
        final String placementId = adSettings.getFacebookPlacementId();

        // The previous Facebook instance is destroyed before it is replaced, so only one instance
        // is held at a time.
        if(facebookAd != null)
            facebookAd.destroy();

        facebookAd = new com.facebook.ads.InterstitialAd(context, placementId);
        facebookAd.setAdListener(this);

        currentNetwork = AdNetwork.None;
        facebookAd.loadAd();
        facebookLoadTime = System.currentTimeMillis();
    }

    private boolean canLoadSmaato() {
        AdSettings adSettings = AdSettings.getInstance(context);
        Long adspaceId = adSettings.getSmaatoAdspaceId();
        Long publisherId = adSettings.getSmaatoPublisherId();
        long elapsed = System.currentTimeMillis() - smaatoLoadTime;
        // -1 marks an unconfigured id. The 5 s window (5 × 1000 ms) throttles reloading an
        // existing instance that is not ready yet; a ready one is replaced after 30 minutes.
        boolean settingsValid = adspaceId != -1 && publisherId != -1;
        boolean resetBecauseInvalidated = smaatoAd == null;
        boolean resetBecauseStale = smaatoAd != null
                && (!smaatoAd.isInterstitialReady() || elapsed > 30 * 60000) && elapsed > 5 * 1000;
        return settingsValid && (resetBecauseInvalidated || resetBecauseStale);
    }

    private boolean canLoadAdMob() {
        String adUnitId = AdSettings.getInstance(context).getAdMobUnitId();
        long elapsed = System.currentTimeMillis() - admobLoadTime;
        boolean settingsValid = adUnitId != null;
        boolean resetBecauseInvalidated = admobAd == null;
        // Unlike Smaato and Facebook, there is no ready or 30-minute check. Any existing AdMob
        // instance older than 5 s may be replaced.
        boolean resetBecauseStale = admobAd != null && elapsed > 5 * 1000;
        return settingsValid && (resetBecauseInvalidated || resetBecauseStale);
    }

    private boolean canLoadFacebook() {
        final String placementId = AdSettings.getInstance(context).getFacebookPlacementId();
        long elapsed = System.currentTimeMillis() - facebookLoadTime;
        boolean settingsValid = placementId != null;
        boolean resetBecauseInvalidated = facebookAd == null;
        // As for Smaato, a ready ad is replaced after 30 minutes.
        boolean resetBecauseStale = facebookAd != null
                && (!facebookAd.isAdLoaded() || elapsed > 30 * 60000) && elapsed > 5 * 1000;
        return settingsValid && (resetBecauseInvalidated || resetBecauseStale);
    }

    public void resetLoadedNetwork() {
        currentNetwork = AdNetwork.None;
    }

    public void load(final Context ctx) {
        // Reloads when no ad is ready, when the ready ad is more than 30 minutes old, or when
        // ConnectivityUtils.shouldReload asks for it. Otherwise a ready ad is kept.
        if (!hasNetwork() || isAdStale() || ConnectivityUtils.shouldReload(ctx)) {
            fetchRemoteConfig();
            // Smaato must exist before selection, because resolveNetwork skips "smaato" while
            // smaatoAd is null.
            if (smaatoAd == null && AdPolicy.isSmaatoEnabled(ctx))
                initSmaato(ctx);

            AdNetwork net = selectNetwork("none");
            if (net == AdNetwork.Smaato)
                loadSmaato();
            else if (net == AdNetwork.Facebook)
                loadFacebook();
            else if (net == AdNetwork.AdMob)
                loadAdMob();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Facebook ready callback. It marks Facebook as the network to show.
        currentNetwork = AdNetwork.Facebook;
    }

    @Override
    public void onError(Ad ad, AdError err) {
        // A Facebook failure hands over to the next configured network after "facebook".
        loadAd("facebook");
    }

    public void release() {
        // Listeners are detached first, so late callbacks cannot change currentNetwork or start
        // reloads after release.
        if (admobAd != null) {
            admobAd.setAdListener(null);
        }
        if (facebookAd != null) {
            facebookAd.setAdListener(null);
            facebookAd.destroy();
        }
        if (smaatoAd != null) {
            smaatoAd.setInterstitialAdListener(null);
            smaatoAd.destroy();
        }
        // With all three nulled and no network ready, the canLoad checks treat every network as
        // invalidated and the next load recreates them.
        smaatoAd = null;
        admobAd = null;
        facebookAd = null;
        currentNetwork = AdNetwork.None;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    /**
     * Show the ad if one is available, reloads it if the previous one used is
     * too old.
     * 
     * @return true if an ad was shown, false otherwise
     */

    public boolean showAd(final Context ctx) {
        boolean res = false;

        // Also None when offline, when ads are disabled or when there is no config. The else
        // branch then releases every ad object, unless none was ready, so a request in flight is
        // kept.
        AdNetwork network = getLoadedNetwork();
        if (network == AdNetwork.Smaato) {
            smaatoAd.show();
            res = true;
        } else if (network == AdNetwork.AdMob) {
            admobAd.show();
            res = true;
        } else if (network == AdNetwork.Facebook) {
            facebookAd.show();
            res = true;
        } else if (hasNetwork()) {
            release();
        }

        // A shown ad is consumed, so currentNetwork is cleared and load() then requests a
        // replacement. When nothing was shown, load() still refills.
        if(res)
            resetLoadedNetwork();
        load(ctx);
        return res;
    }

    // Smaato ad is ready
    @Override
    public void onReadyToShow() {
        // Smaato ready callback. It marks Smaato as the network to show.
        currentNetwork = AdNetwork.Smaato;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    @Override
    public void onWillShow() {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onWillOpenLandingPage() {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onWillClose() {
    }

    // Smaato ad failed to load
    @Override
    public void onFailedToLoadAd() {
        // A Smaato failure hands over to the next configured network after "smaato".
        loadAd("smaato");
    }

    /**
     * Confirms that the network flagged by the callbacks still has a ready instance, since the
     * flag alone can be out of date. It also applies the same connectivity, policy and config
     * checks as selectNetwork.
     */
    private AdNetwork getLoadedNetwork() {
        AdNetwork res = AdNetwork.None;

        boolean hasNetwork = ConnectivityUtils.isNetworkAvailable(context);
        boolean policyAllows = AdPolicy.areAdsEnabled(context);
        if(!hasNetwork || !policyAllows)
            return res;

        if(interstitialTypes == null)
            return res;

        // The enum name in lowercase matches the config strings. None becomes "none", which
        // matches no case.
        String curNetwork = currentNetwork.name().toLowerCase();
        switch (curNetwork) {
            case "smaato":
                if (smaatoAd != null && smaatoAd.isInterstitialReady()) {
                    res = AdNetwork.Smaato;
                }
                break;
            case "admob":
                if (admobAd != null && admobAd.isLoaded()) {
                    res = AdNetwork.AdMob;
                }
                break;
            case "facebook":
                if (facebookAd != null && facebookAd.isAdLoaded()) {
                    res = AdNetwork.Facebook;
                }
                break;
        }
        return res;
    }


    /**
     * Keeps one AdMob instance cycling. The same instance is reloaded on open, close or leaving
     * the app. These reloads don't update admobLoadTime, so isAdStale still measures from
     * loadAdMob.
     */
    private class ReloadingAdListener extends AdListener {
        InterstitialAd interstitial;

        private ReloadingAdListener(InterstitialAd interstitial) {
            super();
            this.interstitial = interstitial;
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            // An AdMob failure hands over to the next configured network after "admob".
            loadAd("admob");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // AdMob ready callback. It marks AdMob as the network to show.
            currentNetwork = AdNetwork.AdMob;
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }
}
