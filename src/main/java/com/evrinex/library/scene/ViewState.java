/*
 * Holds per-view rendering state: a primary Model3D fixed at construction, optional secondary and
 * tertiary Model3D slots, a String-keyed Model3D cache, a ModelBase, a ColorShaderProgram overlay,
 * and float scale and offset. Values go in and out through plain getters and setters with no
 * validation.
 */
package com.evrinex.library.scene;

import com.evrinex.library.shader.ColorShaderProgram;
import com.evrinex.model.manifest.ModelBase;
import com.lannonia.core.Model3D;

import java.util.Hashtable;

public class ViewState {
    private Hashtable<String, Model3D> bitmapCache;
    private Model3D bitmapPrimary, bitmapSecondary, bitmapTertiary;
    private ModelBase renderer;
    private ColorShaderProgram overlay;
    private float scale, offset;

    /**
     * Starts with an empty cache and zero scale and offset; the secondary, tertiary, renderer and
     * overlay fields stay null until their setters run, so their getters can return null.
     */
    public ViewState(Model3D bitmap1) {
        bitmapCache = new Hashtable<String, Model3D>();
        bitmapPrimary = bitmap1;
        scale = 0;
        offset = 0;
    }

    public Model3D getBitmapPrimary() {
        return bitmapPrimary;
    }

    public Model3D getBitmapSecondary() {
        return bitmapSecondary;
    }

    public void setBitmapSecondary(Model3D bitmapSecondary) {
        this.bitmapSecondary = bitmapSecondary;
    }

    public void setBitmapTertiary(Model3D bitmapTertiary) {
        this.bitmapTertiary= bitmapTertiary;
    }

    public Model3D getBitmapTertiary() {
        return bitmapTertiary;
    }

    /**
     * Returns the live table rather than a copy, so entries put here are seen by every holder of
     * this ViewState; Hashtable rejects null keys and values.
     */
    public Hashtable<String, Model3D> getBitmapCache() {
        return bitmapCache;
    }

    public ModelBase getRenderer() {
        return renderer;
    }

    public void setRenderer(ModelBase renderer) {
        this.renderer = renderer;
    }

    public ColorShaderProgram getOverlay() {
        return overlay;
    }

    public void setOverlay (ColorShaderProgram overlay) {
        this.overlay = overlay;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float getOffset() {
        return offset;
    }
}
