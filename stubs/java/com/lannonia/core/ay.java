package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's texture info: a texture and the uvs of a triangle's three
 * corners.
 */
public class ay {

    private final int textureId;
    private final float[] uvs;

    public ay(int textureId, float u0, float v0, float u1, float v1, float u2, float v2) {
        this.textureId = textureId;
        uvs = new float[] {u0, v0, u1, v1, u2, v2};
    }

    int getTextureId() {
        return textureId;
    }
}
