package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

/**
 * Blends the overlay over the photo in overlay mode.
 */
class GPUImageOverlayBlendFilter extends GPUImageTwoInputFilter {

	/**
	 * The overlay belongs to the filter, and destroy recycles it.
	 */
	public GPUImageOverlayBlendFilter(Bitmap overlay, float alpha) {
		super(overlay, alpha);
	}

	@Override
	public String getFragmentShaderName() {
		return "overlay_blend_fragment_shader.glsl";
	}
}
