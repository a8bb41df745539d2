package com.valdedex.effects_sdk;

/**
 * An interface for button data: a thumbnail URL and whether all of its
 * assets are available.
 */
 interface ButtonData {
	String getThumbUrl();
	/**
	 * False while any asset the button needs is unavailable.
	 */
	boolean hasAllAssets();
}
