/*
 * Single sharpen pass whose constructor fixes the sharpness, which is sent as the sharpness
 * uniform each time the runner binds the filter's inputs.
 */
package com.valdedex.effects_sdk;

import android.opengl.GLES20;

/**
 * Sharpens the photo.
 */
class GPUImageSharpenFilter extends GPUFilterDefinition {
	private final float sharpness;

	public GPUImageSharpenFilter(float sharpness) {
		this.sharpness = sharpness;
	}

	@Override
	public String getFragmentShaderName() {
		return "sharpen_fragment_shader.glsl";
	}

	@Override
	public void bindAdditionalInputs(int program) {
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "sharpness"), sharpness);
	}
}
