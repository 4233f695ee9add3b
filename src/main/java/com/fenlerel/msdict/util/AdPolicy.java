/*
 * Answers whether ads may be shown at all, and whether the Facebook and Smaato networks may be
 * used, each from its own boolean preference read through one helper.
 */
package com.fenlerel.msdict.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Which ads the app may show, each on until its preference turns it off.
 */
public class AdPolicy {
    public static boolean areAdsEnabled(Context ctx) {
        return isEnabled(ctx, "ads-enabled");
    }

    public static boolean isFacebookEnabled(Context ctx) {
        return isEnabled(ctx, "facebook-ads-enabled");
    }

    public static boolean isSmaatoEnabled(Context ctx) {
        return isEnabled(ctx, "smaato-ads-enabled");
    }

    private static boolean isEnabled(Context ctx, String key) {
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, true);
    }
}
