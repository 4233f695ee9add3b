// Stand-in for the Facebook Audience Network SDK's interstitial listener, under the names the
// app's code uses.
package com.facebook.ads;

public interface j {
    /** The ad loaded. */
    void a(a_2 ad);

    /** The ad failed to load. */
    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);
}
