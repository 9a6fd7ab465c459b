package com.evrinex.library.scene.gl;

/**
 * What the surface tells the scene renderer about itself when the GL context is ready.
 */
public class SurfaceInfo {
}
