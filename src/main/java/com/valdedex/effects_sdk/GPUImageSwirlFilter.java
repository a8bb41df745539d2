package com.valdedex.effects_sdk;

/**
 * Swirls the photo around the center by the angle.
 */
class GPUImageSwirlFilter extends GPUImageDistortionFilter implements CenteredFilter, RadialFilter, AngleFilter {

	/**
	 * Radius 0.5; the angle starts at the base default of 1.0.
	 */
	public GPUImageSwirlFilter() {
		super(0.5f);
	}

	@Override
	public String getFragmentShaderName() {
		return "swirl_fragment_shader.glsl";
	}
}
