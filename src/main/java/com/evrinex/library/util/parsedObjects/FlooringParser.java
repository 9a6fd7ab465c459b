package com.evrinex.library.util.parsedObjects;

/**
 * Holder of the flooring palette (AppState2.flooringParser). Nothing in the app reads a palette from it yet.
 */
public class FlooringParser {
}
