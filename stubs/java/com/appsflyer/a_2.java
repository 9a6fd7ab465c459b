// Stand-in for the AppsFlyer tracking library (com.appsflyer.a_2, obfuscated names as the code calls them): keeps
// the dev key and counts the launches it is told of; no network.
package com.appsflyer;

import android.content.Context;

public final class a_2 {

    static String devKey;
    static int trackedLaunches;

    private a_2() {
    }

    /**
     * Sets the dev key.
     */
    public static synchronized void b(String key) {
        devKey = key;
    }

    /**
     * Tracks an app launch.
     */
    public static synchronized void a(Context context) {
        trackedLaunches++;
    }
}
