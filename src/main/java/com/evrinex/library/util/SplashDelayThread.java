package com.evrinex.library.util;

import com.evrinex.library.dialogs.ResetPasswordDialog;

/*
 * Shows the reset password dialog after a 3.5 second delay.
 */
class SplashDelayThread extends Thread {

    final ForgotPasswordRunnable forgotPasswordRunnable;

    SplashDelayThread(ForgotPasswordRunnable forgotPasswordRunnable) {
        this.forgotPasswordRunnable = forgotPasswordRunnable;
    }

    @Override
    public void run() {
        try {
            // Waits 3.5 s, then shows the dialog on the UI thread of whichever activity is current at
            // that moment. Interruption or any failure only prints a stack trace, and no dialog is
            // shown.
            Thread.sleep(3500);
            AppState2.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ResetPasswordDialog passwordDialog = new ResetPasswordDialog(AppState2.currentActivity, null);
                    passwordDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
