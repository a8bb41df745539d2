package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

/**
 * Takes the difference of the overlay and the photo.
 */
class GPUImageDifferenceBlendFilter extends GPUImageTwoInputFilter {

	/**
	 * The overlay belongs to the filter, and destroy recycles it.
	 */
	public GPUImageDifferenceBlendFilter(Bitmap overlay, float alpha) {
		super(overlay, alpha);
	}

	@Override
	public String getFragmentShaderName() {
		return "difference_blend_fragment_shader.glsl";
	}
}
