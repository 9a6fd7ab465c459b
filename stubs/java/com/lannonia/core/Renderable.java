package com.lannonia.core;

/**
 * Stand-in for the outside 3D engine's compiled (drawable) part of an object; nothing is drawn.
 */
public class Renderable {

    private final int index;
    private final int layer;

    Renderable(int index, int layer) {
        this.index = index;
        this.layer = layer;
    }

    public int getIndex() {
        return index;
    }

    public int getLayer() {
        return layer;
    }

    public void refresh() {
    }
}
