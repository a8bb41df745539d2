/*
 * GPU filter that takes an overlay bitmap and its alpha through the two-input base and renders
 * with the saturation blend shader.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

/**
 * Gives the photo the overlay's saturation.
 */
class SaturationBlendFilter extends GPUImageTwoInputFilter {

	public SaturationBlendFilter(Bitmap overlay, float alpha) {
		super(overlay, alpha);
	}

	@Override
	public String getFragmentShaderName() {
		return "saturation_blend_fragment_shader.glsl";
	}
}
