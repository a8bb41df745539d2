package com.valdedex.effects_sdk;

/**
 * Blurs the top and bottom of the photo, as a tilted lens does.
 */
class GPUImageTiltShiftFilter extends GPUImage3x3TextureSamplingFilter {

	/**
	 * Needs the pixel size of the photo it will run on.
	 */
	public GPUImageTiltShiftFilter(int width, int height) {
		super(width, height);
	}

	@Override
	public String getFragmentShaderName() {
		return "tilt_shift_fragment_shader.glsl";
	}
}
