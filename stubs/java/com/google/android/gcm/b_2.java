// Stand-in for the GCM client's registrar (com.google.android.gcm.b_2, obfuscated names as the code calls them):
// keeps the sender ids and the registration id in the app's preferences; there is no push server, so an id
// arrives only through a registration intent handed to the app's GCMBaseIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

public final class b_2 {

    private static final String PREFERENCES = "gcm_registrar";
    private static final String REGISTRATION_ID = "registration_id";
    private static final String SENDER_IDS = "sender_ids";

    private b_2() {
    }

    /**
     * Checks that the device can take pushes. The stand-in has nothing to check.
     */
    public static void a(Context context) {
    }

    /**
     * The stored registration id, or "" when the app is not registered.
     */
    public static String d(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    /**
     * Asks for registration with the given sender ids; they are kept until an id arrives.
     */
    public static void a(Context context, String... senderIds) {
        StringBuilder ids = new StringBuilder();
        for (String senderId : senderIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(senderId);
        }
        preferences(context).edit().putString(SENDER_IDS, ids.toString()).commit();
    }

    static void setRegistrationId(Context context, String registrationId) {
        preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
