// Stand-in for the HockeyApp crash manager (net.hockeyapp.android.b_2, obfuscated names as the code calls them):
// there is no crash server, so submitting hands nothing on and the saved reports stay where they are.
package net.hockeyapp.android;

import android.content.Context;

import java.lang.ref.WeakReference;

public final class b_2 {

    static int submitRequests;

    private b_2() {
    }

    /**
     * Submits the saved crash reports.
     */
    public static synchronized void a(WeakReference<Context> context, g listener) {
        submitRequests++;
    }
}
