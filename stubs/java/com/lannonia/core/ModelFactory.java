package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's object factory: createModel gives an empty object (no
 * triangles), the root that an assembly's parts hang from.
 */
public class ModelFactory {

    public static Model3D createModel(int vertices, int triangles) {
        return new Model3D(new Mesh(new float[0], new int[0]));
    }
}
