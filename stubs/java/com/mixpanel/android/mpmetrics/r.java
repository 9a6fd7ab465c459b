// Stand-in for the Mixpanel client's type as the code names it (com.mixpanel.android.mpmetrics.r, obfuscated): the
// calls the code makes on it. MixpanelAPI does the work.
package com.mixpanel.android.mpmetrics;

import org.json.JSONObject;

public abstract class r {

    public abstract MixpanelAPI.People getPeople();

    /**
     * Same as getPeople().
     */
    public abstract MixpanelAPI.People c();

    /**
     * Tracks an event with its properties.
     */
    public abstract void a(String event, JSONObject properties);

    /**
     * Sets the distinct id that later events carry.
     */
    public abstract void a(String distinctId);

    /**
     * Registers super properties, sent with every later event.
     */
    public abstract void a(JSONObject superProperties);

    public abstract void flush();

    public abstract String getDistinctId();
}
