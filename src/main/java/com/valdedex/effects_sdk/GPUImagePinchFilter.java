package com.valdedex.effects_sdk;

/**
 * Pinches the photo in around the center.
 */
class GPUImagePinchFilter extends GPUImageDistortionFilter implements CenteredFilter, RadialFilter, ScaleFilter {

	/**
	 * Radius 1.0; center, scale and angle keep the base defaults.
	 */
	public GPUImagePinchFilter() {
		super(1.0f);
	}

	@Override
	public String getFragmentShaderName() {
		return "pinch_distortion_fragment_shader.glsl";
	}
}
