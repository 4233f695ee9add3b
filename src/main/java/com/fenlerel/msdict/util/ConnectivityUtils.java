/*
 * Wraps the system ConnectivityManager to say whether a connected network exists and whether its
 * type has changed since the last check, keeping that last type in a static field shared by all
 * callers.
 */
package com.fenlerel.msdict.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {
    private static final int NO_NETWORK = -1;
    // The active network's type at the previous shouldReload call; null before the first.
    private static Integer lastNetworkType = null;

    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = getActiveNetworkInfo(ctx);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network's type (or no network) differs from the previous call's, so that
     * what was fetched over the earlier connection is fetched again. The first call only records it.
     */
    public static synchronized boolean shouldReload(Context ctx) {
        NetworkInfo info = getActiveNetworkInfo(ctx);
        // A network that exists but is not connected counts as no network.
        int type = info != null && info.isConnected() ? info.getType() : NO_NETWORK;
        // The Integer is unboxed against the int, so values are compared, not references; e.g. a
        // Wi-Fi network and then none gives true, Wi-Fi twice gives false.
        boolean changed = lastNetworkType != null && lastNetworkType != type;
        lastNetworkType = type;
        return changed;
    }

    private static NetworkInfo getActiveNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
