package com.valdedex.effects_sdk;

import android.graphics.Bitmap;

/**
 * A filter rendered in several passes, each with its own shaders; each pass renders the output of the one
 * before, unless the filter gives another bitmap for it.
 */
abstract class GPUImageMultiPassFilter extends GPUFilterDefinition {
	protected final String[] fragmentShaders;
	protected final String[] vertexShaders;
	/** Whether the filter holds on to the bitmaps it is given, so that the runner may not recycle them */
	protected boolean retainsOriginal;
	protected Bitmap cachedOriginal;
	private int activeStage;

	/**
	 * @param lastStage the index of the last pass
	 */
	GPUImageMultiPassFilter(int lastStage) {
		fragmentShaders = new String[lastStage + 1];
		vertexShaders = new String[lastStage + 1];
	}

	final int getStageCount() {
		return fragmentShaders.length;
	}

	final int getActiveStage() {
		return activeStage;
	}

	/**
	 * The runner sets this before each pass. Both shader name getters read the name for this
	 * stage.
	 */
	final void setActiveStage(int stage) {
		activeStage = stage;
	}

	@Override
	public String getFragmentShaderName() {
		return fragmentShaders[activeStage];
	}

	@Override
	public String getVertexShaderName() {
		return vertexShaders[activeStage];
	}

	/**
	 * @return the bitmap the active pass renders instead of the previous pass's output, or null
	 */
	public Bitmap getOverrideBitmap(Bitmap originalBitmap) {
		// Null means the pass takes the previous pass's output.
		return null;
	}
}
