package com.lannonia.core;

import android.graphics.Bitmap;

/**
 * Stand-in for the outside 3D engine's texture: keeps its size; nothing is uploaded.
 */
public class ax {

    private final int width;
    private final int height;

    public ax(Bitmap bitmap, boolean alpha) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public ax(int width, int height, au color) {
        this.width = width;
        this.height = height;
    }

    /** compress */
    public void a() {
    }

    /** setMipmap */
    public void a(boolean mipmap) {
    }

    /** keepPixelData */
    public void c(boolean keep) {
    }

    /** defaultToMipmapping */
    public static void b(boolean mipmap) {
    }
}
