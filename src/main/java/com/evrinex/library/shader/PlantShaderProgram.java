package com.evrinex.library.shader;

import android.content.Context;

import java.io.IOException;

/**
 * Shader program built from the plant vertex and fragment shaders.
 */
public class PlantShaderProgram extends GlslShaderProgram {

	/**
	 * Loads the plant shaders from the assets.
	 */
	public PlantShaderProgram(Context context) throws IOException {
		super(context, "plant_vertex.glsl", "plant_fragment.glsl");		
	}
}
