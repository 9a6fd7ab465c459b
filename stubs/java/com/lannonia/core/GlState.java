package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's configuration values that the camera, the projection and
 * the visibility list read.
 */
public class GlState {

    public static float DEFAULT_FOV = 1.25f;

    public static boolean useFixedAspect = false;

    public static boolean legacyProjection = false;

    public static float scaleFactor = 1;

    public static int INSERTION_LIMIT = 8;
}
