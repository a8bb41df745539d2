package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

/**
 * Blends the overlay over the photo in hard light mode.
 */
class GPUImageHardLightBlendFilter extends GPUImageTwoInputFilter {

	/**
	 * The overlay belongs to the filter, and destroy recycles it.
	 */
	public GPUImageHardLightBlendFilter(Bitmap overlay, float alpha) {
		super(overlay, alpha);
	}

	@Override
	public String getFragmentShaderName() {
		return "hard_light_blend_fragment_shader.glsl";
	}
}
