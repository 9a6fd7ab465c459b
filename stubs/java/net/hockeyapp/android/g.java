// Stand-in for the HockeyApp crash manager listener (net.hockeyapp.android.g, obfuscated names as the code calls
// them), which the code subclasses.
package net.hockeyapp.android;

public abstract class g {

    /**
     * Whether found crash reports go out without asking.
     */
    public boolean a() {
        return false;
    }

    /**
     * The description attached to a report.
     */
    public String b() {
        return null;
    }
}
