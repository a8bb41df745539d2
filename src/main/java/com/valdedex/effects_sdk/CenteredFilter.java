package com.valdedex.effects_sdk;

/**
 * Filters that want to provide a center can implement this.
 */
interface CenteredFilter {

	/**
	 * Takes the center as two doubles; the coordinate space is set by the implementer.
	 */
	abstract public void setCenter(double centerX, double centerY);

}
