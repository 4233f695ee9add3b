/*
 * Sends app events to Firebase Analytics through one lazily created instance kept in a static
 * field and shared by every method. Most logging methods first check MSDictApp.isAnalyticsEnabled
 * and return early when it is off. Card logging methods build an event name by string
 * concatenation and route it through logEvent2, which adds an optional "item_id" parameter.
 * logPromoCardClick chooses its event from a stored preference, and logOfferUninstalled uses a
 * preference flag so that its event is sent only once.
 */
package com.fenlerel.monetization;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlerel.msdict.notifications.Notificator;
import com.fenlerel.msdict.viewer.MSDictApp;

public class Analytics {
    /**
     * Stays null until init or the first getAnalytics call, and is reused after that.
     */
    private static FirebaseAnalytics firebaseAnalytics = null;

    public static void init(Context ctx) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    }

    public static void logPromoCardClick(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads which premium card is queued next. "premium" is the default when the preference
        // was never written.
        String nextCard = prefs.getString("next-premium-card", "premium");
        // An active promo overrides the stored value. For example, a stored "ads" with an active
        // promo logs "Card_Promo_Click" instead of "Card_Remove_Ads_Click".
        if(Notificator.isPromoActive(context)) {
            nextCard = "promo";
        }
        // A stored value that matches no case leaves event null, and that null is passed on as is.
        String event = null;
        switch(nextCard) {
            case "promo":
                event = "Card_Promo_Click";
                break;
            case "premium":
                event = "Card_Premium_Click";
                break;
            case "offline":
                event = "Card_Offline_Click";
                break;
            case "ads":
                event = "Card_Remove_Ads_Click";
                break;
            case "trial":
                event = "Card_Trial_Click";
                break;
            case "audio":
                event = "Card_Audio_Click";
                break;
        }
        logCardClick(context, event);
    }

    public static void logCardShown(Context ctx, String name) {
        // The name is wrapped into a full event name. For example, "Trial" becomes
        // "Card_Trial_Shown".
        logEvent2(ctx, "Card_" + name + "_Shown", null);
    }

    public static void logCardClick(Context ctx, String name) {
        // Unlike logCardShown, the name is used as the complete event name without any prefix or
        // suffix.
        logEvent2(ctx, name, null);
    }

    public static void logPaymentCard(Context ctx, String id) {
        logEvent2(ctx, "Payment_Card_" + id, null);
    }

    public static void logSearch(Context ctx, String term) {
        // Returns before creating the analytics instance or building a bundle when analytics is
        // off.
        if(!MSDictApp.isAnalyticsEnabled(ctx))
            return;

        FirebaseAnalytics firebaseAnalytics = getAnalytics(ctx);
        Bundle bundle = new Bundle();
        bundle.putString("search_term", term);
        firebaseAnalytics.logEvent("search", bundle);
    }

    public static void logNotificationNotShown(Context ctx, String type, String reason) {
        if(!MSDictApp.isAnalyticsEnabled(ctx))
            return;

        FirebaseAnalytics firebaseAnalytics = getAnalytics(ctx);
        Bundle bundle = new Bundle();
        // The event name combines both arguments, so each type and reason pair becomes its own
        // event.
        firebaseAnalytics.logEvent("Notification_" + type + "_Not_Shown_" + reason, bundle);
    }

    public static void logNotificationShow(Context ctx, String type) {
        if(!MSDictApp.isAnalyticsEnabled(ctx))
            return;

        FirebaseAnalytics firebaseAnalytics = getAnalytics(ctx);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("Notification_" + type + "_Show", bundle);
    }

    public static void logNotificationOpen(Context ctx, String action) {
        if(!MSDictApp.isAnalyticsEnabled(ctx))
            return;

        String type = "";
        // Maps a notification intent action to a short label for the event name. An action with no
        // matching case keeps the default label.
        switch (action) {
            case "com.fenlerel.msdict.intent.action.PERSONAL_PROMO":
                type = "Personal";
                break;
            case "com.fenlerel.msdict.intent.action.BULK_PROMO":
                type = "Bulk";
                break;
            case "com.fenlerel.msdict.intent.action.BUY":
                type = "Trial";
                break;
            case "com.fenlerel.msdict.intent.action.AD":
                type = "AD";
                break;
            case "com.fenlerel.msdict.intent.action.WOTD":
                type = "WOTD";
                break;
        }
        FirebaseAnalytics firebaseAnalytics = getAnalytics(ctx);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("Notification_" + type + "_Open", bundle);
    }

    public static void logOfferUninstalled(Context ctx, String offer) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The flag is one key shared by all offers, so only the first offer ever uninstalled is
        // logged. The flag is set even when logCardClick skips the event because analytics is off.
        boolean alreadyLogged = prefs.getBoolean("accepted-app-uninstall-logged", false);
        if(!alreadyLogged) {
            logCardClick(ctx, "Offer_Uninstalled_" + offer);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("accepted-app-uninstall-logged", true);
            editor.apply();
        }
    }

    public static void setUserPublisher(Context ctx, String publisher) {
        // Unlike the logging methods, this setter does not check isAnalyticsEnabled.
        FirebaseAnalytics firebaseAnalytics = getAnalytics(ctx);
        firebaseAnalytics.setUserProperty("publisher", publisher);
    }


    /**
     * Common path for the card events. When itemId is null the bundle is sent empty.
     */
    public static void logEvent2(Context ctx, String type, String itemId) {
        if(!MSDictApp.isAnalyticsEnabled(ctx))
            return;

        FirebaseAnalytics firebaseAnalytics = getAnalytics(ctx);
        Bundle bundle = new Bundle();
        if (itemId != null)
            bundle.putString("item_id", itemId);

        firebaseAnalytics.logEvent(type, bundle);
    }

    private static FirebaseAnalytics getAnalytics(Context context) {
        // Creates the instance lazily from whatever context the caller passes, so callers never
        // need to call init first.
        if(firebaseAnalytics == null)
            Analytics.init(context);
        return firebaseAnalytics;
    }
}
