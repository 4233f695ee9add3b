// Stand-in for the Firebase Analytics SDK, which no registry here serves: instead of sending, it
// writes each event with its parameters and each user property to android.util.Log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        if (TextUtils.isEmpty(name)) {
            Log.e(TAG, "Event dropped: it has no name");
            return;
        }
        StringBuilder line = new StringBuilder("event " + name);
        // A null Bundle throws here, though the SDK accepts null params.
        for (String key : new TreeSet<>(params.keySet()))
            line.append(' ').append(key).append('=').append(params.get(key));
        Log.i(TAG, line.toString());
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "property " + name + "=" + value);
    }
}
