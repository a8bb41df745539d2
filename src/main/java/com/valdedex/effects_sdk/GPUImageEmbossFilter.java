/*
 * Emboss pass on the 3x3 texel sampler: the superclass sends the texel sizes, and intensity, 1.0
 * until setIntensity changes it, goes as its own uniform.
 */
package com.valdedex.effects_sdk;

import android.opengl.GLES20;

/**
 * Embosses the photo by the intensity.
 */
class GPUImageEmbossFilter extends GPUImage3x3TextureSamplingFilter implements IntensityFilter {
	private float mIntensity = 1.0f;

	public GPUImageEmbossFilter(int width, int height) {
		super(width, height);
	}

	@Override
	public void setIntensity(float intensity) {
		mIntensity = intensity;
	}

	@Override
	public String getFragmentShaderName() {
		return "emboss_fragment_shader.glsl";
	}

	@Override
	public void bindAdditionalInputs(int program) {
		// Calls super first so the texel sizes are bound alongside intensity.
		super.bindAdditionalInputs(program);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "intensity"), mIntensity);
	}
}
