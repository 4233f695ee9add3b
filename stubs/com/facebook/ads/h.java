// Stand-in for the Facebook Audience Network SDK's interstitial, under the names the app's code
// uses; not a real ad service. A load answers later on the main looper: loaded when the placement
// id is set, failed otherwise. Show logs the ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class h implements a_2 {
    private static final String TAG = "Facebook";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private j listener;
    private boolean loaded;

    public h(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Sets the listener. */
    public void a(j listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void a() {
        Log.i(TAG, "load " + placementId);
        handler.post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (listener == null)
                return;
            if (loaded)
                listener.a(this);
            else
                listener.a(this, new c("No placement id"));
        });
    }

    /** Destroys the ad. */
    public void b() {
        listener = null;
        loaded = false;
    }

    /** Whether an ad is loaded. */
    public boolean c() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void d() {
        if (!loaded)
            return;
        loaded = false;
        Log.i(TAG, "show " + placementId);
    }
}
