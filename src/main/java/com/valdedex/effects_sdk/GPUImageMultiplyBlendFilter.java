/*
 * Multiplies an overlay bitmap into the photo with the multiply shader asset and the two-input
 * filter's alpha.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

/**
 * Multiplies the overlay into the photo.
 */
class GPUImageMultiplyBlendFilter extends GPUImageTwoInputFilter {

	public GPUImageMultiplyBlendFilter(Bitmap overlay, float alpha) {
		super(overlay, alpha);
	}

	@Override
	public String getFragmentShaderName() {
		return "multiply_blend_fragment_shader.glsl";
	}
}
