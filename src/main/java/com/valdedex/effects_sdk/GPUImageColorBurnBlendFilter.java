/*
 * Blends an overlay bitmap into the photo through the color burn shader asset, handing the overlay
 * and alpha straight to GPUImageTwoInputFilter.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

/**
 * Burns the overlay's colour into the photo.
 */
class GPUImageColorBurnBlendFilter extends GPUImageTwoInputFilter {

	public GPUImageColorBurnBlendFilter(Bitmap overlay, float alpha) {
		super(overlay, alpha);
	}

	@Override
	public String getFragmentShaderName() {
		return "color_burn_blend_fragment_shader.glsl";
	}
}
