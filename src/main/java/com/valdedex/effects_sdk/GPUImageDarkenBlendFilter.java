package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

/**
 * Keeps the darker of the overlay and the photo.
 */
class GPUImageDarkenBlendFilter extends GPUImageTwoInputFilter {

	/**
	 * The overlay belongs to the filter, and destroy recycles it.
	 */
	public GPUImageDarkenBlendFilter(Bitmap overlay, float alpha) {
		super(overlay, alpha);
	}

	@Override
	public String getFragmentShaderName() {
		return "darken_blend_fragment_shader.glsl";
	}
}
