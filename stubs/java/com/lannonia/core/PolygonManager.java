package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's polygon manager: keeps the texture (and uv info) of each
 * triangle; nothing is drawn.
 */
public class PolygonManager {

    private final int[] textures;
    private final ay[] infos;

    PolygonManager(int count, int textureId) {
        textures = new int[count];
        infos = new ay[count];
        java.util.Arrays.fill(textures, textureId);
    }

    /** getPolygonTexture */
    public int a(int polygon) {
        return textures[polygon];
    }

    /** setPolygonTexture */
    public void a(int polygon, ay info) {
        infos[polygon] = info;
        textures[polygon] = info.getTextureId();
    }
}
