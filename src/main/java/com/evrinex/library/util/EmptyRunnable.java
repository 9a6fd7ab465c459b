/*
 * Runnable whose run method does nothing; it only holds a RemoteApi reference.
 */
package com.evrinex.library.util;

class EmptyRunnable implements Runnable {
    final RemoteApi owner;

    EmptyRunnable(RemoteApi _owner) {
        this.owner = _owner;
    }

    @Override
    public void run() {
    }
}
