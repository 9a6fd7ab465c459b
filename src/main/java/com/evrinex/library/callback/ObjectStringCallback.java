/*
 * Receives a result as an Object paired with a String.
 */
package com.evrinex.library.callback;

public interface ObjectStringCallback {
    void setResult(Object x, String y);
}
