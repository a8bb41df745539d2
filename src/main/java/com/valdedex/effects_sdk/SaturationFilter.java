/*
 * GPU filter that passes one saturation value, fixed at construction, to the saturation fragment
 * shader as a float uniform.
 */
package com.valdedex.effects_sdk;

import android.opengl.GLES20;

/**
 * Changes the photo's saturation.
 */
class SaturationFilter extends GPUFilterDefinition {
	private final float saturation;

	public SaturationFilter(float saturation) {
		this.saturation = saturation;
	}

	@Override
	public String getFragmentShaderName() {
		return "saturation_fragment_shader.glsl";
	}

	@Override
	public void bindAdditionalInputs(int program) {
		// Runs each time inputs are bound; another saturation needs a new filter.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "saturation"), saturation);
	}
}
