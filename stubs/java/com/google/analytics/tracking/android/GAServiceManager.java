// Stand-in for Google Analytics v2's GAServiceManager (obfuscated names as the code calls them): keeps the dispatch
// period; there is nothing to dispatch to.
package com.google.analytics.tracking.android;

public class GAServiceManager {

    private static GAServiceManager instance;

    int dispatchPeriod;

    private GAServiceManager() {
    }

    public static synchronized GAServiceManager getInstance() {
        if (instance == null) {
            instance = new GAServiceManager();
        }
        return instance;
    }

    /**
     * Sets the dispatch period in seconds.
     */
    public void a(int seconds) {
        dispatchPeriod = seconds;
    }
}
