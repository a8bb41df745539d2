package com.valdedex.effects_sdk;

/**
 * Filters that want to provide a scale can implement this.
 */
interface ScaleFilter {

	/**
	 * Unit and range of the scale are up to the implementing filter.
	 */
	abstract public void setScale(float scale);

}
