// Stand-in for Google Analytics v2's Tracker (obfuscated names as the code calls them): keeps the views and events
// it is given in memory, unless the app opted out; sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

    private final GoogleAnalytics analytics;
    final String trackingId;
    final List<String> hits = new ArrayList<String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /**
     * Records a screen view.
     */
    public synchronized void a(String screen) {
        if (!analytics.optOut) {
            hits.add("view\t" + screen);
        }
    }

    /**
     * Records an event: category, action, label and value.
     */
    public synchronized void a(String category, String action, String label, Long value) {
        if (!analytics.optOut) {
            hits.add("event\t" + category + "\t" + action + "\t" + label + "\t" + value);
        }
    }
}
