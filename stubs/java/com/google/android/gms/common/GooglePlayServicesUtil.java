// Stand-in for Google Play services' availability check (com.google.android.gms.common.GooglePlayServicesUtil):
// Play services are not on this device, so callers take their paths without them.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
