/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics). The served package needs Google Play
 * services' measurement service and a configured project, which this machine and Robolectric don't have; this
 * plain stand-in only logs each event, so the app's tracking calls run.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
