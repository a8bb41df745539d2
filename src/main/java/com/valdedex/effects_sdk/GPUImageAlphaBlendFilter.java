package com.valdedex.effects_sdk;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * Lays the overlay (an image, a colour or a frame) over the photo by its alpha.
 */
class GPUImageAlphaBlendFilter extends GPUImageTwoInputFilter {
	private final float mMix;

	/**
	 * mix goes to the shader as mixturePercent and alpha as alpha. The overlay goes to texture
	 * unit 2 and is recycled by destroy.
	 */
	public GPUImageAlphaBlendFilter(Bitmap overlay, float mix, float alpha) {
		super(overlay, alpha);
		mMix = mix;
	}

	@Override
	public String getFragmentShaderName() {
		return "alpha_blend_fragment_shader.glsl";
	}

	@Override
	public void bindAdditionalInputs(int program) {
		super.bindAdditionalInputs(program);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "mixturePercent"), mMix);
	}
}
