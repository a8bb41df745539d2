/*
 * Single callback OmsManager invokes when a message's action button is tapped.
 */
package com.cysario.oms;

public interface MessageCallback {

	void onAction();
	
}
