// Stand-in for the Facebook SDK 3.x app events logger (com.facebook.AppEventsLogger): keeps the activations it is
// told of in memory; sends nothing.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    static final List<String> activatedAppIds = new ArrayList<String>();

    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Context context, String applicationId) {
        activatedAppIds.add(applicationId);
    }
}
