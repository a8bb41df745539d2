package com.valdedex.effects_sdk;

/**
 * Filters that want to provide a radius can implement this.
 */
interface RadialFilter {

	/**
	 * Unit and range of the radius are up to the implementing filter.
	 */
	abstract public void setRadius(float radius);

}
