package com.valdedex.effects_sdk;

import com.d.a.b;

/**
 * A singleton that provides a simple way to access its event bus from any
 * file.
 */
public final class BusProvider {
	private static final b BUS = new b();

	public static b getInstance() {
		return BUS;
	}

	private BusProvider() {
	}
}
