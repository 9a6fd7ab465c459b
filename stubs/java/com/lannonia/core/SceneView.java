package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's buffer copier: copies vertex data into a buffer.
 */
interface SceneView {

    void copy(float[] data, BufferTarget target);
}
