/*
 * Three-by-three sampling GPU filter built for a given width and height, which sets a threshold
 * and a quantization level count on the toon shader.
 */
package com.valdedex.effects_sdk;

import android.opengl.GLES20;

/**
 * Draws the photo as a cartoon: dark edges above the threshold, colours quantized to few levels.
 */
class ToonFilter extends GPUImage3x3TextureSamplingFilter {
	/**
	 * Defaults used unless the setters are called before the inputs are bound.
	 */
	private float mThreshold = 0.2f;
	private float mQuantization = 10.0f;

	public ToonFilter(int width, int height) {
		super(width, height);
	}

	public void setThreshold(float threshold) {
		mThreshold = threshold;
	}

	public void setQuantization(float quantization) {
		mQuantization = quantization;
	}

	@Override
	public String getFragmentShaderName() {
		return "toon_fragment_shader.glsl";
	}

	@Override
	public void bindAdditionalInputs(int program) {
		// The base's inputs are bound first, then the two toon uniforms, so both sets reach the
		// same program.
		super.bindAdditionalInputs(program);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "threshold"), mThreshold);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "quantizationLevels"), mQuantization);
	}
}
