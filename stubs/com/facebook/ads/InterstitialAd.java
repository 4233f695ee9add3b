// Stand-in for the Facebook Audience Network SDK's interstitial, not a real ad service. A load
// answers later on the main looper: loaded when the placement id is set, failed otherwise. Show
// logs the ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class InterstitialAd implements Ad {
    private static final String TAG = "Facebook";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.i(TAG, "load " + placementId);
        handler.post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (listener == null)
                return;
            if (loaded)
                listener.onAdLoaded(this);
            else
                listener.onError(this, new AdError("No placement id"));
        });
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Only logs: unlike the SDK, it displays nothing and never calls onInterstitialDisplayed or
     * onInterstitialDismissed.
     */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        Log.i(TAG, "show " + placementId);
    }
}
