/*
 * Edge detection pass using the Prewitt shader asset, with only the texel sizes derived from the
 * constructor's width and height.
 */
package com.valdedex.effects_sdk;

/**
 * Shows the photo's edges (Prewitt operator).
 */
class GPUImagePrewittEdgeDetectionFilter extends GPUImage3x3TextureSamplingFilter {

	public GPUImagePrewittEdgeDetectionFilter(int width, int height) {
		super(width, height);
	}

	@Override
	public String getFragmentShaderName() {
		return "prewitt_edge_detection_fragment_shader.glsl";
	}
}
