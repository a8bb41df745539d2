package com.valdedex.effects_sdk;

/**
 * Filters that want to provide an angle can implement this.
 */
interface AngleFilter {

	/**
	 * Takes an angle; its unit is set by the implementing filter.
	 */
	abstract public void setAngle(float angle);

}
