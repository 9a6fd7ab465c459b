package com.b.a;

import com.lannonia.core.au;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the outside 3D engine's frame buffer: keeps its size (the projection reads it) and
 * holds zeroed pixels; nothing is drawn.
 */
public class n {

    private final int width;
    private final int height;

    public n(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public n(GL10 gl, int width, int height) {
        this(width, height);
    }

    public int d() {
        return width;
    }

    public int e() {
        return height;
    }

    /** The pixels, width * height of them. */
    public int[] f() {
        return new int[width * height];
    }

    /** clear */
    public void a(au color) {
    }

    /** dispose */
    public void c() {
    }

    /** display */
    public void g() {
    }
}
