package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

/**
 * Blends the overlay over the photo in soft light mode.
 */
class GPUImageSoftLightBlendFilter extends GPUImageTwoInputFilter {

	/**
	 * The overlay belongs to the filter, and destroy recycles it.
	 */
	public GPUImageSoftLightBlendFilter(Bitmap overlay, float alpha) {
		super(overlay, alpha);
	}

	@Override
	public String getFragmentShaderName() {
		return "soft_light_blend_fragment_shader.glsl";
	}
}
