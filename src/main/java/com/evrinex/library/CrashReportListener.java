package com.evrinex.library;

import com.evrinex.library.util.AppState2;

import net.hockeyapp.android.g;

/**
 * Its answer is the inverse of AppState2's isDebuggable.
 */
class CrashReportListener extends g {

    //region Private Variables
    final HomeActivity activity;
    //endregion

    //region Constructors
    CrashReportListener(HomeActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public boolean a() {
        // Returns true only on a non-debuggable build.
        return !AppState2.getInstance().isDebuggable;
    }
    //endregion
}
