/*
 * Checks which events and user properties Analytics sends, by reading the lines FirebaseAnalytics
 * writes to the log here. Each test calls Analytics with the test application's context and
 * compares the logged lines, in order, with the expected ones. Preferences steer the names chosen:
 * the next premium card, a running promo and the analytics opt-out.
 */
package com.fenlerel.monetization;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

    /** What reached the FirebaseAnalytics stand-in. */
    private static List<String> sent() {
        // Messages under that tag in the order logged, each as "event name key=value" or "property
        // name=value".
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void cardEventsNameTheCard() {
        Analytics.logCardShown(ctx, "Premium");
        Analytics.logCardClick(ctx, "Card_Audio_Click");
        Analytics.logPaymentCard(ctx, "year");
        // With no next-premium-card stored, the click is named Card_Premium_Click.
        Analytics.logPromoCardClick(ctx);
        for (String card : new String[] {"offline", "ads", "trial", "audio"}) {
            // commit writes synchronously, so the next Analytics call already reads the new card;
            // offline gives Card_Offline_Click and ads gives Card_Remove_Ads_Click.
            prefs.edit().putString("next-premium-card", card).commit();
            Analytics.logPromoCardClick(ctx);
        }
        // A promo end one minute ahead makes Notificator.isPromoActive true, and the click becomes
        // Card_Promo_Click even though audio is still the stored card.
        prefs.edit().putLong("promo-end-time", System.currentTimeMillis() + 60000).commit();
        Analytics.logPromoCardClick(ctx);

        assertEquals(Arrays.asList("event Card_Premium_Shown", "event Card_Audio_Click",
                "event Payment_Card_year", "event Card_Premium_Click", "event Card_Offline_Click",
                "event Card_Remove_Ads_Click", "event Card_Trial_Click", "event Card_Audio_Click",
                "event Card_Promo_Click"), sent());
    }

    @Test
    public void searchSendsTheTerm() {
        Analytics.logSearch(ctx, "apple");
        assertEquals(Arrays.asList("event search search_term=apple"), sent());
    }

    @Test
    public void notificationEventsNameTheirType() {
        Analytics.logNotificationShow(ctx, "WOTD");
        Analytics.logNotificationNotShown(ctx, "Bulk", "Premium");
        // BUY is logged as Trial and the promo actions as Personal and Bulk; OTHER maps to an
        // empty type, which gives the double underscore in Notification__Open.
        for (String action : new String[] {"PERSONAL_PROMO", "BULK_PROMO", "BUY", "AD", "WOTD", "OTHER"})
            Analytics.logNotificationOpen(ctx, "com.fenlerel.msdict.intent.action." + action);

        assertEquals(Arrays.asList("event Notification_WOTD_Show",
                "event Notification_Bulk_Not_Shown_Premium", "event Notification_Personal_Open",
                "event Notification_Bulk_Open", "event Notification_Trial_Open",
                "event Notification_AD_Open", "event Notification_WOTD_Open",
                "event Notification__Open"), sent());
    }

    @Test
    public void offerUninstalledIsSentOnce() {
        Analytics.logOfferUninstalled(ctx, "Reader");
        // The repeat for Reader and the later Browser are both dropped, so only the first
        // uninstalled offer is ever sent, whatever its name.
        Analytics.logOfferUninstalled(ctx, "Reader");
        Analytics.logOfferUninstalled(ctx, "Browser");
        assertEquals(Arrays.asList("event Offer_Uninstalled_Reader"), sent());
    }

    @Test
    public void plainEventCarriesItsItemId() {
        Analytics.logEvent2(ctx, "Word_Open", "apple");
        // A null item id leaves out the item_id parameter.
        Analytics.logEvent2(ctx, "Word_Open", null);
        assertEquals(Arrays.asList("event Word_Open item_id=apple", "event Word_Open"), sent());
    }

    @Test
    public void publisherIsSetAsUserProperty() {
        Analytics.setUserPublisher(ctx, "Oxford");
        assertEquals(Arrays.asList("property publisher=Oxford"), sent());
    }

    @Test
    public void optingOutSendsNoEvent() {
        // The opt-out mutes every event call, but the publisher user property is still set.
        prefs.edit().putBoolean("analytics-enabled", false).commit();
        Analytics.logCardShown(ctx, "Premium");
        Analytics.logPromoCardClick(ctx);
        Analytics.logSearch(ctx, "apple");
        Analytics.logNotificationShow(ctx, "WOTD");
        Analytics.logNotificationNotShown(ctx, "WOTD", "Premium");
        Analytics.logNotificationOpen(ctx, "com.fenlerel.msdict.intent.action.WOTD");
        Analytics.logOfferUninstalled(ctx, "Reader");
        Analytics.setUserPublisher(ctx, "Oxford");
        assertEquals(Arrays.asList("property publisher=Oxford"), sent());
    }
}
