package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's screenshot writer; the app only keeps a field of this
 * type.
 */
public class ae {
}
