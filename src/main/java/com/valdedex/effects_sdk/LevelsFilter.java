package com.valdedex.effects_sdk;

import android.opengl.GLES20;

/**
 * Maps the levels of a channel (0 all, 1 red, 2 green, 3 blue): black to 0, white to 1, mid to one half.
 */
class LevelsFilter extends GPUFilterDefinition {
	private final float mBlack;
	private final float mMid;
	private final float mWhite;
	private final int mChannel;

	public LevelsFilter(int black, int mid, int white, int channel) {
		// The 0–255 inputs become 0–1 shader values, e.g. 128 gives about 0.502.
		mBlack = black / 255f;
		mMid = mid / 255f;
		mWhite = white / 255f;
		mChannel = channel;
	}

	@Override
	public String getFragmentShaderName() {
		return "levels_fragment_shader.glsl";
	}

	@Override
	public void bindAdditionalInputs(int program) {
		// glUniform writes to the program in use, so this must run after that program is bound.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "levelMinimum"), mBlack);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "levelMiddle"), mMid);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "levelMaximum"), mWhite);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "channel"), mChannel);
	}
}
