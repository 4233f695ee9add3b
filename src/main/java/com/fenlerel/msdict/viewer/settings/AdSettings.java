/*
 * Gives the ad code the configured network ids, reading each from the default shared preferences
 * at every call through a fresh instance.
 */
package com.fenlerel.msdict.viewer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The ad networks' ids, from the app's settings. An unset Smaato id reads -1 and an unset AdMob or
 * Facebook id null, which the ad code takes as not configured.
 */
public class AdSettings {
    private final SharedPreferences prefs;

    private AdSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Reads the preferences of the given context, so a settings change applies at the next call.
     */
    public static AdSettings getInstance(Context ctx) {
        return new AdSettings(PreferenceManager.getDefaultSharedPreferences(ctx));
    }

    public Long getSmaatoPublisherId() {
        // The -1 default is boxed, so the Smaato getters never return null; a value of another
        // type stored under the key makes getLong throw ClassCastException.
        return prefs.getLong("smaato-publisher-id", -1);
    }

    public Long getSmaatoAdspaceId() {
        return prefs.getLong("smaato-adspace-id", -1);
    }

    public String getAdMobUnitId() {
        return prefs.getString("admob-unit-id", null);
    }

    public String getFacebookPlacementId() {
        return prefs.getString("facebook-placement-id", null);
    }
}
