package com.lannonia.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside 3D engine's shader (GLSLShader): keeps its sources and the uniforms
 * set on it; nothing is compiled.
 */
public class t {

    private final String vertexSource;
    private final String fragmentSource;
    private final Map<String, Object> uniforms = new HashMap<String, Object>();

    public t(String vertexSource, String fragmentSource) {
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    /** setUniform */
    public void a(String name, float value) {
        uniforms.put(name, value);
    }

    /** setUniform */
    public void a(String name, float[] values) {
        uniforms.put(name, values.clone());
    }
}
