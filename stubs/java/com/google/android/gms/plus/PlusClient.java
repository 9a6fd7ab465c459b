// Stand-in for Google Play services' Google+ client (com.google.android.gms.plus.PlusClient): a sign-in service
// that can't be reached here, so connecting signs in with the first Google account on the device, and fails with
// SIGN_IN_REQUIRED when there is none; no network.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient {

    private final Context context;
    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
    private String accountName;
    private boolean connected;

    PlusClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /**
     * The outcome is reported on the main thread, as a real connection's would be.
     */
    public void connect() {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accountName == null && accounts.length > 0) {
            accountName = accounts[0].name;
        }
        final boolean signedIn = accountName != null;
        connected = signedIn;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn) {
                    callbacks.onConnected(null);
                } else {
                    failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * The signed-in account, or null before a sign-in.
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * Forgets the signed-in account; the next connection picks one again.
     */
    public void clearDefaultAccount() {
        accountName = null;
    }

    public static class Builder {

        private final Context context;
        private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
        private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public PlusClient build() {
            return new PlusClient(context, callbacks, failedListener);
        }
    }
}
