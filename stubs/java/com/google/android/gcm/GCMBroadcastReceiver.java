// Stand-in for the GCM client's broadcast receiver (com.google.android.gcm.GCMBroadcastReceiver): hands the
// REGISTRATION and RECEIVE broadcasts to the app's GCMBaseIntentService. The library's default service is the
// app's package + ".GCMIntentService"; here it is the package + ".GcmIntentService", as the app names it.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GcmIntentService");
        context.startService(intent);
    }
}
