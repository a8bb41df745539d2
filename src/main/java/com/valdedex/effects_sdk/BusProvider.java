package com.valdedex.effects_sdk;

import com.squareup.otto.Bus;

/**
 * A singleton that provides a simple way to access its event bus from any
 * file.
 */
public final class BusProvider {
	/**
	 * One Otto bus for the whole process; a default Bus enforces use from the main thread.
	 */
	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}

	private BusProvider() {
	}
}
