package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's resource cache: there is no GL state to drop here.
 */
public class ResourceCache {

    public static void clear() {
    }
}
