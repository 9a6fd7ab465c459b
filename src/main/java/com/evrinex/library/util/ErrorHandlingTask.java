/*
 * Dismisses RemoteApi's progress dialog, then logs a request-processing error.
 */
package com.evrinex.library.util;

class ErrorHandlingTask implements Runnable {
    @Override
    public void run() {
        RemoteApi.getInstance().dismissProgressDialog();
        Logger.logError("finishHandlingError", "error_processing_request");
    }
}
