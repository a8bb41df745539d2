package com.valdedex.effects_sdk;

/**
 * Filters that want to provide an adjust value can implement this.
 */
interface AdjustableFilter {

	/**
	 * Takes the filter's single adjustment value; its range is set by the implementer.
	 */
	abstract public void setAdjustment(float value);

}
