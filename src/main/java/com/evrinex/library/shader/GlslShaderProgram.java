/*
 * Reads the vertex and fragment source text from the assets folder glsl/ by file name and hands
 * both strings to ShaderProgram; a missing asset throws IOException.
 */
package com.evrinex.library.shader;

import android.content.Context;

import com.lannonia.core.ShaderProgram;
import com.lannonia.core.StreamUtils;

import java.io.IOException;

public class GlslShaderProgram extends ShaderProgram {

	public GlslShaderProgram(Context context, String vertexShaderName, String fragmentShaderName) throws IOException {
		super(StreamUtils.readString(context.getResources().getAssets().open("glsl/" + vertexShaderName)), 
			  StreamUtils.readString(context.getResources().getAssets().open("glsl/" + fragmentShaderName)));
	}
}
