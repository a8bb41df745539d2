package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

/**
 * Blends the overlay over the photo in exclusion mode.
 */
class GPUImageExclusionBlendFilter extends GPUImageTwoInputFilter {

	/**
	 * The overlay belongs to the filter, and destroy recycles it.
	 */
	public GPUImageExclusionBlendFilter(Bitmap overlay, float alpha) {
		super(overlay, alpha);
	}

	@Override
	public String getFragmentShaderName() {
		return "exclusion_blend_fragment_shader.glsl";
	}
}
