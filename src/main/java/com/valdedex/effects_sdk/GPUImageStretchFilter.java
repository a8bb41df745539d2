package com.valdedex.effects_sdk;

/**
 * Stretches the photo out from the center.
 */
class GPUImageStretchFilter extends GPUImageDistortionFilter implements CenteredFilter {

	/**
	 * Radius 0; the center is its only adjustment here.
	 */
	public GPUImageStretchFilter() {
		super(0f);
	}

	@Override
	public String getFragmentShaderName() {
		return "stretch_distortion_fragment_shader.glsl";
	}
}
