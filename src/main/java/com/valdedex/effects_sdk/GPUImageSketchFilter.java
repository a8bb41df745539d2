package com.valdedex.effects_sdk;

/**
 * Draws the photo's edges as a pencil sketch.
 */
class GPUImageSketchFilter extends GPUImage3x3TextureSamplingFilter {

	/**
	 * Needs the pixel size of the photo it will run on.
	 */
	public GPUImageSketchFilter(int width, int height) {
		super(width, height);
	}

	@Override
	public String getFragmentShaderName() {
		return "sketch_fragment_shader.glsl";
	}
}
