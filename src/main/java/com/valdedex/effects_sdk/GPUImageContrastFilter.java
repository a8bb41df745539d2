/*
 * A single pass through the contrast shader asset; the value given to the constructor is fixed and
 * is sent as the contrast uniform on every bind.
 */
package com.valdedex.effects_sdk;

import android.opengl.GLES20;

/**
 * Changes the photo's contrast.
 */
class GPUImageContrastFilter extends GPUFilterDefinition {
	private final float contrast;

	public GPUImageContrastFilter(float contrast) {
		this.contrast = contrast;
	}

	@Override
	public String getFragmentShaderName() {
		return "image_contrast_fragment_shader.glsl";
	}

	@Override
	public void bindAdditionalInputs(int program) {
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "contrast"), contrast);
	}
}
