package com.b.a;

import com.lannonia.core.Model3D;

/**
 * Stand-in for the outside 3D engine's object under its com.b.a name, as the model loader (ag)
 * makes it: a Model3D.
 */
public class al extends Model3D {

    public al(float[] coords, float[] uvs, int[] indices, int textureId) {
        super(coords, uvs, indices, textureId);
    }
}
