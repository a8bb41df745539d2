/*
 * Holds one integer resource id for the message dialog layout.
 */
package com.cysario.oms;

public final class OmsLayoutIds {

	public static final int oms_message_dialog = 0x7f03006e;
}
