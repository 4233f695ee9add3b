/*
 * Tells other code whether a time-limited promo is running, by comparing a stored end time in the
 * default shared preferences with the device clock.
 */
package com.fenlerel.msdict.notifications;

import android.content.Context;
import android.preference.PreferenceManager;

public class Notificator {
    /**
     * A promo runs until the time in ms stored under "promo-end-time"; with none stored there is no
     * promo.
     */
    public static boolean isPromoActive(Context ctx) {
        long endTime = PreferenceManager.getDefaultSharedPreferences(ctx).getLong("promo-end-time", 0);
        return System.currentTimeMillis() < endTime;
    }
}
