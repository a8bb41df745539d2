/*
 * GPU filter that takes an overlay bitmap and its alpha through the two-input base and renders
 * with the hue blend shader.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

/**
 * Gives the photo the overlay's hue.
 */
class HueBlendFilter extends GPUImageTwoInputFilter {

	public HueBlendFilter(Bitmap overlay, float alpha) {
		super(overlay, alpha);
	}

	@Override
	public String getFragmentShaderName() {
		return "hue_blend_fragment_shader.glsl";
	}
}
