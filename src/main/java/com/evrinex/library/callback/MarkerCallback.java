/*
 * Declares no methods, so implementing it requires nothing beyond the type.
 */
package com.evrinex.library.callback;

public interface MarkerCallback {
}
