package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's render cache: there is no GL state to drop here.
 */
public class RenderCache {

    public static void clear() {
    }
}
