package com.evrinex.library;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.evrinex.library.util.Logger;

import java.util.Locale;

/**
 * The application object: gives the app context to code that has no activity at hand, applies the
 * language chosen in the settings ("pref_loc") and restarts the app at the splash screen after a
 * crash.
 */
public class HomeStylerApplication extends Application {

    private static HomeStylerApplication instance;

    public static HomeStylerApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: AppState2 reads the app context as soon as it is built.
        instance = this;
        // A debuggable build keeps the platform's crash handling, so the crash stays visible.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashRestartHandler(this));
        }
        // Applied before anything reads Locale.getDefault() (AppState2 does in its constructor).
        String savedLanguage = getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("pref_loc", "");
        if (!"".equals(savedLanguage)) {
            updateLocale(null, savedLanguage);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The system puts its own locale back on a configuration change; the chosen one wins.
        String savedLanguage = getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("pref_loc", "");
        if (!"".equals(savedLanguage)) {
            updateLocale(newConfig, savedLanguage);
        }
    }

    /**
     * Makes fullLanguage ("fr" or "fr_CA", as in choose_language_code) the default locale and the
     * locale of the app's resources. A null config means the current resources configuration.
     */
    @SuppressWarnings("deprecation")
    public void updateLocale(Configuration config, String fullLanguage) {
        if (fullLanguage == null || "".equals(fullLanguage))
            return;
        String[] parts = fullLanguage.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Configuration newConfig = new Configuration(config != null ? config : getResources().getConfiguration());
        newConfig.locale = locale;
        getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
        Logger.logDebug("LOCALE", "locale set to " + locale);
    }

    /**
     * The versionName of the manifest; the version check sends it to the server.
     */
    public String getAppVersion() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("tag", e.getMessage());
        }
        return version;
    }

    /**
     * The name of the app built from this library (its package); config general.redesignJsonVersions
     * is keyed by it.
     */
    public String getFactoryName() {
        return getPackageName();
    }
}
