package com.valdedex.effects_sdk;

/**
 * A named level of a DragLayout: views of higher levels are drawn above, and touches go to the active one.
 */
class Layer {
	final String name;
	/**
	 * Compared across layers: a layer of higher level is drawn above one of lower level.
	 */
	final int level;

	Layer(String name, int level) {
		this.name = name;
		this.level = level;
	}
}
