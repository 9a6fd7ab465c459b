package com.evrinex.library.util.parsedObjects;

/**
 * Holder of the colour palette (AppState2.colorsParser). Nothing in the app reads a palette from it yet.
 */
public class ColorsParser {
}
