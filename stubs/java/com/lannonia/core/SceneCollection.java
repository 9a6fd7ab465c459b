package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's object group; the app only passes null of this type.
 */
public class SceneCollection {
}
