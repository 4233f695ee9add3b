// Stand-in for the Smaato SDK's interstitial listener, under the names the app's code uses.
package com.smaato.soma.interstitial;

public interface c {
    /** The ad is ready. */
    void c();

    void d();

    void e();

    void f();

    /** The ad failed to load. */
    void g();
}
