package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's vertex buffer: keeps the data last uploaded.
 */
class BufferTarget {

    private float[] data;

    void upload(float[] data) {
        this.data = data.clone();
    }
}
