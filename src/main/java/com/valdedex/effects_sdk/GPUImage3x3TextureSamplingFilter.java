package com.valdedex.effects_sdk;

import android.opengl.GLES20;

/**
 * A filter that samples the texels around each pixel of an image of the given size.
 */
abstract class GPUImage3x3TextureSamplingFilter extends GPUFilterDefinition {
	private final float mTexelWidth;
	private final float mTexelHeight;

	/**
	 * Pixel size of the image the filter will run on, so one texel is e.g. 1/1080 across. A zero
	 * size gives infinity.
	 */
	GPUImage3x3TextureSamplingFilter(int width, int height) {
		mTexelWidth = 1.0f / width;
		mTexelHeight = 1.0f / height;
	}

	@Override
	public void bindAdditionalInputs(int program) {
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "texelWidth"), mTexelWidth);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "texelHeight"), mTexelHeight);
	}
}
