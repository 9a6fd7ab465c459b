package com.evrinex.library;

/**
 * Posted to refresh the home screen when it runs.
 */
class HomeActivityTask implements Runnable {

    //region Private Variables
    final HomeActivity activity;
    //endregion

    //region Constructors
    HomeActivityTask(HomeActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public void run() {
        activity.refreshHomeScreen();
    }
    //endregion
}
