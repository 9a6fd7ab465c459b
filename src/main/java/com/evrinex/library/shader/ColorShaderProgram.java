package com.evrinex.library.shader;

import android.content.Context;

import java.io.IOException;

/**
 * Shader program built from the color vertex and fragment shaders.
 */
public class ColorShaderProgram extends GlslShaderProgram {

	/**
	 * Loads the color shaders from the assets.
	 */
	public ColorShaderProgram(Context context) throws IOException {
		super(context, "color_vertex.glsl", "color_fragment.glsl");
	}
}
