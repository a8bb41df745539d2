package com.valdedex.effects_sdk;

/**
 * A saved position, size, scale and rotation of a dragged view (see DragImage.pushSettings).
 */
class DragSettings {
	/**
	 * A plain value holder; the fields are read and written directly within the package.
	 */
	float angle;
	float scaleFactor;
	float xScale;
	float yScale;
	int imageWidth;
	int imageHeight;
	int left;
	int top;
	int parentOffsetX;
	int parentOffsetY;
}
