/*
 * Keeps the center, radius, scale and angle for the distortion shader a subclass names, and sends
 * all four as uniforms on each pass; the center starts at 0.5,0.5, scale at 0.5, angle at 1.0, and
 * the radius comes from the subclass constructor.
 */
package com.valdedex.effects_sdk;

import android.opengl.GLES20;

/**
 * A filter that distorts the photo around a center point, within a radius, by a scale or an angle.
 */
abstract class GPUImageDistortionFilter extends GPUFilterDefinition {
	private float mCenterX = 0.5f;
	private float mCenterY = 0.5f;
	private float mRadius;
	private float mScale = 0.5f;
	private float mAngle = 1.0f;

	GPUImageDistortionFilter(float radius) {
		mRadius = radius;
	}

	/**
	 * Narrowed to float for glUniform2f.
	 */
	public void setCenter(double centerX, double centerY) {
		mCenterX = (float) centerX;
		mCenterY = (float) centerY;
	}

	public void setRadius(float radius) {
		mRadius = radius;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public void setAngle(float angle) {
		mAngle = angle;
	}

	/**
	 * All four are sent even if a shader reads fewer; GL ignores the -1 location of a missing
	 * name.
	 */
	@Override
	public void bindAdditionalInputs(int program) {
		GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "center"), mCenterX, mCenterY);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "radius"), mRadius);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "scale"), mScale);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "angle"), mAngle);
	}
}
