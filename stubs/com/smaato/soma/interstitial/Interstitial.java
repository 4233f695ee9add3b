// Stand-in for the Smaato SDK's interstitial, not a real ad service. A load answers later on the
// main looper: ready when the publisher and adspace ids are above 0, failed otherwise. Show logs
// the ad.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Interstitial {
    private static final String TAG = "Smaato";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Settings settings = new Settings();
    private InterstitialAdListener listener;
    private boolean ready;

    public Interstitial(Context context) {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public Settings getAdSettings() {
        return settings;
    }

    /**
     * Ignored here.
     */
    public void setLocationUpdateEnabled(boolean enabled) {
    }

    public void asyncLoadNewBanner() {
        Log.i(TAG, "load " + settings.ids());
        handler.post(() -> {
            ready = settings.publisherId > 0 && settings.adspaceId > 0;
            if (listener == null)
                return;
            if (ready)
                listener.onReadyToShow();
            else
                listener.onFailedToLoadAd();
        });
    }

    public boolean isInterstitialReady() {
        return ready;
    }

    /**
     * Only logs: unlike the SDK, it never calls onWillShow or onWillClose.
     */
    public void show() {
        if (!ready)
            return;
        ready = false;
        Log.i(TAG, "show " + settings.ids());
    }

    public void destroy() {
        listener = null;
        ready = false;
    }

    public static final class Settings {
        private long publisherId;
        private long adspaceId;

        public void setPublisherId(long publisherId) {
            this.publisherId = publisherId;
        }

        public void setAdspaceId(long adspaceId) {
            this.adspaceId = adspaceId;
        }

        public void a(boolean enabled) {
        }

        private String ids() {
            return publisherId + "/" + adspaceId;
        }
    }
}
