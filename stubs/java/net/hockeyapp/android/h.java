// Stand-in for the HockeyApp exception handler (net.hockeyapp.android.h, obfuscated names as the code calls them):
// keeps each saved exception with its listener's description in memory; writes and sends nothing.
package net.hockeyapp.android;

import java.util.ArrayList;
import java.util.List;

public final class h {

    static final List<Throwable> savedExceptions = new ArrayList<Throwable>();
    static final List<String> savedDescriptions = new ArrayList<String>();

    private h() {
    }

    /**
     * Saves an exception report.
     */
    public static synchronized void a(Throwable exception, g listener) {
        savedExceptions.add(exception);
        savedDescriptions.add(listener == null ? null : listener.b());
    }
}
