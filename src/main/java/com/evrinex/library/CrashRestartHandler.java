package com.evrinex.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.evrinex.library.util.Logger;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Restarts the app at the splash screen after an uncaught exception.
 */
class CrashRestartHandler implements UncaughtExceptionHandler {

    //region Private Variables
    final HomeStylerApplication application;
    //endregion

    //region Constructors
    CrashRestartHandler(HomeStylerApplication homeStylerApplication) {
        application = homeStylerApplication;
    }
    //endregion

    //region public Methods

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Logger.logVerbose("AUTODESK",
                "onUncaughtException triggered. Error:");
        e.printStackTrace();

        final Intent intent = new Intent(application.getApplicationContext(),
                SplashScreenActivity.class);
        // FLAG_ONE_SHOT with request code 192837 gives a restart intent that fires at most once
        // (FLAG_IMMUTABLE: Android 12 and later refuse a PendingIntent without a mutability flag).
        final PendingIntent pendingIntent = PendingIntent.getActivity(application.getApplicationContext(),
                192837, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        final AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);

        // The trigger time counts from boot, so the restart is set 15 seconds after the current
        // elapsed time.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 15000, pendingIntent);

        // The alarm must be set before the exit, since the process ends here with status 2.
        System.exit(2);
    }
    //endregion
}
