// Stand-in for the Facebook SDK 3.x settings (com.facebook.Settings): the attribution id comes from the Facebook
// app, which is not on this device, so there is none.
package com.facebook;

import android.content.ContentResolver;

public final class Settings {

    private Settings() {
    }

    public static String getAttributionId(ContentResolver contentResolver) {
        return null;
    }
}
