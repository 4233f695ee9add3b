// Stand-in for the Smaato SDK's interstitial, under the names the app's code uses; not a real ad
// service. A load answers later on the main looper: ready when the publisher and adspace ids are
// above 0, failed otherwise. Show logs the ad.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class b {
    private static final String TAG = "Smaato";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Settings settings = new Settings();
    private c listener;
    private boolean ready;

    public b(Context context) {
    }

    /** Sets the listener. */
    public void a(c listener) {
        this.listener = listener;
    }

    public Settings getAdSettings() {
        return settings;
    }

    public void setLocationUpdateEnabled(boolean enabled) {
    }

    /** Loads an ad. */
    public void f() {
        Log.i(TAG, "load " + settings.ids());
        handler.post(() -> {
            ready = settings.publisherId > 0 && settings.adspaceId > 0;
            if (listener == null)
                return;
            if (ready)
                listener.c();
            else
                listener.g();
        });
    }

    /** Whether an ad is ready. */
    public boolean e() {
        return ready;
    }

    /** Shows the ready ad. */
    public void b() {
        if (!ready)
            return;
        ready = false;
        Log.i(TAG, "show " + settings.ids());
    }

    /** Destroys the ad. */
    public void a() {
        listener = null;
        ready = false;
    }

    public static final class Settings {
        private long publisherId;
        private long adspaceId;

        /** Sets the publisher id. */
        public void a(long publisherId) {
            this.publisherId = publisherId;
        }

        /** Sets the adspace id. */
        public void b(long adspaceId) {
            this.adspaceId = adspaceId;
        }

        public void a(boolean enabled) {
        }

        private String ids() {
            return publisherId + "/" + adspaceId;
        }
    }
}
