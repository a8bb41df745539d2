package com.valdedex.effects_sdk;

/**
 * Bulges the photo out around the center.
 */
class GPUImageBulgeFilter extends GPUImageDistortionFilter implements CenteredFilter, RadialFilter, ScaleFilter {

	/**
	 * Radius 0.25; center, scale and angle keep the base defaults.
	 */
	public GPUImageBulgeFilter() {
		super(0.25f);
	}

	@Override
	public String getFragmentShaderName() {
		return "bulge_distortion_fragment_shader.glsl";
	}
}
