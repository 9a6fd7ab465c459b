package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's primitives: a() gives a flat square of the given half
 * size in the x/z plane (two triangles).
 */
public class at {

    public static Model3D a(float size) {
        float[] coords = {-size, 0, -size, size, 0, -size, size, 0, size, -size, 0, size};
        float[] uvs = {0, 0, 1, 0, 1, 1, 0, 1};
        int[] indices = {0, 1, 2, 0, 2, 3};
        return new Model3D(coords, uvs, indices, 0);
    }
}
