// Stand-in for the Google Mobile Ads SDK's interstitial, not a real ad service. A load answers
// later on the main looper: loaded when the ad unit id is set, failed otherwise. Show logs the
// ad, then reports it opened and closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "AdMob";
    private static final int ERROR_CODE_NO_FILL = 3;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ignored here.
     */
    public void setImmersiveMode(boolean immersiveMode) {
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "load " + adUnitId);
        handler.post(() -> {
            loaded = !TextUtils.isEmpty(adUnitId);
            if (listener == null)
                return;
            if (loaded)
                listener.onAdLoaded();
            else
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        Log.i(TAG, "show " + adUnitId);
        if (listener != null) {
            // Closed follows opened at once, while the SDK reports closed only when the user
            // dismisses the ad.
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
