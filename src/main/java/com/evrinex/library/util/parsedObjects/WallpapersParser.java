package com.evrinex.library.util.parsedObjects;

/**
 * Holder of the wallpaper palette (AppState2.wallpapersParser). Nothing in the app reads a palette from it yet.
 */
public class WallpapersParser {
}
