/*
 * Application class that also exposes the user's analytics opt-out as a static check on the
 * default shared preferences.
 */
package com.fenlerel.msdict.viewer;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

public class MSDictApp extends Application {
    /**
     * The user's analytics preference, on until the user turns it off.
     */
    public static boolean isAnalyticsEnabled(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("analytics-enabled", true);
    }
}
