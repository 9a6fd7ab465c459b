/*
 * Holds the string passed to its constructor and returns it unchanged from its override of b().
 */
package com.evrinex.library.util;

class AppSecretProvider extends net.hockeyapp.android.g {
    private final String secret;

    AppSecretProvider(String secret) {
        this.secret = secret;
    }

    @Override
    public String b() {
        return secret;
    }
}
