package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's shader under its long name: the app's shader programs
 * extend it.
 */
public class ShaderProgram extends t {

    public ShaderProgram(String vertexSource, String fragmentSource) {
        super(vertexSource, fragmentSource);
    }
}
