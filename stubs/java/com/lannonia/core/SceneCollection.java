package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's object group: an object that holds others; the app only
 * passes null of this type where an object is expected.
 */
public class SceneCollection extends Model3D {

    SceneCollection() {
        super(new Mesh(new float[0], new int[0]));
    }
}
