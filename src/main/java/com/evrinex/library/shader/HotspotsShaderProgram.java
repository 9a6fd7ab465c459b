package com.evrinex.library.shader;

import android.content.Context;

import java.io.IOException;

/**
 * Shader program built from the hotspots color vertex and fragment shaders.
 */
public class HotspotsShaderProgram extends GlslShaderProgram {

	/**
	 * Loads the hotspots shaders from the assets.
	 */
	public HotspotsShaderProgram(Context context) throws IOException {
		super(context, "hotspots_color_vertex.glsl", "hotspots_color_fragment.glsl");
	}
}
